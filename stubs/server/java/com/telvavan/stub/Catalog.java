// Stand-in for the app's backend: the catalogue side (news, pages, regions, shops, products,
// intros, group buys and points items), read from the seed data and filtered, sorted and paged.
package com.telvavan.stub;

import static com.telvavan.stub.StubServer.d;
import static com.telvavan.stub.StubServer.fail;
import static com.telvavan.stub.StubServer.i;
import static com.telvavan.stub.StubServer.list;
import static com.telvavan.stub.StubServer.m;
import static com.telvavan.stub.StubServer.ok;
import static com.telvavan.stub.StubServer.page;
import static com.telvavan.stub.StubServer.s;
import static com.telvavan.stub.StubServer.time;
import static com.telvavan.stub.StubServer.ago;
import static com.telvavan.stub.StubServer.url;

import com.telvavan.stub.StubServer.Reply;
import com.telvavan.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Catalog {

	static List<Map<String, Object>> sNews;
	static Map<String, Object> sPages;
	static List<Map<String, Object>> sProvinces;
	static List<Map<String, Object>> sStores;
	static List<Map<String, Object>> sProducts;
	static List<Map<String, Object>> sGroups;
	static List<Map<String, Object>> sExchanges;
	static List<Map<String, Object>> sIntros;
	static List<Object> sStyles;
	/** Favourites, oldest first: {uid, product_id, createtime}. */
	static final List<Map<String, Object>> FAVOURITES = new ArrayList<Map<String, Object>>();

	private Catalog() {
	}

	@SuppressWarnings("unchecked")
	static void init(Map<String, Object> seed, Map<String, Function<Req, Object>> api) {
		sNews = StubServer.sorted(list(seed.get("news")), (a, b) -> Double.compare(d(a, "ago"), d(b, "ago")));
		for (Map<String, Object> n : sNews) {
			n.put("createtime", time(ago(d(n, "ago"))));
		}
		sPages = (Map<String, Object>) seed.get("pages");
		sProvinces = list(seed.get("provinces"));
		sStores = list(seed.get("stores"));
		sProducts = list(seed.get("products"));
		sGroups = list(seed.get("groups"));
		sExchanges = list(seed.get("exchanges"));
		sIntros = list(seed.get("intros"));
		sStyles = (List<Object>) seed.get("styles");
		for (Map<String, Object> p : sProducts) {
			p.put("createtime", time(ago(d(p, "ago"))));
		}

		api.put("news_list", Catalog::newsList);
		api.put("news_detail", Catalog::newsDetail);
		for (String name : new String[] { "about", "contact", "diy", "integral_intro" }) {
			api.put(name, r -> htmlPage(name));
		}
		api.put("province", r -> ok(m("list", sProvinces)));
		api.put("city", Catalog::cities);
		api.put("region", Catalog::regions);
		api.put("store_list", Catalog::storeList);
		api.put("store_detail", Catalog::storeDetail);
		api.put("style_list", r -> ok(sStyles));
		api.put("product_list", Catalog::productList);
		api.put("group_list", r -> ok(page(filter(sGroups, "category_id", r.p("category_id")), r, 10,
				p -> productJson(p, Accounts.userOrNull(r)))));
		api.put("exchange_list", r -> ok(page(sExchanges, r, 10, p -> productJson(p, Accounts.userOrNull(r)))));
		api.put("pro_intro_list", r -> ok(page(filter(sIntros, "types", r.p("types")), r, 10, n -> m("id", s(n, "id"),
				"title", s(n, "title"), "pic", url(s(n, "pic")), "summary", s(n, "summary")))));
		api.put("pro_intro_detail", Catalog::introDetail);
		api.put("favorite_add", Catalog::favoriteAdd);
		api.put("favorite_list", Catalog::favoriteList);
		api.put("favorite_del", Catalog::favoriteDel);
	}

	static Map<String, Object> find(List<Map<String, Object>> items, String id) {
		for (Map<String, Object> item : items) {
			if (s(item, "id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	/** A page command: seed "pages" holds [title, html body] for each. */
	private static Reply htmlPage(String name) {
		List<?> page = (List<?>) sPages.get(name);
		return Reply.html(200, String.valueOf(page.get(0)), String.valueOf(page.get(1)));
	}

	// news_list: page, pagesize -> total, list[id, title, pic, createtime], newest first
	private static Object newsList(Req r) {
		return ok(page(sNews, r, 10, n -> m("id", s(n, "id"), "title", s(n, "title"), "pic", url(s(n, "pic")),
				"createtime", s(n, "createtime"))));
	}

	// news_detail: news_id -> HTML page
	private static Object newsDetail(Req r) {
		Map<String, Object> n = find(sNews, r.p("news_id"));
		if (n == null) {
			return Reply.notFound();
		}
		return Reply.html(200, s(n, "title"), "<p class=\"t\">" + s(n, "createtime") + "</p><img src=\""
				+ url(s(n, "pic")) + "\"/>" + s(n, "contents"));
	}

	// city: province -> list[id, city_name, areacode]
	private static Object cities(Req r) {
		List<Object> out = new ArrayList<Object>();
		Map<String, Object> province = find(sProvinces, r.p("province"));
		for (Map<String, Object> c : province == null ? new ArrayList<Map<String, Object>>() : list(province.get("city_list"))) {
			out.add(m("id", s(c, "id"), "city_name", s(c, "city_name"), "areacode", s(c, "areacode")));
		}
		return ok(m("list", out));
	}

	// region: city -> list[id, region_name, areacode]
	private static Object regions(Req r) {
		for (Map<String, Object> p : sProvinces) {
			Map<String, Object> city = find(list(p.get("city_list")), r.p("city"));
			if (city != null) {
				return ok(m("list", city.get("region_list")));
			}
		}
		return ok(m("list", new ArrayList<Object>()));
	}

	/**
	 * Shop position: "lat" the latitude, "lng" the longitude.
	 */
	static Map<String, Object> position(Map<String, Object> store, Map<String, Object> into) {
		into.put("lat", d(store, "lat"));
		into.put("lng", d(store, "lng"));
		return into;
	}

	// store_list: province_id (empty for all), page, pagesize -> total, list[id, store_name, pic1,
	// address, phone, lat, lng]
	private static Object storeList(Req r) {
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> st : sStores) {
			if (r.p("province_id").isEmpty() || s(st, "province_id").equals(r.p("province_id"))) {
				hits.add(st);
			}
		}
		return ok(page(hits, r, 40, st -> position(st, m("id", s(st, "id"), "store_name", s(st, "store_name"),
				"pic1", url(s(st, "pic1")), "address", s(st, "address"), "phone", s(st, "phone")))));
	}

	// store_detail: store_id -> id, store_name, address, phone, intro, pic1, pic2_1..pic2_5, lat, lng
	private static Object storeDetail(Req r) {
		Map<String, Object> st = find(sStores, r.p("store_id"));
		if (st == null) {
			throw fail("门店不存在");
		}
		Map<String, Object> out = m("id", s(st, "id"), "store_name", s(st, "store_name"), "address", s(st, "address"),
				"phone", s(st, "phone"), "intro", s(st, "intro"), "pic1", url(s(st, "pic1")));
		List<?> pics = (List<?>) st.get("pics");
		for (int k = 0; k < pics.size() && k < 5; k++) {
			out.put("pic2_" + (k + 1), url(String.valueOf(pics.get(k))));
		}
		return ok(position(st, out));
	}

	static Map<String, Object> store(String id) {
		return find(sStores, id);
	}

	/** A product, group-buy item or points item by id (they share one id space). */
	static Map<String, Object> product(String id) {
		Map<String, Object> p = find(sProducts, id);
		if (p == null) {
			p = find(sGroups, id);
		}
		return p != null ? p : find(sExchanges, id);
	}

	static List<Map<String, Object>> filter(List<Map<String, Object>> items, String key, String value) {
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if (value.isEmpty() || s(item, key).equals(value)) {
				hits.add(item);
			}
		}
		return hits;
	}

	static boolean isFavourite(Map<String, Object> user, String productId) {
		return favourite(user, productId) != null;
	}

	static Map<String, Object> favourite(Map<String, Object> user, String productId) {
		for (Map<String, Object> f : FAVOURITES) {
			if (user != null && s(f, "uid").equals(s(user, "id")) && s(f, "product_id").equals(productId)) {
				return f;
			}
		}
		return null;
	}

	/** Seed count plus the favourites users added here. */
	static int favos(Map<String, Object> p) {
		int n = i(p, "favos");
		for (Map<String, Object> f : FAVOURITES) {
			n += s(f, "product_id").equals(s(p, "id")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * A product as TFArmor reads it: id, product_name, present_price, group_price, category_id,
	 * pic1 (small), pic2 (header), pic3_1..pic3_5 (detail), intro, favos, isfavo (1 when the user
	 * keeps it as a favourite), points (points it costs, 0 when it cannot be exchanged).
	 */
	static Map<String, Object> productJson(Map<String, Object> p, Map<String, Object> user) {
		Map<String, Object> out = m("id", s(p, "id"), "product_name", s(p, "product_name"),
				"present_price", s(p, "present_price"), "group_price", s(p, "group_price"),
				"category_id", s(p, "category_id"), "style", s(p, "style"), "pic1", url(s(p, "pic1")),
				"pic2", url(s(p, "pic2")));
		List<?> pics = (List<?>) p.get("pics");
		for (int k = 0; pics != null && k < pics.size() && k < 5; k++) {
			out.put("pic3_" + (k + 1), url(String.valueOf(pics.get(k))));
		}
		out.put("intro", s(p, "intro"));
		out.put("favos", String.valueOf(favos(p)));
		out.put("isfavo", isFavourite(user, s(p, "id")) ? 1 : 0);
		out.put("points", i(p, "points"));
		out.put("createtime", s(p, "createtime"));
		return out;
	}

	// product_list: category_id (1 armor, 2 accessories), sort (favo: most favourites first, new:
	// newest first, price: cheapest first), recommend=1 (recommended only), style, page, pagesize
	// -> total, list[product]
	private static Object productList(Req r) {
		List<Map<String, Object>> hits = filter(sProducts, "category_id", r.p("category_id"));
		if ("1".equals(r.p("recommend"))) {
			hits = filter(hits, "recommend", "1");
		}
		if (!r.p("style").isEmpty()) {
			hits = filter(hits, "style", r.p("style"));
		}
		String sort = r.p("sort");
		if ("favo".equals(sort)) {
			hits = StubServer.sorted(hits, (a, b) -> favos(b) - favos(a));
		} else if ("new".equals(sort)) {
			hits = StubServer.sorted(hits, (a, b) -> Double.compare(d(a, "ago"), d(b, "ago")));
		} else if ("price".equals(sort)) {
			hits = StubServer.sorted(hits, (a, b) -> Double.compare(d(a, "present_price"), d(b, "present_price")));
		}
		Map<String, Object> user = Accounts.userOrNull(r);
		return ok(page(hits, r, 24, p -> productJson(p, user)));
	}

	// pro_intro_detail: id -> HTML page
	private static Object introDetail(Req r) {
		Map<String, Object> n = find(sIntros, r.p("id"));
		if (n == null) {
			return Reply.notFound();
		}
		return Reply.html(200, s(n, "title"), "<img src=\"" + url(s(n, "pic")) + "\"/>" + s(n, "contents"));
	}

	// favorite_add: session_id, product_id -> favos (the new count)
	private static Object favoriteAdd(Req r) {
		Map<String, Object> user = Accounts.user(r);
		Map<String, Object> p = product(r.p("product_id"));
		if (p == null) {
			throw fail("商品不存在");
		}
		if (isFavourite(user, s(p, "id"))) {
			throw fail("您已收藏过该商品");
		}
		FAVOURITES.add(m("uid", s(user, "id"), "product_id", s(p, "id"), "createtime", StubServer.now()));
		return ok(m("favos", String.valueOf(favos(p))), "收藏成功");
	}

	// favorite_list: session_id, page, pagesize -> total, list[product_id, pic1, product_name,
	// present_price, category_id], newest first
	private static Object favoriteList(Req r) {
		Map<String, Object> user = Accounts.user(r);
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : FAVOURITES) {
			if (s(f, "uid").equals(s(user, "id"))) {
				mine.add(0, product(s(f, "product_id")));
			}
		}
		return ok(page(mine, r, 10, p -> m("product_id", s(p, "id"), "pic1", url(s(p, "pic1")), "product_name",
				s(p, "product_name"), "present_price", s(p, "present_price"), "category_id", s(p, "category_id"))));
	}

	// favorite_del: session_id, product_id (ids joined and ended by commas, "3,5,") -> count deleted
	private static Object favoriteDel(Req r) {
		Map<String, Object> user = Accounts.user(r);
		int count = 0;
		for (String id : r.p("product_id").split(",")) {
			Map<String, Object> f = favourite(user, id.trim());
			if (f != null) {
				FAVOURITES.remove(f);
				count++;
			}
		}
		return ok(m("count", count), "删除成功");
	}
}
