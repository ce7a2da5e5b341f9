// Stand-in for the app's backend: the show wall (shows, likes, comments, uploads).
package com.telvavan.stub;

import static com.telvavan.stub.StubServer.ago;
import static com.telvavan.stub.StubServer.d;
import static com.telvavan.stub.StubServer.fail;
import static com.telvavan.stub.StubServer.i;
import static com.telvavan.stub.StubServer.list;
import static com.telvavan.stub.StubServer.m;
import static com.telvavan.stub.StubServer.now;
import static com.telvavan.stub.StubServer.ok;
import static com.telvavan.stub.StubServer.page;
import static com.telvavan.stub.StubServer.s;
import static com.telvavan.stub.StubServer.time;
import static com.telvavan.stub.StubServer.url;

import com.telvavan.stub.StubServer.Req;
import com.telvavan.stub.StubServer.Upload;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * A show: {id, uid, title, contents, product_id, store_id, pic_sm, pic_bg, pic_sm_width,
 * pic_sm_height, createtime, likes [{uid, createtime}], comments [{id, uid, message, createtime}]}.
 */
final class Shows {

	/** Newest first. */
	static final List<Map<String, Object>> SHOWS = new ArrayList<Map<String, Object>>();
	private static int sLastId;
	private static int sLastCommentId;

	private Shows() {
	}

	static void init(Map<String, Object> seed, Map<String, Function<Req, Object>> api) {
		for (Map<String, Object> sh : StubServer.sorted(list(seed.get("shows")),
				(a, b) -> Double.compare(d(a, "ago"), d(b, "ago")))) {
			sh.put("createtime", time(ago(d(sh, "ago"))));
			List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
			for (Object l : (List<?>) sh.get("likes")) {
				List<?> like = (List<?>) l;
				likes.add(m("uid", String.valueOf(like.get(0)), "createtime", time(ago(((Number) like.get(1)).doubleValue()))));
			}
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
			for (Object c : (List<?>) sh.get("comments")) {
				List<?> comment = (List<?>) c;
				comments.add(m("id", String.valueOf(++sLastCommentId), "uid", String.valueOf(comment.get(0)),
						"message", String.valueOf(comment.get(1)),
						"createtime", time(ago(((Number) comment.get(2)).doubleValue()))));
			}
			Collections.sort(likes, (a, b) -> s(a, "createtime").compareTo(s(b, "createtime")));
			Collections.sort(comments, (a, b) -> s(a, "createtime").compareTo(s(b, "createtime")));
			sh.put("likes", likes);
			sh.put("comments", comments);
			sLastId = Math.max(sLastId, i(sh, "id"));
			SHOWS.add(sh);
		}
		api.put("show_list", Shows::showList);
		api.put("show_like", Shows::showLike);
		api.put("show_comment_list", Shows::commentList);
		api.put("show_comment", Shows::comment);
		api.put("show_add", Shows::showAdd);
		api.put("my_show_like", r -> received(r, "likes", "1".equals(r.p("today")) ? 1 : 0));
		api.put("my_show_comment", r -> received(r, "comments", -1));
	}

	static Map<String, Object> show(String id) {
		Map<String, Object> sh = Catalog.find(SHOWS, id);
		if (sh == null) {
			throw fail("作品不存在");
		}
		return sh;
	}

	static Map<String, Object> liked(Map<String, Object> show, Map<String, Object> user) {
		for (Map<String, Object> l : list(show.get("likes"))) {
			if (user != null && s(l, "uid").equals(s(user, "id"))) {
				return l;
			}
		}
		return null;
	}

	/** A show as TFShowPic reads it; isfavo is 1 when the user has liked it. */
	static Map<String, Object> json(Map<String, Object> sh, Map<String, Object> user) {
		Map<String, Object> author = Accounts.USERS.get(s(sh, "uid"));
		Map<String, Object> product = Catalog.product(s(sh, "product_id"));
		Map<String, Object> store = Catalog.store(s(sh, "store_id"));
		return m("id", s(sh, "id"), "uid", s(sh, "uid"), "title", s(sh, "title"), "nickname", s(author, "nickname"),
				"headpic", url(s(author, "headpic")), "contents", s(sh, "contents"), "pic_sm", url(s(sh, "pic_sm")),
				"pic_bg", url(s(sh, "pic_bg")), "createtime", s(sh, "createtime"),
				"favos", String.valueOf(list(sh.get("likes")).size()), "isfavo", liked(sh, user) != null ? 1 : 0,
				"product_id", product == null ? "" : s(product, "id"),
				"product_name", product == null ? "" : s(product, "product_name"),
				"store_id", store == null ? "" : s(store, "id"), "store_name", store == null ? "" : s(store, "store_name"),
				"pic_sm_width", i(sh, "pic_sm_width"), "pic_sm_height", i(sh, "pic_sm_height"));
	}

	// show_list: types (all, or my for the user's own: session_id or the cookie's login), page,
	// pagesize -> total, list[show]
	private static Object showList(Req r) {
		List<Map<String, Object>> hits = SHOWS;
		Map<String, Object> user = Accounts.userOrNull(r);
		if ("my".equals(r.p("types"))) {
			user = Accounts.user(r);
			hits = Catalog.filter(SHOWS, "uid", s(user, "id"));
		}
		Map<String, Object> viewer = user;
		return ok(page(hits, r, 20, sh -> json(sh, viewer)));
	}

