/*
 * Stand-in for Convio's CRConsAPI and CRTeamraiserAPI (any host the _CONVIO_SERVER string names):
 * login/logout with an sso token and a cookie, user, group update, registered teamraisers,
 * participants, progress, gifts, personal page and photos, registration, team members and roster,
 * page text and photo updates. Errors come in Convio's errorResponse envelope. Answers come from Store.
 */
package stubs.server;

import static stubs.server.StandInServer.obj;
import static stubs.server.StandInServer.oneOrMany;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Req;

final class Convio {
	private Convio() {}

	static Object handle(Req r) throws Exception {
		// Neither api_key nor v is checked, while Convio's API refuses calls that lack them.
		String m = String.valueOf(r.q.get("method"));
		if (m.equals("login")) {
			JSONObject u = Store.login(r.param("user_name"), r.param("password"));
			if (u == null) return error("202", "Invalid user name or password.");
			String token = Store.newToken(obj("user", u.getInt("id")));
			return Reply.of(200, obj("loginResponse", obj("token", token, "cons_id", u.getInt("id"))))
					.with("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
		}
		JSONObject s = Store.session(r.param("sso_auth_token"));
		if (m.equals("logout")) {
			Store.sessions.remove(r.param("sso_auth_token"));
			return obj("logoutResponse", obj("message", "ok"));
		}
		// only these calls go without a token: they name their constituent in cons_id
		if (s == null && !m.matches("getRegisteredTeamraisers|getParticipantProgress|getParticipants")) return error("5", "Not logged in.");
		JSONObject u = Store.row("users", "id", s != null ? s.get("user") : r.q.getOrDefault("cons_id", "0"));
		if (u == null && !m.equals("getParticipants")) return error("5", "Not logged in or unknown constituent.");
		int uid = u == null ? 0 : u.getInt("id"), fr = r.intParam("fr_id");
		JSONObject reg = Store.row("registrations", "event", fr, "user", uid);
		switch (m) {
			case "getUser":
				return obj("getConsResponse", obj("name", obj("first", u.getString("first"), "middle", u.optString("middle"), "last", u.getString("last"))));
			case "update": {
				if (!u.optBoolean("admin")) return error("1", "Not authorized.");
				JSONObject who = Store.row("users", "id", r.q.get("cons_id"));
				if (who == null) return error("5", "Unknown constituent.");
				JSONArray groups = who.optJSONArray("groups") != null ? who.getJSONArray("groups") : new JSONArray();
				who.put("groups", groups.put(r.q.get("add_group_ids")));
				return obj("updateConsResponse", obj("message", "ok", "cons_id", who.getInt("id")));
			}
			case "getRegisteredTeamraisers": {
				JSONArray out = new JSONArray();
				for (JSONObject g : Store.rows("registrations", "user", uid)) {
					JSONObject e = Store.row("events", "id", g.getInt("event"));
					if (e.getString("platform").equals("convio"))
						out.put(obj("id", e.getInt("id"), "name", e.getString("name"), "greeting_url", e.getString("url"),
								"status", e.optInt("status", 2), "teamName", teamName(g)));
				}
				return obj("getRegisteredTeamraisersResponse", obj("teamraiser", out.length() == 1 ? out.get(0) : out));
			}
			case "getParticipants": {
				JSONArray out = new JSONArray();
				String team = r.q.get("team_name");
				for (JSONObject g : Store.rows("registrations", "event", fr)) {
					JSONObject pu = Store.row("users", "id", g.getInt("user"));
					if (team != null ? teamName(g).toLowerCase().matches("\\Q" + team.toLowerCase().replace("%", "\\E.*\\Q") + "\\E")
							: pu.getString("first").equalsIgnoreCase(r.q.get("first_name")) && pu.getString("last").equalsIgnoreCase(r.q.get("last_name")))
						out.put(obj("consId", pu.getInt("id"), "amountRaised", Store.cents(Store.raised(fr, pu.getInt("id"))),
								"goal", Store.cents(Store.dec(g, "goal")), "personalPageUrl", page(fr, pu.getInt("id")),
								"teamPageUrl", g.has("team") ? "http://" + r.host + "/site/TR/Team?fr_id=" + fr + "&team_id=" + g.getInt("team") : null));
				}
				return obj("getParticipantsResponse", obj("totalNumberResults", out.length(), "participant", oneOrMany(out)));
			}
		}
		if (reg == null) return error("4", "The constituent is not registered for this TeamRaiser.");
		JSONObject team = Store.row("teams", "id", reg.optInt("team"));
		switch (m) {
			case "getParticipantProgress": {
				JSONObject o = obj("personalProgress", obj("goal", Store.cents(Store.dec(reg, "goal")), "raised", Store.cents(Store.raised(fr, uid))));
				if (team != null) o.put("teamProgress", obj("goal", Store.cents(Store.dec(team, "goal")), "raised", Store.cents(Store.teamRaised(team.getInt("id")))));
				return obj("getParticipantProgressResponse", o);
			}
			case "getGifts": {
				JSONArray out = new JSONArray();
				SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US), fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
				for (JSONObject d : Store.rows("donations", "event", fr, "user", uid))
					out.put(obj("id", d.getInt("id"), "name", obj("first", d.getString("first"), "last", d.getString("last")),
							"email", d.getString("email"), "giftAmount", d.getInt("amount") * 100, "date", fmt.format(in.parse(d.getString("date")))));
				return obj("getGiftsResponse", obj("totalNumberResults", out.length(), "gift", oneOrMany(out)));
			}
			case "getPersonalPageInfo":
				return obj("getPersonalPageResponse", obj("personalPage", obj("pageTitle", reg.optString("header1"), "richText", reg.optString("story"))));
			case "getPersonalPhotos":
				return obj("getPersonalPhotosResponse", obj("photoItem", new JSONArray().put(obj("customUrl", reg.optString("image")))));
			case "getRegistration":
				return obj("getRegistrationResponse", obj("registration", obj("teamId", team == null ? 0 : team.getInt("id"),
						"teamInformation", obj("recruitingGoal", team == null ? 0 : team.optInt("people_goal", 1)))));
			case "getTeamMembers":
			case "getTeamRoster": {
				List<JSONObject> members = Store.rows("registrations", "event", fr, "team", r.q.get("team_id"));
				if (members.isEmpty()) return error("10", "No such team.");
				if (m.equals("getTeamRoster") && !reg.optBoolean("captain")) return error("1", "Only a team captain may see the roster.");
				JSONArray out = new JSONArray();
				for (JSONObject g : members) {
					JSONObject mu = Store.row("users", "id", g.getInt("user"));
					out.put(m.equals("getTeamRoster") ? obj("consId", mu.getInt("id"), "email", mu.getString("email"))
							: obj("consId", mu.getInt("id"), "aTeamCaptain", g.optBoolean("captain"), "name", obj("first", mu.getString("first"), "last", mu.getString("last"))));
				}
				return m.equals("getTeamRoster") ? obj("getTeamRosterResponse", obj("teamMember", oneOrMany(out)))
						: obj("getTeamMembersResponse", obj("member", oneOrMany(out)));
			}
			case "uploadPersonalPhoto": {
				byte[] photo = r.parts.get("graphic_upload_file");
				if (photo == null || photo.length == 0) return error("2", "No photo was sent.");
				reg.put("image", Store.keep(photo, fr + "-" + uid));
				return obj("uploadPersonalPhotoResponse", obj("success", "true"));
			}
			case "updatePersonalPageInfo":
				reg.put("header1", r.q.get("page_title")).put("story", r.q.get("rich_text"));
				return obj("updatePersonalPageResponse", obj("success", "true"));
			default:
				return error("3", "Unknown method " + m);
		}
	}

	private static String page(int event, int user) { return "http://convio.example/site/TR/Participant?fr_id=" + event + "&px=" + user; }

	private static String teamName(JSONObject reg) throws Exception {
		JSONObject team = Store.row("teams", "id", reg.optInt("team"));
		return team == null ? "" : team.getString("name");
	}

	private static JSONObject error(String code, String message) throws Exception {
		return obj("errorResponse", obj("code", code, "message", message));
	}
}
