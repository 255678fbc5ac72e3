/*
 * Stand-in for bit.ly's v3 shorten API (api.bitly.com, and the short links on bit.ly), Google's URL shortener
 * (www.googleapis.com/urlshortener/v1, and the short links on goo.gl) and for the LinkedIn
 * OAuth 1.0a and share API as linkedin-j 1.0.416 calls it (api.linkedin.com/uas/oauth/requestToken and
 * accessToken, www.linkedin.com/uas/oauth/authorize, http://api.linkedin.com/v1/people/~/shares).
 * Answers come from Store.
 */
package stubs.server;

import static stubs.server.StandInServer.obj;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Req;

final class Others {
	private Others() {}

	/** bit.ly's shorten API; the short links of both shorteners (bit.ly, goo.gl) redirect. */
	static Object bitly(Req r) throws Exception {
		if (!r.host.startsWith("api.")) {
			JSONObject link = Store.row("shortUrls", "hash", r.path.substring(1));
			return link == null ? Reply.text(404, "text/plain", "no such link") : Reply.redirect(link.getString("long_url"));
		}
		if (!r.path.equals("/v3/shorten")) return Reply.of(404, obj("status_code", 404, "status_txt", "NOT_FOUND", "data", null));
		String key = Store.data.getJSONObject("bitly").optString(String.valueOf(r.q.get("login")), null);
		if (key == null || !key.equals(r.q.get("apiKey"))) return obj("status_code", 500, "status_txt", "INVALID_LOGIN", "data", new org.json.JSONArray());
		String longUrl = r.q.get("longUrl");
		if (longUrl == null || !longUrl.matches("(?i)https?://.+")) return obj("status_code", 500, "status_txt", "INVALID_URI", "data", new org.json.JSONArray());
		JSONObject link = link(longUrl);
		// bit.ly sets new_hash to 1 the first time a long URL is shortened for that login, but
		// this stub always sends 0, even when link() has only just made the row.
		return obj("status_code", 200, "status_txt", "OK", "data", obj("url", "http://bit.ly/" + link.getString("hash"),
				"hash", link.getString("hash"), "long_url", longUrl, "new_hash", 0));
	}

	/** Google's URL shortener: POST www.googleapis.com/urlshortener/v1/url?key= with {"longUrl"}; its links on goo.gl. */
	static Object google(Req r) throws Exception {
		if (!r.path.equals("/urlshortener/v1/url") || !r.method.equals("POST")) return Reply.of(404, obj("error", obj("code", 404, "message", "Not Found")));
		if (!Store.data.getString("googleApiKey").equals(r.q.get("key"))) return Reply.of(400, obj("error", obj("code", 400, "message", "Bad Request: API key not valid")));
		String longUrl = r.json().optString("longUrl");
		if (!longUrl.matches("(?i)https?://.+")) return Reply.of(400, obj("error", obj("code", 400, "message", "Invalid Value")));
		return obj("kind", "urlshortener#url", "id", "http://goo.gl/" + link(longUrl).getString("hash"), "longUrl", longUrl);
	}

	/** The stored short link of a long one, made on first use. */
	private static JSONObject link(String longUrl) throws Exception {
		JSONObject link = Store.row("shortUrls", "long_url", longUrl);
		if (link == null) Store.table("shortUrls").put(link = obj("hash", Integer.toString(1000 + Store.table("shortUrls").length(), 36), "long_url", longUrl));
		return link;
	}

	static Object linkedIn(Req r) throws Exception {
		Map<String, String> oauth = new HashMap<>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(r.header("Authorization"));
		while (m.find()) oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		oauth.putAll(r.q);
		oauth.putAll(r.form);
		switch (r.path) {
			case "/uas/oauth/requestToken": {
				// Only the presence of oauth_consumer_key is checked, here and on later calls.
				// LinkedIn's OAuth 1.0a service also rejects unknown consumer keys and requests
				// whose signature does not verify, so a wrongly signed request that LinkedIn would
				// refuse passes this stub.
				if (!oauth.containsKey("oauth_consumer_key")) return Reply.text(401, "text/plain", "oauth_problem=consumer_key_unknown");
				String t = Store.newToken(obj("callback", oauth.getOrDefault("oauth_callback", "oob"), "request", true));
				return Reply.text(200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=" + t.substring(0, 16) + "&oauth_callback_confirmed=true");
			}
			case "/uas/oauth/authorize": {
				JSONObject s = Store.session(oauth.get("oauth_token"));
				if (s == null || !s.optBoolean("request")) return Reply.text(400, "text/html", "<html><body>Invalid request token.</body></html>");
				JSONObject u = Store.login(oauth.get("session_key"), oauth.get("session_password"));
				if (u == null) return Reply.text(200, "text/html", "<html><body><form method=\"post\"><input type=\"hidden\" name=\"oauth_token\" value=\""
						+ oauth.get("oauth_token") + "\"/><input name=\"session_key\"/><input name=\"session_password\" type=\"password\"/>"
						+ "<button>Allow access</button></form></body></html>");
				String verifier = String.valueOf(10000 + (int) (Math.random() * 89999));
				s.put("user", u.getInt("id")).put("verifier", verifier);
				String cb = s.getString("callback");
				return Reply.redirect(cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + oauth.get("oauth_token") + "&oauth_verifier=" + verifier);
			}
			case "/uas/oauth/accessToken": {
				JSONObject s = Store.session(oauth.get("oauth_token"));
				if (s == null || !s.has("verifier") || !s.getString("verifier").equals(oauth.get("oauth_verifier")))
					return Reply.text(401, "text/plain", "oauth_problem=permission_denied");
				Store.sessions.remove(oauth.get("oauth_token"));
				String t = Store.newToken(obj("user", s.getInt("user"), "access", true));
				return Reply.text(200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=" + t.substring(0, 16)
						+ "&oauth_expires_in=5183999&oauth_authorization_expires_in=5183999");
			}
			case "/v1/people/~/shares": {
				JSONObject s = Store.session(oauth.get("oauth_token"));
				if (s == null || !s.optBoolean("access")) return Reply.text(401, "text/xml", "<error><status>401</status><message>Invalid access token</message></error>");
				String xml = new String(r.body, StandardCharsets.UTF_8);
				if (!xml.contains("<share")) return Reply.text(400, "text/xml", "<error><status>400</status><message>No share was sent</message></error>");
				Store.table("shares").put(obj("user", s.getInt("user"), "share", xml));
				return new Reply(201, "text/xml", new byte[0]).with("Location", "http://api.linkedin.com/v1/people/~/shares/" + Store.table("shares").length());
			}
			default:
				return Reply.text(404, "text/plain", "no such resource");
		}
	}
}
