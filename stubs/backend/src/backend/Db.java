package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The server's state: one JSON object, seeded from the data file. */
public class Db {

	private final Path file;
	public JsonObject root;
	private int lastId;

	Db(Path file) throws IOException {
		this.file = file;
		load();
	}

	void load() throws IOException {
		root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
		lastId = 1000;
	}

	/** A new id, unique in this run. */
	public String newId() {
		return String.valueOf(++lastId);
	}

	/** A collection, made empty when the seed has none. */
	public JsonArray list(String name) {
		if (!root.has(name)) {
			root.add(name, new JsonArray());
		}
		return root.getAsJsonArray(name);
	}

	/** The rows of a collection whose field equals value. */
	public List<JsonObject> where(String name, String field, String value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : list(name)) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (value != null && v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	public JsonObject find(String name, String field, String value) {
		List<JsonObject> rows = where(name, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A row's field as text, or otherwise when the row or field is absent. */
	public static String text(JsonObject row, String field, String otherwise) {
		JsonElement v = row == null ? null : row.get(field);
		return v == null || v.isJsonNull() ? otherwise : v.getAsString();
	}

	public boolean remove(String name, JsonObject row) {
		return list(name).remove(row);
	}
}
