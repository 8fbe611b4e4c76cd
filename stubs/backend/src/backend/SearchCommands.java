package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Tracking a parcel: the couriers, one parcel's events, and the user's look-ups. */
class SearchCommands {

	static void register(BackendServer s) {
		s.command("EXPRESS", r -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : s.db.list("couriers")) {
				rows.add(courierRow(s, e.getAsJsonObject()));
			}
			return BackendServer.ok("Row", rows);
		});
		s.command("QUERY", r -> {
			JsonObject track = track(s, r.get("Expess"), r.get("Exp_num"));
			if (track == null) {
				return BackendServer.fail("0", "未查到该单号的物流信息");
			}
			if (r.get("Aid") != null) {
				for (JsonObject h : s.db.where("history", "Aid", r.get("Aid"))) {
					if (h.get("ExpId").getAsString().equals(r.get("Expess")) && h.get("ExpNum").getAsString().equals(r.get("Exp_num"))) {
						s.db.remove("history", h);
					}
				}
				JsonObject h = new JsonObject();
				h.addProperty("ID", s.db.newId());
				h.addProperty("Aid", r.get("Aid"));
				h.addProperty("ExpId", r.get("Expess"));
				h.addProperty("ExpNum", r.get("Exp_num"));
				s.db.list("history").add(h);
			}
			JsonObject o = BackendServer.ok();
			o.add("Row", events(track));
			o.addProperty("Type", type(track));
			return o;
		});
		s.command("QUERYLIST", r -> {
			JsonArray rows = new JsonArray();
			List<JsonObject> history = s.db.where("history", "Aid", r.get("Aid"));
			// the latest look-up first
			for (int i = history.size() - 1; i >= 0; i--) {
				JsonObject h = history.get(i);
				String expId = h.get("ExpId").getAsString();
				JsonObject courier = s.db.find("couriers", "ID", expId);
				JsonObject track = track(s, expId, h.get("ExpNum").getAsString());
				JsonObject row = new JsonObject();
				row.addProperty("ID", expId);
				row.addProperty("Expess", courier == null ? "" : courier.get("Title").getAsString());
				row.addProperty("Icon", courier == null ? "" : courierRow(s, courier).get("Icon").getAsString());
				row.add("Exp_num", h.get("ExpNum"));
				row.addProperty("Type", track == null ? "0" : type(track));
				row.add("List", track == null ? new JsonArray() : events(track));
				rows.add(row);
			}
			return BackendServer.ok("Row", rows);
		});
	}

	private static JsonObject courierRow(BackendServer s, JsonObject c) {
		JsonObject row = new JsonObject();
		row.add("ID", c.get("ID"));
		row.add("Title", c.get("Title"));
		row.addProperty("Icon", s.base() + c.get("Icon").getAsString());
		return row;
	}

	private static JsonObject track(BackendServer s, String expId, String expNum) {
		for (JsonObject t : s.db.where("tracks", "ExpNum", expNum)) {
			if (t.get("ExpId").getAsString().equals(expId)) {
				return t;
			}
		}
		return null;
	}

	private static String type(JsonObject track) {
		return track.has("Type") ? track.get("Type").getAsString() : "0";
	}

	/** The events, newest first ("yyyy-MM-dd HH:mm:ss" sorts as text). */
	private static JsonArray events(JsonObject track) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : track.getAsJsonArray("events")) {
			list.add(e.getAsJsonObject());
		}
		list.sort(Comparator.comparing((JsonObject e) -> e.get("datetime").getAsString()).reversed());
		JsonArray rows = new JsonArray();
		list.forEach(rows::add);
		return rows;
	}
}
