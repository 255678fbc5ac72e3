/*
 * Stand-in for RallyBound's REST API at rest.rallybound.com: OAuth2 (authorize page giving a code,
 * token by password or code, refresh), campaigns, the user's own record, donations, page text and
 * profile picture updates. Resource calls need "Authorization: Bearer <token>". Answers come from Store.
 */
package stubs.server;

import static stubs.server.StandInServer.obj;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Req;

final class RallyBound {
	private RallyBound() {}

	static Object handle(Req r) throws Exception {
		if (r.path.equals("/sprocket/auth/oauth2/authorize")) {
			JSONObject u = Store.login(r.param("username"), r.param("password"));
			if (u == null || r.param("redirect_uri") == null)
				return Reply.text(200, "text/html", "<html><body><form method=\"post\">"
						+ hidden(r, "response_type") + hidden(r, "client_id") + hidden(r, "state") + hidden(r, "redirect_uri")
						+ "<input name=\"username\"/><input name=\"password\" type=\"password\"/><button>Sign in</button></form></body></html>");
			String code = Store.newToken(obj("user", u.getInt("id"), "code", true));
			String to = r.param("redirect_uri");
			return Reply.redirect(to + (to.contains("?") ? "&" : "?") + "code=" + code
					+ "&state=" + URLEncoder.encode(String.valueOf(r.param("state")), StandardCharsets.UTF_8));
		}
		if (r.path.startsWith("/sprocket/auth/oauth2/")) {
			if (!r.header("Authorization").startsWith("Basic ")) return Reply.of(401, obj("error", "invalid_client"));
			JSONObject u = null;
			String grant = String.valueOf(r.param("grant_type"));
			if (grant.equals("password")) u = Store.login(r.param("username"), r.param("password"));
			JSONObject s = Store.session(r.param(grant.equals("refresh_token") ? "refresh_token" : "code"));
			if (grant.equals("authorization_code") && s != null && s.optBoolean("code")) { Store.sessions.remove(r.param("code")); u = Store.row("users", "id", s.getInt("user")); }
			if (grant.equals("refresh_token") && s != null && s.optBoolean("refresh")) u = Store.row("users", "id", s.getInt("user"));
			if (u == null) return Reply.of(400, obj("error", "invalid_grant"));
			JSONObject o = obj("access_token", Store.newToken(obj("user", u.getInt("id"))), "token_type", "bearer", "expires_in", 1800);
			if (!grant.equals("refresh_token")) o.put("refresh_token", Store.newToken(obj("user", u.getInt("id"), "refresh", true)));
			return o;
		}
		JSONObject s = Store.session(r.header("Authorization").replaceFirst("^Bearer ", ""));
		if (s == null || s.optBoolean("refresh") || s.optBoolean("code")) return Reply.of(401, obj("Message", "Authorization has been denied for this request."));
		JSONObject u = Store.row("users", "id", s.getInt("user"));
		int uid = u.getInt("id");
		String[] p = r.path.substring(1).split("/");
		if (r.path.equals("/sprocket/v1/campaigns/mine")) {
			JSONArray out = new JSONArray();
			for (JSONObject g : Store.rows("registrations", "user", uid)) {
				JSONObject e = Store.row("events", "id", g.getInt("event"));
				if (e.getString("platform").equals("rallybound")) out.put(campaign(e));
			}
			return out;
		}
		JSONObject e = p.length >= 4 && p[2].equals("campaigns") ? Store.row("events", "id", p[3]) : null;
		if (e == null || !e.getString("platform").equals("rallybound")) return Reply.of(404, obj("Message", "No such campaign."));
		if (p.length == 4) return campaign(e);
		JSONObject reg = Store.row("registrations", "event", e.getInt("id"), "user", uid);
		if (reg == null) return Reply.of(404, obj("Message", "Not a participant of this campaign."));
		if (p.length == 6 && p[4].equals("users") && r.method.equals("GET") && p[5].equals("me")) {
			String pageUrl = "https://www.rallybound.org/" + e.getInt("id") + "/" + u.getString("username");
			JSONObject o = obj("Id", uid, "First_Name", u.getString("first"), "Last_Name", u.getString("last"),
					"Profile_Image", reg.optString("image").startsWith("/") ? "https://rest.rallybound.com" + reg.getString("image") : reg.optString("image"),
					"Fundraising_Goal", obj("Goal_Amount", reg.getString("goal"), "Amount_Raised", Store.raised(e.getInt("id"), uid).toPlainString(),
							"Fundraising_Page", pageUrl, "Fundraising_Page_Header", reg.optString("header1"), "Fundraising_Page_Html", reg.optString("story")));
			if (reg.has("team")) o.put("Team_Id", reg.getInt("team"));
			return o;
		}
		if (p.length == 6 && p[4].equals("users") && r.method.equals("PUT")) {
			if (!p[5].equals(String.valueOf(uid))) return Reply.of(403, obj("Message", "Not your record."));
			if ("profile".equals(r.q.get("image"))) {
				byte[] picture = Base64.getMimeDecoder().decode(r.body);
				if (picture.length == 0) return Reply.of(400, obj("Message", "No picture was sent."));
				reg.put("image", Store.keep(picture, e.getInt("id") + "-" + uid));
			} else {
				JSONObject goal = r.json().getJSONObject("User").getJSONObject("Fundraising_Goal");
				if (goal.has("Fundraising_Page_Html")) reg.put("story", goal.getString("Fundraising_Page_Html"));
				if (goal.has("Fundraising_Page_Header")) reg.put("header1", goal.getString("Fundraising_Page_Header"));
			}
			return obj("Success", true);
		}
		if (r.path.endsWith("/donations/mine")) {
			JSONArray out = new JSONArray();
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			for (JSONObject d : Store.rows("donations", "event", e.getInt("id"), "user", uid))
				out.put(obj("Id", d.getInt("id"), "Donor_Name", d.getString("first") + " " + d.getString("last"), "Donor_Email", d.getString("email"),
						"Amount", d.getInt("amount"), "Date", in.parse(d.getString("date")).getTime() / 1000,
						"Donor_Address", obj("City", d.optString("city"), "State", d.optString("state"), "Zip", d.optString("zip"), "Country", d.optString("country"))));
			return out;
		}
		return Reply.of(404, obj("Message", "No such resource."));
	}

	private static JSONObject campaign(JSONObject e) throws Exception {
		long date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(e.getString("date")).getTime() / 1000;
		return obj("Id", e.getInt("id"), "Url", e.getString("url"), "Name", e.getString("name"), "Date", date);
	}

	private static String hidden(Req r, String name) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + String.valueOf(r.param(name)).replace("\"", "&quot;") + "\"/>";
	}
}
