/*
 * Stand-in for the app's own services: the CWS backend at api.cws-backend.example (app config with skin
 * and badge rules, API login, valid events, badge catalogue, supporters' badges and flags, badge awards,
 * push registration), the v1 event service at api.service.example/v1 (events, messages, dates,
 * graphics, co-pilot participants), the team search at tools.example, the widgets at
 * widgets.service.example (past participants, team-leader level) and the offline-donation service at
 * api.fundraiser.example (students' totals, offline donations and students, instant prizes). Answers come from Store.
 */
package stubs.server;

import static stubs.server.StandInServer.obj;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Req;

final class Cws {
	private Cws() {}

	/** api.cws-backend.example: every reply carries errorMessage, a JSON null when all went well. */
	static Object handle(Req r) throws Exception {
		String[] p = r.path.substring(1).split("/");
		String pc = r.param("partner_code"), sc = r.param("system_code");
		if (r.path.equals("/login")) {
			String pass = Store.data.getJSONObject("api").optString(r.param("username"), null);
			if (pass == null || !pass.equals(r.param("password"))) return obj("errorMessage", "invalid api credentials", "session_id", null);
			return obj("errorMessage", null, "session_id", Store.newToken(obj("api", r.param("username"))));
		}
		if (p[0].equals("apps") && p.length == 2) {
			JSONObject app = Store.data.getJSONObject("apps").optJSONObject(p[1]);
			if (app == null) return obj("errorMessage", "unknown partner " + p[1]);
			return obj("errorMessage", null, "android_live_version", app.getString("android_live_version"),
					"default_graphics", app.getJSONObject("default_graphics"), "skin", app.getJSONObject("skin"));
		}
		if (!Store.data.getJSONObject("apps").has(pc == null ? "" : pc) && !r.path.equals("/badges/userBadgeProperties") && !r.path.equals("/push/register"))
			return obj("errorMessage", "unknown partner_code");
		switch (r.path) {
			case "/badges/badgesForSolution":
				return obj("errorMessage", null, "badges", Store.data.getJSONObject("apps").getJSONObject(pc).getJSONArray("badge_rules"));
			case "/events/valid_events": {
				JSONArray out = new JSONArray();
				String after = r.q.containsKey("after") ? r.q.get("after") : "";
				for (JSONObject e : Store.rows("events", "platform", sc))
					if (e.getString("date").compareTo(after) > 0)
						out.put(obj("event_id", e.getInt("id"), "name", e.getString("name"), "date", e.getString("date"),
								"date_string", e.opt("date_string"),
								"event_graphics", obj("hdpi_default_event_icon", e.getJSONObject("graphics").optString("hdpi_default_event_icon"))));
				return out;
			}
			case "/badges/badgeInfo":
				return obj("errorMessage", null, "badgeList", Store.table("badges"));
			case "/badges/badgesForUsers": {
				JSONArray list = new JSONArray();
				for (String id : r.param("supporter_id_list").split(",")) {
					JSONArray badges = new JSONArray();
					for (JSONObject e : Store.rows("earned", "event", r.param("event_id"), "supporter", id.trim()))
						badges.put(obj("badge_id", e.getString("badge")));
					list.put(obj("supporter_id", id.trim(), "badgeList", badges));
				}
				return obj("errorMessage", null, "supporterList", list);
			}
			case "/badges/userEarnedBadge": {
				if (Store.session(r.param("session_id")) == null) return obj("errorMessage", "invalid session");
				for (String b : r.param("badge_id_list").split(","))
					if (Store.row("earned", "event", r.param("event_id"), "supporter", r.param("supporter_id"), "badge", b) == null)
						Store.table("earned").put(obj("event", r.intParam("event_id"), "supporter", r.intParam("supporter_id"), "badge", Integer.parseInt(b.trim()), "flag", 0));
				return obj("errorMessage", "");
			}
			case "/badges/userBadgeProperties": {
				if (Store.session(r.param("session_id")) == null) return obj("errorMessage", "invalid session");
				JSONObject in = r.json();
				JSONArray sups = in.getJSONArray("supporter_list"), out = new JSONArray();
				for (int i = 0; i < sups.length(); i++) {
					JSONObject s = sups.getJSONObject(i);
					JSONArray bl = s.getJSONArray("badge_list"), got = new JSONArray();
					for (int j = 0; j < bl.length(); j++) {
						JSONObject b = bl.getJSONObject(j);
						JSONObject row = Store.row("earned", "event", in.get("event_id"), "supporter", s.get("supporter_id"), "badge", b.get("badge_id"));
						if (row == null && b.has("flag")) Store.table("earned").put(row = obj("event", in.getInt("event_id"),
								"supporter", s.getInt("supporter_id"), "badge", b.getInt("badge_id"), "flag", 0));
						if (row == null) continue;
						if (b.has("flag")) row.put("flag", b.getInt("flag"));
						got.put(obj("badge_id", row.getInt("badge"), "flag", row.getInt("flag")));
					}
					out.put(obj("supporter_id", s.getInt("supporter_id"), "badgeList", got));
				}
				return obj("errorMessage", null, "supporter_list", out);
			}
			case "/push/register": {
				if (Store.session(r.param("session_id")) == null) return obj("errorMessage", "invalid session");
				JSONObject in = r.json();
				JSONObject old = Store.row("push", "regid", in.getString("regid"));
				if (old != null) Store.remove("push", old);
				Store.table("push").put(in);
				return obj("errorMessage", null);
			}
			default:
				return Reply.of(404, obj("errorMessage", "no such resource " + r.path));
		}
	}

