package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** One request: its fields (form or JSON body), and the server it reached. */
public class Req {

	public final BackendServer server;
	public final JsonObject params;

	Req(BackendServer server, JsonObject params) {
		this.server = server;
		this.params = params;
	}

	/** A field as text, or null when it was not sent. */
	public String get(String key) {
		JsonElement e = params.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public int getInt(String key, int otherwise) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** The account named by the field "Aid", or null. */
	public JsonObject account() {
		return server.db.find("accounts", "Aid", get("Aid"));
	}

	/** The page that "Page" (from 1) and "Count" pick out of rows. */
	public <T> List<T> page(List<T> rows) {
		int count = getInt("Count", rows.size() == 0 ? 1 : rows.size());
		int from = (getInt("Page", 1) - 1) * count;
		return new ArrayList<>(rows.subList(Math.max(0, Math.min(from, rows.size())), Math.max(0, Math.min(from + count, rows.size()))));
	}
}
