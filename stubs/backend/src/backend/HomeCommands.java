package backend;

import static backend.Db.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Home screen: banners with the new-message flag and the parcel counts, messages, the account. */
class HomeCommands {

	static void register(BackendServer s) {
		s.command("AD", r -> {
			JsonArray banners = new JsonArray();
			for (JsonElement e : s.db.list("banners")) {
				JsonObject b = e.getAsJsonObject().deepCopy();
				b.addProperty("pic", s.base() + b.get("pic").getAsString());
				banners.add(b);
			}
			String aid = r.get("Aid");
			boolean unread = false;
			for (JsonObject m : s.db.where("messages", "Aid", aid)) {
				unread |= !"1".equals(text(m, "read", "0"));
			}
			// S_num received, F_num sent, W_num problem parcels (收 / 发 / 问题): the rows that the
			// panel's screen lists, from its tabs' own list commands
			JsonObject counts = new JsonObject();
			counts.addProperty("S_num", String.valueOf(rows(s, r, "DISPATCH", "1")));
			counts.addProperty("F_num", String.valueOf(rows(s, r, "TAKING", "1") + rows(s, r, "TAKING", "2") + rows(s, r, "TAKING", "3")));
			counts.addProperty("W_num", String.valueOf(rows(s, r, "PROBLEM", "1") + rows(s, r, "PROBLEM", "2")));
			JsonObject o = BackendServer.ok();
			o.addProperty("flag", unread ? "1" : "0");
			o.add("List", counts);
			o.add("Row", banners);
			return o;
		});
		s.command("MESSAGE", r -> {
			JsonArray rows = new JsonArray();
			for (JsonObject m : s.db.where("messages", "Aid", r.get("Aid"))) {
				JsonObject row = new JsonObject();
				for (String k : new String[] { "id", "title", "content", "ptime" }) {
					row.addProperty(k, text(m, k, ""));
				}
				rows.add(row);
				m.addProperty("read", "1");
			}
			return BackendServer.ok("Row", rows);
		});
		s.command("ACCOUNT", r -> {
			JsonObject a = r.account();
			if (a == null) {
				return BackendServer.fail("0", "账号不存在");
			}
			String pic = text(a, "pic", "");
			JsonObject o = BackendServer.ok();
			o.addProperty("name", text(a, "nickname", ""));
			o.addProperty("sex", text(a, "sex", ""));
			o.addProperty("account", text(a, "account", ""));
			o.addProperty("icon", pic.isEmpty() || pic.startsWith("http") ? pic : s.base() + pic);
			return o;
		});
	}

	/** How many rows a list command answers for this user and Type, all pages together. */
	private static int rows(BackendServer s, Req r, String command, String type) throws Exception {
		JsonObject params = new JsonObject();
		params.addProperty("Aid", r.get("Aid"));
		params.addProperty("Type", type);
		JsonObject answer = s.commands.get(command).handle(new Req(s, params));
		return answer.has("Row") ? answer.getAsJsonArray("Row").size() : 0;
	}
}
