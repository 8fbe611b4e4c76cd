/*
 * Registers address and mailroom commands on the shared Db: addresses are "addresses" rows keyed
 * by Aid, while mailrooms are ids in the account's own "mailrooms" array, which SHOUFASHI_DELETE
 * edits in place.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Commands of one part of the app: the address book and the user's mailrooms. */
class AddressCommands {

	private static final String[] FIELDS = {"name", "phone", "province", "city", "area", "address"};

	static void register(BackendServer s) {
		Db db = s.db;
		// the user's addresses; status "1" marks the usual one, "2" the others
		s.command("DIZHIBO_SELECT", r -> {
			JsonArray rows = new JsonArray();
			for (JsonObject a : db.where("addresses", "Aid", r.get("Aid"))) {
				JsonObject row = a.deepCopy();
				row.add("addId", a.get("ID"));
				rows.add(row);
			}
			return BackendServer.ok("Row", rows);
		});
		s.command("DIZHIBO_Add", r -> {
			if (r.account() == null) {
				return BackendServer.fail("0", "请先登录");
			}
			JsonObject row = new JsonObject();
			row.addProperty("ID", db.newId());
			row.addProperty("Aid", r.get("Aid"));
			// The row is listed before fill runs, so a usual address first clears every row of
			// this Aid, itself included, then sets its own status.
			db.list("addresses").add(row);
			fill(db, row, r);
			JsonObject o = BackendServer.fail("1", "添加成功");
			o.add("Aid", row.get("Aid"));
			return o;
		});
		s.command("DIZHIBO_Edit", r -> {
			JsonObject row = db.find("addresses", "ID", r.get("addId"));
			if (row == null || !row.get("Aid").getAsString().equals(r.get("Aid"))) {
				return BackendServer.fail("0", "地址不存在");
			}
			fill(db, row, r);
			return BackendServer.fail("1", "修改成功");
		});
		// the app sends only the address id here
		s.command("DIZHIBO_Deladdress", r -> {
			JsonObject row = db.find("addresses", "ID", r.get("addId"));
			if (row == null) {
				return BackendServer.fail("0", "地址不存在");
			}
			db.remove("addresses", row);
			return BackendServer.ok();
		});
		// the user's mailrooms, from the ids the account holds
		s.command("SHOUFASHI", r -> {
			JsonObject account = r.account();
			if (account == null) {
				return BackendServer.fail("0", "请先登录");
			}
			JsonArray rows = new JsonArray();
			if (account.has("mailrooms")) {
				for (JsonElement id : account.getAsJsonArray("mailrooms")) {
					JsonObject room = db.find("mailrooms", "ID", id.getAsString());
					if (room != null) {
						JsonObject row = new JsonObject();
						row.add("ID", room.get("ID"));
						row.add("Name", room.get("Name"));
						row.add("Address", room.get("Address"));
						rows.add(row);
					}
				}
			}
			return BackendServer.ok("Row", rows);
		});
		s.command("SHOUFASHI_DELETE", r -> {
			JsonObject account = r.account();
			if (account == null || !account.has("mailrooms")) {
				return BackendServer.fail("0", "请先登录");
			}
			JsonArray mine = account.getAsJsonArray("mailrooms");
			for (int i = 0; i < mine.size(); i++) {
				if (mine.get(i).getAsString().equals(r.get("Vid"))) {
					mine.remove(i);
					return BackendServer.ok();
				}
			}
			return BackendServer.fail("0", "未绑定该收发室");
		});
	}

	/** Copies the sent fields into the row; a usual address makes the user's others not usual. */
	private static void fill(Db db, JsonObject row, Req r) {
		for (String f : FIELDS) {
			row.addProperty(f, r.get(f) == null ? "" : r.get(f));
		}
		String status = "1".equals(r.get("status")) ? "1" : "2";
		if (status.equals("1")) {
			for (JsonObject other : db.where("addresses", "Aid", row.get("Aid").getAsString())) {
				other.addProperty("status", "2");
			}
		}
		row.addProperty("status", status);
	}
}