	// show_like: session_id, show_id, types (1 like, 0 take the like back) -> favos, isfavo
	private static Object showLike(Req r) {
		Map<String, Object> user = Accounts.user(r);
		Map<String, Object> sh = show(r.p("show_id"));
		Map<String, Object> like = liked(sh, user);
		boolean on = !"0".equals(r.p("types"));
		if (on && like == null) {
			list(sh.get("likes")).add(m("uid", s(user, "id"), "createtime", now()));
		} else if (!on && like != null) {
			list(sh.get("likes")).remove(like);
		}
		return ok(m("favos", String.valueOf(list(sh.get("likes")).size()), "isfavo", on ? 1 : 0), on ? "点赞成功" : "已取消");
	}

	static Map<String, Object> commentJson(Map<String, Object> c) {
		Map<String, Object> u = Accounts.USERS.get(s(c, "uid"));
		return m("id", s(c, "id"), "uid", s(c, "uid"), "nickname", s(u, "nickname"), "headpic", url(s(u, "headpic")),
				"message", s(c, "message"), "createtime", s(c, "createtime"));
	}

	// show_comment_list: show_id, page, pagesize -> total, list[id, uid, nickname, headpic,
	// message, createtime], newest first
	private static Object commentList(Req r) {
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>(list(show(r.p("show_id")).get("comments")));
		Collections.reverse(comments);
		return ok(page(comments, r, 10, Shows::commentJson));
	}

	// show_comment: show_id, message (the user comes from the cookie's login) -> the comment
	private static Object comment(Req r) {
		Map<String, Object> user = Accounts.user(r);
		Map<String, Object> sh = show(r.p("show_id"));
		if (r.p("message").isEmpty()) {
			throw fail("请输入评论内容");
		}
		Map<String, Object> c = m("id", String.valueOf(++sLastCommentId), "uid", s(user, "id"), "message",
				r.p("message"), "createtime", now());
		list(sh.get("comments")).add(c);
		return ok(commentJson(c), "评论成功");
	}

	// show_add (multipart): session_id, title, contents, product_id, store_id, file1 -> the show
	private static Object showAdd(Req r) {
		Map<String, Object> user = Accounts.user(r);
		Upload file = r.files.get("file1");
		if (file == null || file.data.length == 0) {
			throw fail("请选择要上传的图片");
		}
		String big = StubServer.saveUpload(file);
		String small = big;
		int w = 0, h = 0;
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(file.data));
			if (img != null) {
				w = img.getWidth();
				h = img.getHeight();
				if (w > 230) {
					h = Math.max(1, Math.round(h * 230f / w));
					w = 230;
					BufferedImage sm = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = sm.createGraphics();
					g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					g.drawImage(img, 0, 0, w, h, null);
					g.dispose();
					small = StubServer.saveUpload(new Upload("sm.png", StubServer.png(sm)));
				}
			}
		} catch (IOException e) {
			// Not a picture ImageIO reads: both sizes stay 0 and the app falls back to its own.
		}
		Map<String, Object> sh = m("id", String.valueOf(++sLastId), "uid", s(user, "id"), "title", r.p("title"),
				"contents", r.p("contents"), "product_id", r.p("product_id"), "store_id", r.p("store_id"),
				"pic_sm", small, "pic_bg", big, "pic_sm_width", w, "pic_sm_height", h, "createtime", now(),
				"likes", new ArrayList<Map<String, Object>>(), "comments", new ArrayList<Map<String, Object>>());
		SHOWS.add(0, sh);
		return ok(json(sh, user), "发布成功");
	}

	/**
	 * my_show_like: session_id, today (1 today's likes, 0 the earlier ones), page, pagesize;
	 * my_show_comment: session_id, page, pagesize. Both list what other users did to the user's
	 * shows, newest first: total, list[show_id, nickname, headpic (theirs), message, pic_sm (the
	 * show's), createtime].
	 */
	private static Object received(Req r, String kind, int today) {
		Map<String, Object> user = Accounts.user(r);
		String day = StubServer.now().substring(0, 10);
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> sh : SHOWS) {
			if (!s(sh, "uid").equals(s(user, "id"))) {
				continue;
			}
			for (Map<String, Object> e : list(sh.get(kind))) {
				boolean isToday = s(e, "createtime").startsWith(day);
				if (!s(e, "uid").equals(s(user, "id")) && (today < 0 || isToday == (today == 1))) {
					Map<String, Object> u = Accounts.USERS.get(s(e, "uid"));
					hits.add(m("show_id", s(sh, "id"), "nickname", s(u, "nickname"), "headpic", url(s(u, "headpic")),
							"message", "likes".equals(kind) ? "赞了你的作品《" + s(sh, "title") + "》" : s(e, "message"),
							"pic_sm", url(s(sh, "pic_sm")), "createtime", s(e, "createtime")));
				}
			}
		}
		Collections.sort(hits, (a, b) -> s(b, "createtime").compareTo(s(a, "createtime")));
		return ok(page(hits, r, 10, e -> e));
	}
}