	/** api.service.example/v1: every reply carries "error", a JSON null when all went well. */
	static Object v1(Req r) throws Exception {
		if (r.path.equals("/v1/login") && r.method.equals("POST")) {
			JSONObject in = r.json();
			String pass = Store.data.getJSONObject("api").optString(in.optString("username"), null);
			if (pass == null || !pass.equals(in.optString("password"))) return Reply.of(401, obj("error", "invalid api credentials"));
			return obj("error", null, "session_id", Store.newToken(obj("api", in.getString("username"))));
		}
		if (Store.session(r.q.get("session_id")) == null) return Reply.of(401, obj("error", "invalid session"));
		String[] p = r.path.substring(1).split("/");
		if (p.length == 2 && p[1].equals("events")) {
			JSONArray out = new JSONArray();
			List<String> ids = Arrays.asList(r.q.getOrDefault("platform_ids", "").split(","));
			for (JSONObject e : Store.rows("events"))
				if (ids.contains(e.getString("id"))) out.put(event(e, "1".equals(r.q.get("show_graphics"))));
			return obj("error", null, "events", out);
		}
		JSONObject e = p.length >= 3 && p[1].equals("events") ? Store.row("events", "v1", p[2]) : null;
		if (e == null) return Reply.of(404, obj("error", "no such event"));
		String what = p.length > 3 ? p[3] : "";
		switch (what) {
			case "": return obj("error", null, "event", event(e, true));
			case "messages": return obj("error", null, "messages", e.getJSONArray("messages"));
			case "dates": return obj("error", null, "dates", e.getJSONObject("dates").put("date", e.getString("date")).put("date_string", e.opt("date_string")));
			case "graphics": return obj("error", null, "graphics", e.getJSONObject("graphics"));
			case "participants":
				if (r.method.equals("POST")) {
					JSONObject in = r.json();
					JSONObject old = Store.row("copilot", "event", e.getInt("v1"), "platform", in.getString("platform"), "platform_id", in.get("platform_id"));
					int id = old != null ? old.getInt("id") : Store.nextId("copilot", "id");
					if (old != null) Store.remove("copilot", old);
					Store.table("copilot").put(in.put("id", id).put("event", e.getInt("v1")));
					return obj("error", null, "id", id);
				}
				JSONArray out = new JSONArray();
				for (String id : r.q.getOrDefault("platform_ids", "").split(","))
					for (JSONObject c : Store.rows("copilot", "event", e.getInt("v1"), "platform", r.q.get("platform"), "platform_id", id))
						out.put(obj("id", c.getInt("id"), "fbcopilot", c.getJSONObject("fbcopilot")));
				return obj("error", null, "participants", out);
			default: return Reply.of(404, obj("error", "no such resource"));
		}
	}

