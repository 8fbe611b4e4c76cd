package backend;

import static backend.Db.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Booking a send and paying for it. Orders keep the sender as S* and the recipient as R*; the app's
 * keys Sname, Smobile and Saddress name the recipient (收件人), so answers map R* to them.
 * States: waiting (StayPay 2) → CONFIRM by the mailroom → topay (StayPay 1) → PayResponse → paid;
 * waiting or topay → CancelOrder → cancelled (StayPay 3).
 */
class SendCommands {

	static void register(BackendServer s) {
		s.command("SELECTMAILROOM", r -> {
			JsonObject account = r.account();
			if (account == null) {
				return BackendServer.fail("0", "无此用户");
			}
			Set<String> ids = new LinkedHashSet<>();
			ids.add(text(account, "Vid", ""));
			if (account.has("mailrooms")) {
				for (JsonElement e : account.getAsJsonArray("mailrooms")) {
					ids.add(e.getAsString());
				}
			}
			JsonArray rows = new JsonArray();
			for (String id : ids) {
				JsonObject m = s.db.find("mailrooms", "ID", id);
				if (m != null) {
					JsonObject row = new JsonObject();
					row.addProperty("ID", id);
					row.addProperty("Name", text(m, "Name", ""));
					row.addProperty("isopen", text(m, "isopen", "0"));
					rows.add(row);
				}
			}
			if (rows.size() == 0) {
				return BackendServer.fail("0", "无收发室");
			}
			return BackendServer.ok("Row", rows);
		});
		s.command("SELECTEXP", r -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : s.db.list("couriers")) {
				JsonObject c = e.getAsJsonObject();
				JsonObject row = new JsonObject();
				row.addProperty("id", text(c, "ID", ""));
				row.addProperty("title", text(c, "Title", ""));
				row.addProperty("jtime", text(c, "jtime", ""));
				row.addProperty("name", text(c, "name", ""));
				rows.add(row);
			}
			return BackendServer.ok("Row", rows);
		});
		s.command("PRICELIST", r -> {
			if (s.db.find("couriers", "ID", r.get("Eid")) == null) {
				return BackendServer.fail("0", "无价目表");
			}
			JsonObject o = BackendServer.ok();
			o.addProperty("pic", s.base() + "img/price" + r.get("Eid") + ".png");
			return o;
		});
		s.command("PUTORDER", r -> {
			JsonObject courier = s.db.find("couriers", "ID", r.get("ExpId"));
			if (r.account() == null || s.db.find("mailrooms", "ID", r.get("Vid")) == null || courier == null
					|| r.get("FaddId") == null || r.get("SaddId") == null) {
				return BackendServer.fail("0", "订单信息不完整");
			}
			JsonObject from = address(s, r.get("FaddId"));
			JsonObject to = address(s, r.get("SaddId"));
			String id = s.db.newId();
			JsonObject order = new JsonObject();
			order.addProperty("ID", id);
			order.addProperty("Aid", r.get("Aid"));
			order.addProperty("Vid", r.get("Vid"));
			order.addProperty("OrderNum", "YY" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
			order.addProperty("ExpNum", "");
			order.addProperty("ExpId", text(courier, "ID", ""));
			order.addProperty("Exp", text(courier, "Title", ""));
			order.addProperty("Sname", text(from, "name", ""));
			order.addProperty("Smobile", text(from, "phone", ""));
			order.addProperty("Saddress", place(from));
			order.addProperty("Rname", text(to, "name", ""));
			order.addProperty("Rmobile", text(to, "phone", ""));
			order.addProperty("Raddress", place(to));
			order.addProperty("remark", r.get("content") == null ? "" : r.get("content"));
			order.addProperty("State", "waiting");
			order.addProperty("TakingTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			order.addProperty("price", "");
			order.addProperty("Leave_statu", "3");
			order.addProperty("problem", "0");
			s.db.list("orders").add(order);
			JsonObject o = BackendServer.ok();
			o.addProperty("ID", id);
			return o;
		});
		s.command("TakingDetail", r -> {
			JsonObject order = s.db.find("orders", "ID", r.get("orderId"));
			if (order == null) {
				return BackendServer.fail("0", "无此订单");
			}
			JsonObject courier = s.db.find("couriers", "ID", text(order, "ExpId", ""));
			JsonObject o = BackendServer.merge(BackendServer.ok(), row(order));
			o.addProperty("title", courier == null ? text(order, "Exp", "") : text(courier, "Title", ""));
			o.addProperty("phone", text(order, "Smobile", ""));
			String state = text(order, "State", "");
			o.addProperty("status", "waiting".equals(state) ? "1" : "topay".equals(state) ? "2" : "cancelled".equals(state) ? "3" : "4");
			o.addProperty("Vid", text(order, "Vid", ""));
			o.addProperty("type", r.get("type") == null ? "" : r.get("type"));
			o.addProperty("Taking_id", text(order, "ID", ""));
			return o;
		});
		s.command("CancelOrder", r -> {
			JsonObject order = s.db.find("orders", "ID", r.get("id"));
			if (order == null || !("waiting".equals(text(order, "State", "")) || "topay".equals(text(order, "State", "")))) {
				return BackendServer.fail("0", "订单不能取消");
			}
			order.addProperty("State", "cancelled");
			return BackendServer.ok();
		});
		// The mailroom's side: it has picked the parcel up and weighed it; Isupprice "1" lets the user change the amount.
		s.command("CONFIRM", r -> {
			JsonObject order = s.db.find("orders", "ID", r.get("ID"));
			if (order == null || !"waiting".equals(text(order, "State", ""))) {
				return BackendServer.fail("0", "订单不在待处理中");
			}
			order.addProperty("State", "topay");
			order.addProperty("Isupprice", "1".equals(r.get("Isupprice")) ? "1" : "0");
			return BackendServer.ok();
		});
		s.command("StayPay", r -> {
			String type = r.get("Type");
			String state = "1".equals(type) ? "topay" : "2".equals(type) ? "waiting" : "3".equals(type) ? "cancelled" : null;
			List<JsonObject> orders = new ArrayList<>(s.db.where("orders", "Aid", r.get("Aid")));
			Collections.reverse(orders);
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject order : orders) {
				if (text(order, "State", "").equals(state)) {
					mine.add(row(order));
				}
			}
			List<JsonObject> page = r.page(mine);
			if (page.isEmpty()) {
				return BackendServer.fail("0", "暂无数据");
			}
			JsonArray rows = new JsonArray();
			page.forEach(rows::add);
			return BackendServer.ok("Row", rows);
		});
		s.command("PRICE", r -> {
			JsonObject order = s.db.find("orders", "ID", r.get("Taking_id"));
			if (order == null || !"topay".equals(text(order, "State", ""))) {
				return BackendServer.fail("0", "订单不在待支付中");
			}
			JsonObject courier = s.db.find("couriers", "ID", text(order, "ExpId", ""));
			BigDecimal weight;
			try {
				weight = new BigDecimal(r.get("Weight").trim());
			} catch (RuntimeException e) {
				return BackendServer.fail("0", "重量不正确");
			}
			if (courier == null || weight.signum() <= 0) {
				return BackendServer.fail("0", "重量不正确");
			}
			JsonObject tariff = courier.getAsJsonObject("tariff");
			int extraKg = weight.setScale(0, RoundingMode.CEILING).intValue() - 1;
			BigDecimal price = new BigDecimal(text(tariff, "first", "0"))
					.add(new BigDecimal(text(tariff, "extra", "0")).multiply(BigDecimal.valueOf(extraKg)))
					.setScale(2, RoundingMode.HALF_UP);
			order.addProperty("weight", weight.toPlainString());
			order.addProperty("price", price.toPlainString());
			JsonObject o = BackendServer.ok();
			o.addProperty("Price", price.toPlainString());
			o.addProperty("Isupprice", text(order, "Isupprice", "0"));
			return o;
		});
		s.command("PAYCHARGE", r -> {
			JsonObject order = s.db.find("orders", "ID", r.get("exp_Num"));
			int amount = r.getInt("amount", 0);
			if (order == null || !"topay".equals(text(order, "State", "")) || amount <= 0) {
				return BackendServer.fail("0", "无法支付");
			}
			String orderNo = "PAY" + s.db.newId();
			JsonObject charge = new JsonObject();
			charge.addProperty("id", "ch_" + orderNo);
			charge.addProperty("object", "charge");
			charge.addProperty("order_no", orderNo);
			charge.addProperty("amount", amount);
			charge.addProperty("channel", r.get("channel"));
			charge.addProperty("currency", "cny");
			charge.addProperty("subject", "快递费");
			JsonObject stored = new JsonObject();
			stored.addProperty("order_no", orderNo);
			stored.addProperty("orderId", text(order, "ID", ""));
			stored.addProperty("amount", String.valueOf(amount));
			stored.addProperty("channel", r.get("channel"));
			s.db.list("charges").add(stored);
			JsonObject o = BackendServer.ok();
			o.addProperty("order_no", orderNo);
			o.addProperty("charge", charge.toString());
			return o;
		});
		s.command("PayResponse", r -> {
			JsonObject charge = s.db.find("charges", "order_no", r.get("order_no"));
			JsonObject order = charge == null ? null : s.db.find("orders", "ID", text(charge, "orderId", ""));
			if (order == null || !"success".equals(r.get("result")) || !"topay".equals(text(order, "State", ""))) {
				return BackendServer.fail("0", "支付失败");
			}
			order.addProperty("State", "paid");
			order.addProperty("Leave_statu", "1");
			order.addProperty("price", new BigDecimal(text(charge, "amount", "0")).movePointLeft(2).toPlainString());
			return BackendServer.ok();
		});
	}

	/** An order as the app's pending-payment rows read it (the S* keys are the recipient's). */
	private static JsonObject row(JsonObject order) {
		JsonObject row = new JsonObject();
		row.addProperty("ID", text(order, "ID", ""));
		row.addProperty("Sname", text(order, "Rname", ""));
		row.addProperty("Smobile", text(order, "Rmobile", ""));
		row.addProperty("Saddress", text(order, "Raddress", ""));
		row.addProperty("ExpID", text(order, "ExpId", ""));
		row.addProperty("ExpNum", text(order, "ExpNum", ""));
		row.addProperty("TakingTime", text(order, "TakingTime", ""));
		row.addProperty("OrderNum", text(order, "OrderNum", ""));
		return row;
	}

	/** An address-book row by id; an unknown id gives an empty row. */
	private static JsonObject address(BackendServer s, String id) {
		JsonObject a = s.db.find("addresses", "ID", id);
		return a == null ? new JsonObject() : a;
	}

	/** Region and street of an address, as the picker shows them. */
	private static String place(JsonObject a) {
		return text(a, "province", "") + text(a, "city", "") + text(a, "area", "") + text(a, "address", "");
	}
}
