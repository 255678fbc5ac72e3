/*
 * Stand-in data for the stand-in servers (StandInServer): the tables of stubs/server-data.json held in
 * memory (users with passwords, events, teams, registrations, donations, badges, the skin, ...), the
 * sessions the services hand out, and the pictures uploaded to them. Writes change the tables, so a
 * later read returns what was sent.
 */
package stubs.server;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
	static JSONObject data;
	/** token -> what it stands for ({"user":id, ...}); cleared with the data. */
	static final Map<String, JSONObject> sessions = new HashMap<>();
	/** uploaded pictures by path */
	static final Map<String, byte[]> files = new HashMap<>();
	private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	private Store() {}

	static synchronized void load() throws Exception {
		String file = System.getProperty("stubs.data", "stubs/server-data.json");
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
		sessions.clear();
		files.clear();
	}

	static JSONArray table(String name) throws Exception {
		if (!data.has(name)) data.put(name, new JSONArray());
		return data.getJSONArray(name);
	}

	/** Rows of a table whose keys equal the given values (compared as text). */
	static List<JSONObject> rows(String table, Object... kv) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray t = table(table);
		next: for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.getJSONObject(i);
			for (int k = 0; k + 1 < kv.length; k += 2)
				if (!String.valueOf(kv[k + 1]).equals(row.optString((String) kv[k], null))) continue next;
			out.add(row);
		}
		return out;
	}

	static JSONObject row(String table, Object... kv) throws Exception {
		List<JSONObject> r = rows(table, kv);
		return r.isEmpty() ? null : r.get(0);
	}

	static void remove(String table, JSONObject row) throws Exception {
		JSONArray t = table(table), kept = new JSONArray();
		for (int i = 0; i < t.length(); i++) if (t.get(i) != row) kept.put(t.get(i));
		data.put(table, kept);
	}

	/** The user with this name and password, or null. */
	static JSONObject login(String username, String password) throws Exception {
		JSONObject u = row("users", "username", username);
		return u != null && u.getString("password").equals(password) ? u : null;
	}

	static String newToken(JSONObject info) {
		String t = UUID.randomUUID().toString().replace("-", "");
		sessions.put(t, info);
		return t;
	}

	/** What a token stands for, or null when it was never handed out. */
	static JSONObject session(String token) { return token == null ? null : sessions.get(token); }

	static int nextId(String table, String key) throws Exception {
		int max = 0;
		for (JSONObject r : rows(table)) max = Math.max(max, r.optInt(key));
		return max + 1;
	}

	/** Whole units given by the donations to this participant of this event. */
	static BigDecimal raised(int event, int user) throws Exception {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject d : rows("donations", "event", event, "user", user)) sum = sum.add(new BigDecimal(d.getString("amount")));
		return sum;
	}

	static BigDecimal teamRaised(int team) throws Exception {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject reg : rows("registrations", "team", team)) sum = sum.add(raised(reg.getInt("event"), reg.getInt("user")));
		return sum;
	}

	static BigDecimal dec(JSONObject o, String key) { return new BigDecimal(o.optString(key, "0")); }

	static int cents(BigDecimal units) { return units.movePointRight(2).intValue(); }

	/** Uploaded pictures by path, and a plain placeholder for any other picture path; null for everything else. */
	static Object image(StandInServer.Req r) {
		if (files.containsKey(r.path)) return files.get(r.path);
		return r.method.equals("GET") && r.path.matches("(?i).*\\.(png|jpe?g|gif)") ? PLACEHOLDER : null;
	}

	static String keep(byte[] picture, String name) {
		String path = "/photos/" + name + "-" + (files.size() + 1) + ".jpg";
		files.put(path, picture);
		return path;
	}
}