	private static JSONObject event(JSONObject e, boolean graphics) throws Exception {
		JSONObject o = obj("id", e.getInt("v1"), "platform_id", e.getInt("id"), "platform", e.getString("platform"),
				"name", e.getString("name"), "date", e.getString("date"), "date_string", e.opt("date_string"),
				"fbcopilot_en", e.getInt("fbcopilot_en"), "messages_updated_at", e.getString("updated_at"),
				"dates_updated_at", e.getString("updated_at"), "graphics_updated_at", e.getString("updated_at"));
		if (graphics) o.put("graphics", e.getJSONObject("graphics"));
		return o;
	}

	/** tools.example: GET /ym/api/teamsearch/undefined/undefined/SCHOOL/undefined/STATE/undefined/KEY */
	static Object teamSearch(Req r) throws Exception {
		String[] p = r.path.split("/");
		if (p.length != 11 || !p[3].equals("teamsearch") || !p[10].equals(Store.data.getString("teamSearchKey")))
			return Reply.of(403, obj("error", "bad search"));
		String school = URLDecoder.decode(p[6], StandardCharsets.UTF_8).toLowerCase(), state = URLDecoder.decode(p[8], StandardCharsets.UTF_8);
		JSONArray out = new JSONArray();
		for (JSONObject s : Store.rows("schools"))
			if ((school.equals("undefined") || URLDecoder.decode(s.getString("name"), StandardCharsets.UTF_8).toLowerCase().contains(school))
					&& (state.equals("undefined") || s.getString("address_state").equals(state)))
				out.put(s);
		return obj("data", out);
	}

	/** widgets.service.example: past participants of an event (by the FAF user's credentials) and team-leader level. */
	static Object widgets(Req r) throws Exception {
		if (r.path.startsWith("/faf_past_participants")) {
			JSONObject in = r.json();
			if (Store.login(in.optString("username"), in.optString("password")) == null) return Reply.of(401, obj("error", "bad credentials"));
			JSONArray out = new JSONArray();
			for (JSONObject pp : Store.rows("pastParticipants", "event", in.optString("event_id"))) out.put(pp.getString("email"));
			return out;
		}
		if (r.path.startsWith("/team_leader_status/")) {
			JSONObject u = Store.row("users", "id", r.path.substring(20));
			if (u == null) return obj("error", "no such member");
			return obj("error", null, "data", obj("team_leader_status", u.optString("level", "")));
		}
		return Reply.of(404, obj("error", "no such resource"));
	}

