// Stand-in for the app's backend: orders and the pay server's order creation.
package com.telvavan.stub;

import static com.telvavan.stub.StubServer.ago;
import static com.telvavan.stub.StubServer.d;
import static com.telvavan.stub.StubServer.fail;
import static com.telvavan.stub.StubServer.i;
import static com.telvavan.stub.StubServer.list;
import static com.telvavan.stub.StubServer.m;
import static com.telvavan.stub.StubServer.ok;
import static com.telvavan.stub.StubServer.page;
import static com.telvavan.stub.StubServer.s;
import static com.telvavan.stub.StubServer.time;
import static com.telvavan.stub.StubServer.url;

import com.telvavan.stub.StubServer.Req;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * An order: status "0" waits for online payment (paytype "1"), "1" is booked (paid, pay at the
 * store, or paid with points), "2" consumed. otype: "1" product, "2" group buy, "3" points item.
 */
final class Orders {

	/** All orders, oldest first. */
	static final List<Map<String, Object>> ORDERS = new ArrayList<Map<String, Object>>();
	private static int sSeq;

	private Orders() {
	}

	static void init(Map<String, Object> seed, Map<String, Function<Req, Object>> api) {
		List<Map<String, Object>> seeded = StubServer.sorted(list(seed.get("orders")),
				(a, b) -> Double.compare(d(b, "ago"), d(a, "ago")));
		for (Map<String, Object> o : seeded) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Object id : (List<?>) o.get("products")) {
				items.add(Catalog.product(String.valueOf(id)));
			}
			Map<String, Object> order = create(s(o, "uid"), items, Catalog.store(s(o, "store_id")),
					new SimpleDateFormat("yyyy-MM-dd HH:00").format(new Date(ago(d(o, "booking_ago")))),
					s(o, "paytype"), s(o, "otype"), ago(d(o, "ago")));
			order.put("status", s(o, "status"));
		}
		api.put("add_order", Orders::addOrder);
		api.put("order_detail", Orders::orderDetail);
		api.put("order_list", r -> ok(page(of(Accounts.user(r), r.p("otype")), r, 10, Orders::json)));
		api.put("order_del", Orders::orderDel);
	}

	private static Map<String, Object> create(String uid, List<Map<String, Object>> products,
			Map<String, Object> store, String booking, String paytype, String otype, long when) {
		String num = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(when)) + String.format("%04d", ++sSeq % 10000);
		BigDecimal amount = BigDecimal.ZERO;
		List<Map<String, Object>> plist = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : products) {
			String price = "3".equals(otype) ? "0.00"
					: "2".equals(otype) && p.containsKey("group_price") ? s(p, "group_price") : s(p, "present_price");
			amount = amount.add(new BigDecimal(price));
			List<?> pics = (List<?>) p.get("pics");
			plist.add(m("product_id", s(p, "id"), "product_name", s(p, "product_name"), "price", price,
					"category_id", s(p, "category_id"), "pic1", url(s(p, "pic1")),
					"pic3_1", url(pics == null || pics.isEmpty() ? s(p, "pic2") : String.valueOf(pics.get(0)))));
		}
		String status = "3".equals(otype) || "2".equals(paytype) ? "1" : "0";
		Map<String, Object> order = m("id", String.valueOf(sSeq), "uid", uid, "ordernum", num,
				"store_id", s(store, "id"), "amount", amount.setScale(2).toPlainString(), "paytype", paytype,
				"otype", otype, "status", status, "booking_time", booking, "createtime", time(when),
				"qrcode", url("/img/qr_" + num + "_240x240.png"), "plist", plist);
		ORDERS.add(order);
		return order;
	}

	/** The order as TFOrder reads it, with the shop's name, address, phone and position. */
	static Map<String, Object> json(Map<String, Object> o) {
		Map<String, Object> st = Catalog.store(s(o, "store_id"));
		Map<String, Object> out = m("id", s(o, "id"), "ordernum", s(o, "ordernum"), "store_id", s(o, "store_id"),
				"store_name", s(st, "store_name"), "address", s(st, "address"), "phone", s(st, "phone"));
		Catalog.position(st, out);
		for (String k : new String[] { "amount", "paytype", "otype", "status", "booking_time", "createtime", "qrcode",
				"plist" }) {
			out.put(k, o.get(k));
		}
		return out;
	}

	static Map<String, Object> find(Map<String, Object> user, String ordernum) {
		for (Map<String, Object> o : ORDERS) {
			if (s(o, "ordernum").equals(ordernum) && s(o, "uid").equals(s(user, "id"))) {
				return o;
			}
		}
		throw fail("订单不存在");
	}

	/**
	 * The user's orders, newest first, of one kind: "nopay" (waiting for online payment),
	 * "booking" (booked, not yet used), "consume" (used); "all" or any other value gives all.
	 */
	static List<Map<String, Object>> of(Map<String, Object> user, String otype) {
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : ORDERS) {
			String status = s(o, "status");
			boolean match = "nopay".equals(otype) ? "0".equals(status) && "1".equals(s(o, "paytype"))
					: "booking".equals(otype) ? "1".equals(status) : "consume".equals(otype) ? "2".equals(status) : true;
			if (match && s(o, "uid").equals(s(user, "id"))) {
				hits.add(0, o);
			}
		}
		return hits;
	}

	// order_del: session_id, order_id (ids joined and ended by commas, "12,15,") -> count deleted
	private static Object orderDel(Req r) {
		Map<String, Object> user = Accounts.user(r);
		List<String> ids = Arrays.asList(r.p("order_id").split(","));
		int count = 0;
		for (Iterator<Map<String, Object>> it = ORDERS.iterator(); it.hasNext();) {
			Map<String, Object> o = it.next();
			if (ids.contains(s(o, "id")) && s(o, "uid").equals(s(user, "id"))) {
				it.remove();
				count++;
			}
		}
		return ok(m("count", count), "删除成功");
	}

	// add_order: session_id, product_id ("1" or "1,14"), store_id, booking_time, paytype (1 online,
	// 2 at the store), otype, client, ver -> id, ordernum, qrcode, amount
	private static Object addOrder(Req r) {
		Map<String, Object> user = Accounts.user(r);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (String id : r.p("product_id").split(",")) {
			if (!id.trim().isEmpty()) {
				Map<String, Object> p = Catalog.product(id.trim());
				if (p == null) {
					throw fail("商品不存在");
				}
				items.add(p);
			}
		}
		if (items.isEmpty()) {
			throw fail("请选择商品");
		}
		Map<String, Object> store = Catalog.store(r.p("store_id"));
		if (store == null) {
			throw fail("请选择门店");
		}
		if (r.p("booking_time").isEmpty()) {
			throw fail("请选择预约时间");
		}
		String otype = r.p("otype").isEmpty() ? "1" : r.p("otype");
		String paytype = r.p("paytype").isEmpty() ? "1" : r.p("paytype");
		if ("3".equals(otype)) {
			int points = 0;
			for (Map<String, Object> p : items) {
				if (i(p, "points") <= 0) {
					throw fail("该商品不能用积分兑换");
				}
				points += i(p, "points");
			}
			if (points > i(user, "points")) {
				throw fail("积分不足");
			}
			Map<String, Object> o = create(s(user, "id"), items, store, r.p("booking_time"), paytype, otype,
					System.currentTimeMillis());
			Accounts.changePoints(user, "积分兑换", "兑换" + s(items.get(0), "product_name") + "（订单" + s(o, "ordernum") + "）",
					points, false);
			return ok(m("id", s(o, "id"), "ordernum", s(o, "ordernum"), "qrcode", s(o, "qrcode"), "amount",
					s(o, "amount")), "兑换成功");
		}
		Map<String, Object> o = create(s(user, "id"), items, store, r.p("booking_time"), paytype, otype,
				System.currentTimeMillis());
		return ok(m("id", s(o, "id"), "ordernum", s(o, "ordernum"), "qrcode", s(o, "qrcode"), "amount", s(o, "amount")),
				"下单成功");
	}

	// order_detail: session_id, ordernum -> the order (see json)
	private static Object orderDetail(Req r) {
		return ok(json(find(Accounts.user(r), r.p("ordernum"))));
	}

	// alipay create (pay server): ordernum -> ordernum, subject, body, price
	static Object alipayCreate(Req r) {
		Map<String, Object> order = null;
		for (Map<String, Object> o : ORDERS) {
			if (s(o, "ordernum").equals(r.p("ordernum"))) {
				order = o;
			}
		}
		if (order == null) {
			throw fail("订单不存在");
		}
		if (!"0".equals(s(order, "status")) || !"1".equals(s(order, "paytype"))) {
			throw fail("该订单无需在线支付");
		}
		StringBuilder subject = new StringBuilder();
		for (Map<String, Object> p : list(order.get("plist"))) {
			subject.append(subject.length() == 0 ? "" : ",").append(s(p, "product_name"));
		}
		return ok(m("ordernum", s(order, "ordernum"), "subject", subject.toString(),
				"body", "车甲工坊订单" + s(order, "ordernum") + "商品付款", "price", s(order, "amount")));
	}
}
