/*
 * Registers the list, booking and rating commands on the shared Db. Received parcels come from
 * parcels(), which keeps rows whose phone equals the account's account and whose Vid equals the
 * account's. Sent orders are the "orders" rows with the user's Aid, in reverse of stored order.
 * DISPATCH and TAKING answer through page; EVALUATE writes the "ratings" rows that SEARCHEVALUATE
 * reads back through rating().
 */
package backend;

import static backend.Db.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Received parcels, sent orders, problem parcels, booked delivery times and ratings. */
class ListCommands {

	static void register(BackendServer s) {
		// parcels at the user's mailroom for the user's phone, by Type ("1" not signed, "2" signed, "3" refused)
		s.command("DISPATCH", r -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject p : parcels(s, r)) {
				if (text(p, "Type", "").equals(r.get("Type"))) {
					rows.add(parcelRow(s, p));
				}
			}
			return page(r, rows);
		});
		// books a delivery time: Eid is the parcel's number, OrderTime the chosen time in single quotes
		s.command("ORDER", r -> {
			String time = r.get("OrderTime") == null ? "" : r.get("OrderTime").replace("'", "").trim();
			for (JsonObject p : parcels(s, r)) {
				// Only an unsigned parcel (Type "1") can be booked, and an empty time fails.
				if (text(p, "ExpNum", "").equals(r.get("Eid")) && "1".equals(text(p, "Type", "")) && !time.isEmpty()) {
					p.addProperty("OrderTime", time);
					return BackendServer.ok();
				}
			}
			return BackendServer.fail("0", "预约失败");
		});
		// the rating of a sent order (Type "1") or a received parcel (otherwise), with the parcel's courier
		s.command("SEARCHEVALUATE", r -> {
			JsonObject item = rated(s, r);
			if (item == null) {
				return BackendServer.fail("0", "暂无数据");
			}
			JsonObject rating = rating(s, r);
			JsonObject courier = courier(s, item);
			JsonObject o = BackendServer.ok();
			o.addProperty("Exp_name", courier == null ? text(item, "Exp", "") : text(courier, "Title", ""));
			o.addProperty("ExpNum", text(item, "ExpNum", ""));
			o.addProperty("Exp_pic", s.base() + (courier == null ? "img/courier.png" : text(courier, "Icon", "img/courier.png")));
			o.addProperty("Star", rating == null ? "0" : text(rating, "Star", "0"));
			o.addProperty("Content", rating == null ? "" : text(rating, "Content", ""));
			return o;
		});
		// stores a rating once; Leave_statu goes from "1" (may rate) to "2" (rated)
		s.command("EVALUATE", r -> {
			JsonObject item = rated(s, r);
			int star = r.getInt("Star", 0);
			// The item must still be marked "1", and the star must lie between 1 and 5.
			if (item == null || !"1".equals(text(item, "Leave_statu", "")) || star < 1 || star > 5) {
				return BackendServer.fail("0", "无法评价");
			}
			JsonObject rating = new JsonObject();
			rating.addProperty("Orderid", r.get("Orderid"));
			rating.addProperty("Type", "1".equals(r.get("Type")) ? "1" : "2");
			rating.addProperty("Aid", r.get("Aid") == null ? "" : r.get("Aid"));
			rating.addProperty("Star", String.valueOf(star));
			rating.addProperty("Content", r.get("Content") == null ? "" : r.get("Content"));
			rating.addProperty("ptime", now());
			s.db.list("ratings").add(rating);
			item.addProperty("Leave_statu", "2");
			return BackendServer.ok();
		});
		// the user's sent orders by Type: "1" paid, "2" sent, "3" refused by the courier
		s.command("TAKING", r -> {
			String type = r.get("Type");
			String state = "1".equals(type) ? "paid" : "2".equals(type) ? "sent" : "3".equals(type) ? "refused" : null;
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject order : newestFirst(s.db.where("orders", "Aid", r.get("Aid")))) {
				if (text(order, "State", "").equals(state)) {
					JsonObject row = orderRow(order);
					// the paid tab shows the amount in ptime, the others the time it was sent or refused
					row.addProperty("ptime", "paid".equals(state) ? text(order, "price", "") : text(order, "Etime", text(order, "TakingTime", "")));
					row.addProperty("status", text(order, "status", "paid".equals(state) ? "1" : "sent".equals(state) ? "3" : "4"));
					row.addProperty("Leave_statu", text(order, "Leave_statu", "3"));
					rows.add(row);
				}
			}
			return page(r, rows);
		});
		// one order's detail: F* the sender, S* the recipient
		s.command("HasBeen", r -> {
			JsonObject order = s.db.find("orders", "ID", r.get("id"));
			if (order == null) {
				return BackendServer.fail("0", "订单不存在");
			}
			JsonObject mailroom = s.db.find("mailrooms", "ID", text(order, "Vid", ""));
			JsonObject courier = courier(s, order);
			JsonObject o = BackendServer.ok();
			o.addProperty("Aid", text(order, "Aid", ""));
			o.addProperty("Fname", text(order, "Sname", ""));
			o.addProperty("Fmobile", text(order, "Smobile", ""));
			o.addProperty("Faddress", text(order, "Saddress", ""));
			o.addProperty("Sname", text(order, "Rname", ""));
			o.addProperty("Smobile", text(order, "Rmobile", ""));
			o.addProperty("Saddress", text(order, "Raddress", ""));
			o.addProperty("Money", text(order, "price", ""));
			o.addProperty("ExpNum", text(order, "ExpNum", ""));
			o.addProperty("TakingTime", text(order, "TakingTime", ""));
			o.addProperty("status", text(order, "State", ""));
			o.addProperty("Etime", text(order, "Etime", text(order, "TakingTime", "")));
			o.addProperty("title", courier == null ? text(order, "Exp", "") : text(courier, "Title", ""));
			o.addProperty("Vphone", text(mailroom, "phone", ""));
			o.addProperty("ExpID", text(order, "ExpId", ""));
			o.addProperty("Order", text(order, "OrderNum", ""));
			return o;
		});
		// problem items: Type "1" the user's orders, "2" the user's parcels; status "1".."5" as each tab labels them
		s.command("PROBLEM", r -> {
			List<JsonObject> rows = new ArrayList<>();
			if ("1".equals(r.get("Type"))) {
				for (JsonObject order : newestFirst(s.db.where("orders", "Aid", r.get("Aid")))) {
					if ("1".equals(text(order, "problem", "0"))) {
						String state = text(order, "State", "");
						JsonObject row = orderRow(order);
						row.addProperty("status", "paid".equals(state) ? "2" : "sent".equals(state) ? "3"
								: "refused".equals(state) ? "4" : "cancelled".equals(state) ? "5" : "1");
						rows.add(row);
					}
				}
			} else if ("2".equals(r.get("Type"))) {
				for (JsonObject p : parcels(s, r)) {
					if ("1".equals(text(p, "problem", "0"))) {
						String type = text(p, "Type", "");
						JsonObject row = new JsonObject();
						row.addProperty("ID", text(p, "ID", ""));
						row.addProperty("ExpNum", text(p, "ExpNum", ""));
						row.addProperty("Exp", text(p, "Exp", ""));
						row.addProperty("expressId", text(p, "ExpId", ""));
						row.addProperty("TakingTime", text(p, "Ptime", ""));
						// A returned parcel gives "5" whatever its Type; otherwise Type "2" gives
						// "3" and "3" gives "4", and else "1" while no OrderTime is booked, "2"
						// once one is.
						row.addProperty("status", text(p, "returned", "0").equals("1") ? "5" : "2".equals(type) ? "3"
								: "3".equals(type) ? "4" : text(p, "OrderTime", "").isEmpty() ? "1" : "2");
						rows.add(row);
					}
				}
			}
			// Unlike page, an empty result here still answers code "1" with an empty Row.
			return BackendServer.ok("Row", array(r.page(rows)));
		});
	}

	/** The parcels for the account's phone at its mailroom. */
	private static List<JsonObject> parcels(BackendServer s, Req r) {
		JsonObject account = r.account();
		List<JsonObject> rows = new ArrayList<>();
		if (account != null) {
			for (JsonObject p : s.db.where("parcels", "phone", text(account, "account", ""))) {
				if (text(p, "Vid", "").equals(text(account, "Vid", ""))) {
					rows.add(p);
				}
			}
		}
		return rows;
	}

	private static JsonObject parcelRow(BackendServer s, JsonObject p) {
		JsonObject row = new JsonObject();
		for (String k : new String[] { "ID", "ExpNum", "Exp", "Ptime", "address", "Phone", "OrderTime" }) {
			row.addProperty(k, text(p, k, ""));
		}
		row.addProperty("DisTime", text(p, "Gtime", ""));
		row.addProperty("status", text(p, "status", "0"));
		row.addProperty("Leave_statu", text(p, "Leave_statu", "3"));
		String pic = text(p, "MoUrl", "");
		row.addProperty("MoUrl", pic.isEmpty() || pic.startsWith("http") ? pic : s.base() + pic);
		return row;
	}

	/** An order as the sent lists read it (the S* keys are the recipient's). */
	private static JsonObject orderRow(JsonObject order) {
		JsonObject row = new JsonObject();
		row.addProperty("ID", text(order, "ID", ""));
		row.addProperty("OrderNum", text(order, "OrderNum", ""));
		row.addProperty("ExpNum", text(order, "ExpNum", ""));
		row.addProperty("Exp", text(order, "Exp", ""));
		row.addProperty("expressId", text(order, "ExpId", ""));
		row.addProperty("Sname", text(order, "Rname", ""));
		row.addProperty("Smobile", text(order, "Rmobile", ""));
		row.addProperty("Saddress", text(order, "Raddress", ""));
		row.addProperty("TakingTime", text(order, "TakingTime", ""));
		return row;
	}

	/** The order (Type "1") or parcel named by Orderid. */
	private static JsonObject rated(BackendServer s, Req r) {
		return s.db.find("1".equals(r.get("Type")) ? "orders" : "parcels", "ID", r.get("Orderid"));
	}

	private static JsonObject rating(BackendServer s, Req r) {
		String type = "1".equals(r.get("Type")) ? "1" : "2";
		for (JsonObject rating : s.db.where("ratings", "Orderid", r.get("Orderid"))) {
			if (type.equals(text(rating, "Type", ""))) {
				return rating;
			}
		}
		return null;
	}

	private static JsonObject courier(BackendServer s, JsonObject item) {
		JsonObject c = s.db.find("couriers", "ID", text(item, "ExpId", ""));
		// The courier is matched by ExpId first, then by a Title equal to the item's Exp name.
		return c != null ? c : s.db.find("couriers", "Title", text(item, "Exp", ""));
	}

	/** One page of rows; an empty page answers code "0" 暂无数据, as the lists expect. */
	private static JsonObject page(Req r, List<JsonObject> rows) {
		List<JsonObject> page = r.page(rows);
		if (page.isEmpty()) {
			return BackendServer.fail("0", "暂无数据");
		}
		return BackendServer.ok("Row", array(page));
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows) {
		List<JsonObject> copy = new ArrayList<>(rows);
		java.util.Collections.reverse(copy);
		return copy;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
