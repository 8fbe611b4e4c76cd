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
			JsonObject account = r.account();
			String phone = account == null ? null : text(account, "account", null);
			int received = 0, problems = 0;
			for (JsonObject p : s.db.where("parcels", "phone", phone)) {
				received += "1".equals(text(p, "Type", "")) ? 1 : 0;
				problems += "1".equals(text(p, "problem", "0")) ? 1 : 0;
			}
			int sent = 0;
			for (JsonObject o : s.db.where("orders", "Aid", aid)) {
				sent++;
				problems += "1".equals(text(o, "problem", "0")) ? 1 : 0;
			}
			// S_num received, F_num sent, W_num problem parcels (收 / 发 / 问题)
			JsonObject counts = new JsonObject();
			counts.addProperty("S_num", String.valueOf(received));
			counts.addProperty("F_num", String.valueOf(sent));
			counts.addProperty("W_num", String.valueOf(problems));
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
}
