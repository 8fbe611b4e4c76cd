package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

/** Profile, bound phones and feedback. */
class MeCommands {

	static void register(BackendServer s) {
		// A picture as {Ext, Stream (Base64)}: stored, answered with its address.
		s.command("IMAGEFILE", r -> {
			String stream = r.get("Stream");
			if (stream == null || stream.isEmpty()) {
				return BackendServer.fail("0", "没有图片");
			}
			String ext = r.get("Ext") == null ? "jpg" : r.get("Ext");
			String name = "head" + s.db.newId() + "." + ext;
			s.files.put(name, Base64.getMimeDecoder().decode(stream));
			JsonObject o = BackendServer.ok();
			o.addProperty("path", s.base() + "file/" + name);
			return o;
		});
		// Nickname, sex ("1" man, "0" woman) and picture onto the account.
		s.command("PERFECT", r -> {
			JsonObject account = r.account();
			if (account == null) {
				return BackendServer.fail("0", "用户不存在");
			}
			if (r.get("nickname") != null) {
				account.addProperty("nickname", r.get("nickname"));
			}
			if (r.get("sex") != null) {
				account.addProperty("sex", r.get("sex"));
			}
			if (r.get("icon") != null) {
				account.addProperty("pic", r.get("icon"));
			}
			return BackendServer.ok();
		});
		// The user's bound phones.
		s.command("BIND", r -> {
			JsonArray rows = new JsonArray();
			for (JsonObject p : s.db.where("phones", "Aid", r.get("Aid"))) {
				JsonObject row = new JsonObject();
				row.add("ID", p.get("ID"));
				row.add("Mobile", p.get("phone"));
				rows.add(row);
			}
			return BackendServer.ok("Row", rows);
		});
		s.command("DELBIND", r -> {
			for (JsonObject p : s.db.where("phones", "Aid", r.get("Aid"))) {
				if (p.get("phone").getAsString().equals(r.get("Mobile"))) {
					s.db.remove("phones", p);
					return BackendServer.ok();
				}
			}
			return BackendServer.fail("0", "该手机号未绑定");
		});
		// Type 1 checks that the phone is free, Type 2 binds it to the user.
		s.command("BINDING", r -> {
			String mobile = r.get("Mobile");
			if (r.account() == null) {
				return BackendServer.fail("0", "用户不存在");
			}
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				return BackendServer.fail("0", "手机号码无效");
			}
			if (s.db.find("phones", "phone", mobile) != null || s.db.find("accounts", "account", mobile) != null) {
				return BackendServer.fail("2", "该手机号已绑定");
			}
			if ("2".equals(r.get("Type"))) {
				if (!LoginCommands.verified(s.db, mobile, r.get("Verify"))) {
					return BackendServer.fail("3", "验证码错误");
				}
				JsonObject p = new JsonObject();
				p.addProperty("ID", s.db.newId());
				p.addProperty("Aid", r.get("Aid"));
				p.addProperty("phone", mobile);
				s.db.list("phones").add(p);
			}
			return BackendServer.ok();
		});
		s.command("FEEDBACK", r -> {
			String content = r.get("Content");
			if (content == null || content.trim().isEmpty()) {
				return BackendServer.fail("0", "内容不能为空");
			}
			JsonObject f = new JsonObject();
			f.addProperty("ID", s.db.newId());
			f.addProperty("Aid", r.get("Aid"));
			f.addProperty("Content", content);
			f.addProperty("ptime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			s.db.list("feedback").add(f);
			return BackendServer.ok();
		});
	}
}
