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
import java.util.Map;
import java.util.stream.Stream;

/** The server's state: one JSON object, seeded from every *.json file of the data folder. */
public class Db {

	private final Path dir;
	public JsonObject root;
	private int lastId;

	Db(Path dir) throws IOException {
		this.dir = dir;
		load();
	}

	void load() throws IOException {
		root = new JsonObject();
		lastId = 1000;
		try (Stream<Path> files = Files.list(dir)) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json")).sorted()::iterator) {
				JsonObject part = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : part.entrySet()) {
					root.add(e.getKey(), e.getValue());
				}
			}
		}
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

	public boolean remove(String name, JsonObject row) {
		return list(name).remove(row);
	}
}
