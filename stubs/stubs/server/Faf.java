/*
 * Stand-in for Blackbaud's Friends-Asking-Friends API at www.kintera.org (accounts, login by username and
 * password or by Janrain provider and identifier, events, info, personal page, team members, groups,
 * donations, page text and photo updates) and for the group team list page at teamevent.example.
 * Every reply carries ErrorMessage, the text "null" when all went well. Answers come from Store.
 */
package stubs.server;

import static stubs.server.StandInServer.obj;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Req;

final class Faf {
	private Faf() {}

	static Object handle(Req r) throws Exception {
		String path = r.path.toLowerCase(Locale.ROOT);
		if (path.equals("/api/authentication/accounts.ashx") || path.equals("/api/authentication/login.ashx")) {
			JSONObject u = r.form.containsKey("providerName")
					? Store.row("users", "provider", r.param("providerName"), "identifier", r.param("identifierfield"))
					: Store.login(r.param("username"), r.param("password"));
			if (u == null) return error("unsuccessful login attempt");
			if (path.endsWith("accounts.ashx"))
				return obj("ErrorMessage", "null", "AccountList", new JSONArray().put(obj("AccountId", u.getInt("account"))));
			if (r.intParam("accountid") != u.getInt("account")) return error("account not found for this login");
			return obj("ErrorMessage", "null", "SessionId", Store.newToken(obj("user", u.getInt("id"))),
					"AccountId", u.getInt("account"), "LoginId", u.getInt("id"), "ContactId", u.getInt("id"));
		}
		if (!path.startsWith("/api/")) return Reply.text(404, "text/html", "<html><body>Not found</body></html>");
		JSONObject s = Store.session(r.q.get("sessionid"));
		if (s == null) return error("invalid session");
		JSONObject u = Store.row("users", "id", s.getInt("user"));
		int uid = u.getInt("id"), eid = r.intParam("eventid");
		JSONObject reg = Store.row("registrations", "event", eid, "user", uid);
		JSONObject ev = Store.row("events", "id", eid);
		switch (path) {
			case "/api/friendsaskingfriends/eventsallaccounts.ashx": {
				JSONArray out = new JSONArray();
				for (JSONObject g : Store.rows("registrations", "user", uid)) {
					JSONObject e = Store.row("events", "id", g.getInt("event"));
					if (e.getString("platform").equals("blackbaud"))
						out.put(obj("Disabled", String.valueOf(g.optBoolean("disabled")), "AccountId", u.getInt("account"),
								"EventId", e.getInt("id"), "EventUrl", e.getString("url")));
				}
				return obj("ErrorMessage", "null", "EventByAccountList", out);
			}
			case "/api/friendsaskingfriends/teammembers.ashx": {
				JSONObject team = Store.row("teams", "id", r.q.get("teamid"));
				if (team == null) return error("team not found");
				JSONArray out = new JSONArray();
				for (JSONObject m : Store.rows("registrations", "team", team.getInt("id"))) {
					JSONObject mu = Store.row("users", "id", m.getInt("user"));
					out.put(obj("SupporterID", String.valueOf(mu.getInt("id")), "ParticipantFirstName", mu.getString("first"),
							"ParticipantLastName", mu.getString("last"), "ParticipantPhone", mu.optString("phone"),
							"ParticipantEmail", mu.getString("email"), "PersonalGoal", m.getString("goal"),
							"PersonalRaised", Store.raised(m.getInt("event"), mu.getInt("id")).toPlainString(),
							"PendingDonationAmount", m.optString("pending", "0"), "IsTeamCaptain", m.optBoolean("captain") ? "Yes" : "No"));
				}
				return obj("ErrorMessage", "null", "GroupName", team.getString("name"), "TeamMembers", out);
			}
		}
		if (ev == null) return error("event not found");
		switch (path) {
			case "/api/friendsaskingfriends/group.ashx": {
				JSONArray out = new JSONArray();
				for (JSONObject t : Store.rows("teams", "event", eid)) {
					BigDecimal raised = Store.teamRaised(t.getInt("id"));
					int members = Store.rows("registrations", "team", t.getInt("id")).size();
					for (JSONObject c : Store.rows("teams", "parent", t.getInt("id"))) {
						raised = raised.add(Store.teamRaised(c.getInt("id")));
						members += Store.rows("registrations", "team", c.getInt("id")).size();
					}
					out.put(obj("GroupTeamID", t.getInt("id"), "ParentGroupTeamID", t.opt("parent"), "LevelName", t.optString("level", "Team"),
							"GroupTeamGoal", Store.dec(t, "goal").intValue(), "TotalRaisedForGroup", raised.intValue(),
							"NumberMembersRegistered", members));
				}
				return obj("ErrorMessage", "null", "GroupTeams", out);
			}
			case "/api/friendsaskingfriends/donationssourcecode.ashx": {
				JSONArray out = new JSONArray();
				SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US), outFmt = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
				for (JSONObject d : Store.rows("donations", "event", eid, "user", uid))
					out.put(obj("PaymentId", d.getInt("id"), "DonorName", d.getString("first") + " " + d.getString("last"),
							"DonorCompany", d.optString("company"), "DonorCity", d.optString("city"), "DonorState", d.optString("state"),
							"DonorZip", d.optString("zip"), "DonorCountry", d.optString("country"), "DonorEmail", d.getString("email"),
							"DonorPhone", d.optString("phone"), "Amount", d.getInt("amount"), "PaymentDate", outFmt.format(in.parse(d.getString("date"))),
							"SourceCode", d.optString("source"), "SourceCodeId", d.optInt("source_id"), "TeamName", teamName(reg)));
				return obj("ErrorMessage", "null", "DonationList", out);
			}
		}
		if (reg == null) return error("supporter is not a participant in this event");
		switch (path) {
			case "/api/friendsaskingfriends/info.ashx": {
				JSONObject team = Store.row("teams", "id", reg.optInt("team"));
				int members = team == null ? 0 : Store.rows("registrations", "team", team.getInt("id")).size();
				return obj("ErrorMessage", "null", "ContactId", uid, "ParticipantName", u.getString("first") + " " + u.getString("last"),
						"PersonalPageUrl", "http://www.kintera.org/faf/home/personal.asp?ievent=" + eid + "&lis=1",
						"TeamId", team == null ? 0 : team.getInt("id"), "TeamName", teamName(reg),
						"TeamPageUrl", team == null ? "" : "http://www.kintera.org/faf/home/team.asp?ievent=" + eid + "&team=" + team.getInt("id"),
						"TeamGoal", team == null ? "0" : team.getString("goal"),
						"TeamRaised", team == null ? "0" : Store.teamRaised(team.getInt("id")).toPlainString(),
						"PersonalGoal", reg.getString("goal"), "PersonalRaised", Store.raised(eid, uid).toPlainString(),
						"PendingDonationAmount", reg.optString("pending", "0"), "RegistrationFee", ev.optString("fee", "0"),
						"IncludePendingDonationsInDisplayTotal", ev.optBoolean("pending_in_total"),
						"TeamNumberOfPeopleGoal", team == null ? 0 : team.optInt("people_goal"), "TeamNumberOfPeopleActual", members);
			}
			case "/api/friendsaskingfriends/personalpage.ashx":
				return obj("ErrorMessage", "null", "HeaderLine1", reg.optString("header1"), "HeaderLine2", reg.optString("header2"),
						"ImageUrl", reg.optString("image"), "MediaCaption", reg.optString("caption"), "Story", reg.optString("story"));
			case "/api/friendsaskingfriends/update/personalpage.ashx":
				reg.put("story", r.param("story")).put("caption", r.param("mediacaption")).put("header1", r.param("headerline1")).put("header2", r.param("headerline2"));
				return obj("ErrorMessage", "null");
			case "/api/friendsaskingfriends/update/photo.ashx": {
				byte[] photo = r.parts.get("source");
				if (photo == null || photo.length == 0) return error("no photo was sent");
				reg.put("image", Store.keep(photo, eid + "-" + uid));
				return obj("ErrorMessage", "null");
			}
			default:
				return Reply.of(404, obj("ErrorMessage", "no such resource"));
		}
	}

	private static JSONObject error(String message) throws Exception { return obj("ErrorMessage", message); }

	private static String teamName(JSONObject reg) throws Exception {
		JSONObject team = reg == null ? null : Store.row("teams", "id", reg.optInt("team"));
		return team == null ? "" : team.getString("name");
	}

	/** teamevent.example/faf/teams/groupTeamList.asp?ievent=&lis=1&tlteams=<group>: the group's page with its recruitment goal. */
	static Object groupTeamList(Req r) throws Exception {
		JSONObject g = Store.row("teams", "id", r.q.get("tlteams"), "event", r.q.get("ievent"));
		if (g == null) return Reply.text(404, "text/html", "<html><body>No such group</body></html>");
		StringBuilder teams = new StringBuilder();
		for (JSONObject t : Store.rows("teams", "parent", g.getInt("id"))) teams.append("<li>").append(t.getString("name")).append("</li>\n");
		return Reply.text(200, "text/html", "<html><head><title>" + g.getString("name") + "</title></head><body>\n<h1>" + g.getString("name")
				+ "</h1>\n<p>Recruitment Goal:<b>" + g.optInt("people_goal") + "</b></p>\n<p>Teams in this group:</p>\n<ul>\n" + teams
				+ "</ul>\n<p>Thank you for supporting this event and its teams.</p>\n</body></html>\n");
	}
}
