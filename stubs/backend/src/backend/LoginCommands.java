package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/** Commands of one part of the app: register, SMS codes, password, terms, mailroom search and add. */
class LoginCommands {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Whether code is the last verification code sent to mobile; a wrong one is answered with code 3. */
	static boolean verified(Db db, String mobile, String code) {
		JsonObject sent = db.find("verifies", "Mobile", mobile);
		return sent != null && sent.get("Verify").getAsString().equals(code);
	}

	static void register(BackendServer s) {
		Db db = s.db;
		// code 1: the phone has an account
		s.command("CHECKMOBILE", r -> db.find("accounts", "account", r.get("mobile")) != null
				? BackendServer.ok() : BackendServer.fail("0", "该手机号未注册"));
		// the "SMS" code goes to the phone only: the app sends back the code the user typed, to be
		// checked here (a "Verify" field) or with the command that acts on it
		s.command("VERIFY", r -> {
			if (r.get("Mobile") == null || r.get("Mobile").isEmpty()) {
				return BackendServer.fail("0", "请输入手机号");
			}
			if (r.get("Verify") != null) {
				return verified(db, r.get("Mobile"), r.get("Verify")) ? BackendServer.ok() : BackendServer.fail("3", "验证码错误");
			}
			// the last code sent to a phone is kept, as an SMS gateway's log would
			JsonObject sent = db.find("verifies", "Mobile", r.get("Mobile"));
			if (sent == null) {
				sent = new JsonObject();
				sent.addProperty("Mobile", r.get("Mobile"));
				db.list("verifies").add(sent);
			}
			sent.addProperty("Type", r.get("Type"));
			sent.addProperty("Verify", String.format("%06d", RANDOM.nextInt(1000000)));
			return BackendServer.ok();
		});
		s.command("REGISTER", r -> {
			String phone = r.get("account");
			if (phone == null || phone.isEmpty() || r.get("passwd") == null || r.get("passwd").isEmpty()) {
				return BackendServer.fail("0", "请输入手机号和密码");
			}
			if (db.find("accounts", "account", phone) != null) {
				return BackendServer.fail("0", "该手机号已注册");
			}
			if (db.find("mailrooms", "ID", r.get("Vid")) == null) {
				return BackendServer.fail("0", "请选择收发室");
			}
			if (!verified(db, phone, r.get("Verify"))) {
				return BackendServer.fail("3", "验证码错误");
			}
			JsonObject row = new JsonObject();
			row.addProperty("Aid", db.newId());
			row.addProperty("account", phone);
			row.addProperty("passwd", r.get("passwd"));
			row.addProperty("Vid", r.get("Vid"));
			JsonArray rooms = new JsonArray();
			rooms.add(r.get("Vid"));
			row.add("mailrooms", rooms);
			row.addProperty("nickname", "");
			row.addProperty("sex", "");
			row.addProperty("pic", "");
			db.list("accounts").add(row);
			JsonObject o = BackendServer.ok();
			o.add("Aid", row.get("Aid"));
			return o;
		});
		s.command("PASSWDMODIFY", r -> {
			JsonObject account = db.find("accounts", "account", r.get("Account"));
			if (account == null) {
				return BackendServer.fail("0", "该账号不存在");
			}
			if (!verified(db, r.get("Account"), r.get("Verify"))) {
				return BackendServer.fail("3", "验证码错误");
			}
			if (r.get("Passwd") == null || r.get("Passwd").isEmpty()) {
				return BackendServer.fail("0", "请输入新密码");
			}
			account.addProperty("passwd", r.get("Passwd"));
			return BackendServer.ok();
		});
		s.command("CLASUE", r -> {
			return BackendServer.ok("Row", db.root.getAsJsonObject("clause").deepCopy());
		});
		// mailrooms whose name holds the text sent; no Aid needed (used while registering)
		s.command("SHOUFASHI_SEARCH", r -> {
			String name = r.get("Name") == null ? "" : r.get("Name").trim();
			JsonArray rows = new JsonArray();
			for (JsonElement e : db.list("mailrooms")) {
				if (e.getAsJsonObject().get("Name").getAsString().contains(name)) {
					rows.add(e.deepCopy());
				}
			}
			return BackendServer.ok("Row", rows);
		});
		s.command("SHOUFASHI_ADD", r -> {
			JsonObject account = r.account();
			if (account == null) {
				return BackendServer.fail("0", "请先登录");
			}
			String vid = r.get("Vid");
			if (db.find("mailrooms", "ID", vid) == null) {
				return BackendServer.fail("0", "收发室不存在");
			}
			if (!account.has("mailrooms")) {
				account.add("mailrooms", new JsonArray());
			}
			JsonArray mine = account.getAsJsonArray("mailrooms");
			for (JsonElement e : mine) {
				if (e.getAsString().equals(vid)) {
					return BackendServer.fail("0", "该收发室已添加");
				}
			}
			if (mine.size() >= 3) {
				return BackendServer.fail("0", "最多绑定3个收发室，请删除再添加新的收发室");
			}
			mine.add(vid);
			return BackendServer.ok();
		});
	}
}