	/**
	 * The offline-donation ("Boundless") service at api.fundraiser.example, as the app's BoundlessClient asks it
	 * (teams/{team}/events/{event}/..., read here as v1/teams/{team}/... with event_id): GET teams/{team}/students
	 * and teams/{team}/prizes (?event_id=&supporter_id=), POST teams/{team}/students (an offline student),
	 * POST students/{id}/donations {cash, checks} and POST students/{id}/prizes {badge_ids: the delivered ones}.
	 */
	static Object offline(Req r) throws Exception {
		String path = r.path, pathEvent = null, supporter = r.header("X-Supporter-Id");
		if (path.matches("/teams/\\d+/events/\\d+/\\w+")) { String[] s = path.split("/"); pathEvent = s[4]; path = "/v1/teams/" + s[2] + "/" + s[5]; }
		else if (path.startsWith("/students/")) path = "/v1" + path;
		if (r.q.containsKey("supporter_id")) supporter = r.q.get("supporter_id");
		String[] p = path.substring(1).split("/");
		if (!supporter.isEmpty() && Store.row("users", "id", supporter) == null)
			return Reply.of(401, obj("code", 401, "message", "unknown supporter"));
		if (p.length == 4 && p[0].equals("v1") && p[1].equals("teams")) {
			JSONObject team = Store.row("teams", "id", p[2]);
			JSONObject in = r.method.equals("POST") ? r.json() : obj();
			String event = pathEvent != null ? pathEvent : r.q.containsKey("event_id") ? r.q.get("event_id") : in.optString("event_id");
			if (team == null || !team.getString("event").equals(event)) return Reply.of(404, obj("code", 404, "message", "no such team in this event"));
			if (p[3].equals("prizes")) {
				JSONObject prizes = new JSONObject();
				for (JSONObject s : Store.rows("students", "team", p[2]))
					for (JSONObject pr : Store.rows("prizes", "student", s.getInt("id")))
						prizes.put(s.getInt("id") + "_" + pr.getInt("badge"), pr.getString("points"));
				return obj("prizes", prizes);
			}
			if (!p[3].equals("students")) return Reply.of(404, obj("code", 404, "message", "no such resource"));
			if (r.method.equals("POST")) {
				if (in.optString("first_name").trim().isEmpty() || in.optString("last_name").trim().isEmpty())
					return obj("code", 400, "message", "A first and last name are required.");
				BigDecimal total = new BigDecimal(in.optString("cash", "0")).add(new BigDecimal(in.optString("checks", "0")));
				JSONObject s = obj("id", Store.nextId("students", "id"), "team", team.getInt("id"), "first_name", in.getString("first_name"),
						"last_name", in.getString("last_name"), "email", "", "grade", in.opt("grade"), "teacher", in.opt("teacher"),
						"event_type", in.opt("event_type"), "coupon", in.opt("coupon"), "total_collected", total.setScale(2).toPlainString());
				Store.table("students").put(s);
				return Reply.of(201, obj("code", 201, "message", "Student added.", "students", new JSONArray().put(student(s))));
			}
			JSONArray students = new JSONArray();
			BigDecimal total = BigDecimal.ZERO;
			for (JSONObject s : Store.rows("students", "team", p[2])) {
				students.put(student(s));
				total = total.add(new BigDecimal(s.getString("total_collected")));
			}
			return obj("team", obj("event_type", team.optString("event_type", "jrfh"), "total_collected", total.setScale(2).toPlainString(),
					"total_students", students.length()), "students", students);
		}
		if (p.length == 4 && p[0].equals("v1") && p[1].equals("students") && r.method.equals("POST")) {
			JSONObject s = Store.row("students", "id", p[2]);
			if (s == null) return Reply.of(404, obj("code", 404, "message", "no such student"));
			JSONObject in = r.json();
			if (p[3].equals("donations")) {
				BigDecimal add = new BigDecimal(in.optString("cash", "0")).add(new BigDecimal(in.optString("checks", "0")));
				if (add.signum() <= 0) return obj("code", 400, "message", "The amount must be more than zero.");
				s.put("total_collected", new BigDecimal(s.getString("total_collected")).add(add).setScale(2).toPlainString());
				return obj("code", 200, "students", new JSONArray().put(student(s)));
			}
			if (p[3].equals("prizes")) {
				// badge_ids lists the student's delivered prizes (points 2); the student's other prizes stay, earned (points 1)
				List<Integer> delivered = new ArrayList<>();
				JSONArray ids = in.getJSONArray("badge_ids");
				for (int i = 0; i < ids.length(); i++) delivered.add(ids.getInt(i));
				for (JSONObject pr : Store.rows("prizes", "student", s.getInt("id")))
					pr.put("points", delivered.remove((Integer) pr.getInt("badge")) ? "2" : "1");
				for (int badge : delivered) Store.table("prizes").put(obj("student", s.getInt("id"), "badge", badge, "points", "2"));
				return obj("code", 200);
			}
		}
		return Reply.of(404, obj("code", 404, "message", "no such resource"));
	}

	private static JSONObject student(JSONObject s) throws Exception {
		JSONObject o = obj("student_id", s.getInt("id"), "first_name", s.getString("first_name"), "last_name", s.getString("last_name"),
				"email", s.optString("email"), "total_collected", s.getString("total_collected"));
		if (s.has("supporter")) o.put("student_supporter_id", s.getInt("supporter"));
		return o;
	}
}
