// Stand-in for the app's backend: users, sessions, captcha and mailed codes, points.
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

import com.telvavan.stub.StubServer.Client;
import com.telvavan.stub.StubServer.Fail;
import com.telvavan.stub.StubServer.Mail;
import com.telvavan.stub.StubServer.Reply;
import com.telvavan.stub.StubServer.Req;
import com.telvavan.stub.StubServer.Upload;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

final class Accounts {

	static final List<Mail> OUTBOX = new ArrayList<Mail>();
	static String sLastCheckcode = "";
	/** id -> user {id, mobile, pwd, email, nickname, headpic, points}. */
	static final Map<String, Map<String, Object>> USERS = new LinkedHashMap<String, Map<String, Object>>();
	/** session_id -> user id. */
	static final Map<String, String> SESSIONS = new HashMap<String, String>();
	/** Points changes, oldest first: {uid, types, message, points, adds, createtime}. */
	static final List<Map<String, Object>> POINT_LOG = new ArrayList<Map<String, Object>>();
	/** Lower-case email -> {code, time} of the last code mailed by "vcode". */
	private static final Map<String, Map<String, Object>> VCODES = new HashMap<String, Map<String, Object>>();
	private static final String CODE_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final Random RANDOM = new Random();

	private Accounts() {
	}

	static void init(Map<String, Object> seed, Map<String, Function<Req, Object>> api) {
		for (Map<String, Object> u : list(seed.get("users"))) {
			USERS.put(s(u, "id"), u);
		}
		List<Map<String, Object>> log = StubServer.sorted(list(seed.get("point_log")),
				(a, b) -> Double.compare(d(b, "ago"), d(a, "ago")));
		for (Map<String, Object> e : log) {
			POINT_LOG.add(m("uid", s(e, "uid"), "types", s(e, "types"), "message", s(e, "message"),
					"points", i(e, "points"), "adds", s(e, "adds"), "createtime", time(ago(d(e, "ago")))));
		}
		api.put("checkcode", Accounts::checkcode);
		api.put("reg", Accounts::register);
		api.put("login", Accounts::login);
		api.put("vcode", Accounts::vcode);
		api.put("findpwd", Accounts::findPwd);
		api.put("user_info", Accounts::userInfo);
		api.put("update_nickname", Accounts::updateNickname);
		api.put("update_headpic", Accounts::updateHeadpic);
		api.put("point_log", Accounts::pointLog);
	}

	/**
	 * The user of the request: the "session_id" field when the request has one, otherwise the
	 * session the client's cookie logged in last. No valid session answers resp "-1".
	 */
	static Map<String, Object> user(Req r) {
		String sid = r.has("session_id") ? r.p("session_id") : r.client().session;
		String uid = SESSIONS.get(sid);
		if (uid == null) {
			throw new Fail("-1", sid.isEmpty() || "-1".equals(sid) ? "请先登录" : "登录已失效，请重新登录");
		}
		return USERS.get(uid);
	}

	static Map<String, Object> userOrNull(Req r) {
		try {
			return user(r);
		} catch (Fail f) {
			return null;
		}
	}

	static String openSession(Req r, Map<String, Object> user) {
		String sid = StubServer.token(16);
		SESSIONS.put(sid, s(user, "id"));
		r.client().session = sid;
		return sid;
	}

	/** The user as TFUserInfo reads it. */
	static Map<String, Object> userJson(Map<String, Object> u) {
		return m("id", s(u, "id"), "nickname", s(u, "nickname"), "mobile", s(u, "mobile"), "email", s(u, "email"),
				"points", i(u, "points"), "headpic", url(s(u, "headpic")));
	}

	/** Adds (adds "1") or takes (adds "0") points and logs the change. */
	static void changePoints(Map<String, Object> u, String types, String message, int points, boolean add) {
		u.put("points", i(u, "points") + (add ? points : -points));
		POINT_LOG.add(m("uid", s(u, "id"), "types", types, "message", message, "points", points,
				"adds", add ? "1" : "0", "createtime", now()));
	}

	static Map<String, Object> byField(String key, String value) {
		for (Map<String, Object> u : USERS.values()) {
			if (!value.isEmpty() && s(u, key).equalsIgnoreCase(value)) {
				return u;
			}
		}
		return null;
	}

	// checkcode: -> PNG picture of a 4-character code, kept for this client's cookie
	private static Object checkcode(Req r) {
		StringBuilder code = new StringBuilder();
		for (int k = 0; k < 4; k++) {
			code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
		}
		r.client().checkcode = code.toString();
		sLastCheckcode = code.toString();
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(242, 242, 236));
		g.fillRect(0, 0, 100, 40);
		for (int k = 0; k < 6; k++) {
			g.setColor(new Color(150 + RANDOM.nextInt(90), 150 + RANDOM.nextInt(90), 150 + RANDOM.nextInt(90)));
			g.drawLine(RANDOM.nextInt(100), RANDOM.nextInt(40), RANDOM.nextInt(100), RANDOM.nextInt(40));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int k = 0; k < 4; k++) {
			double angle = (RANDOM.nextDouble() - 0.5) * 0.6;
			int x = 8 + k * 22, y = 30;
			g.setColor(new Color(RANDOM.nextInt(110), RANDOM.nextInt(110), RANDOM.nextInt(110)));
			g.rotate(angle, x + 8, y - 10);
			g.drawString(String.valueOf(code.charAt(k)), x, y);
			g.rotate(-angle, x + 8, y - 10);
		}
		g.dispose();
		return new Reply(200, "image/png", StubServer.png(img));
	}

	// reg: mobile, pwd, email, checkcode (the code "checkcode" drew for this cookie), client
	// -> the new user
	private static Object register(Req r) {
		String mobile = r.p("mobile"), pwd = r.p("pwd"), email = r.p("email");
		if (mobile.isEmpty() || pwd.isEmpty() || email.isEmpty() || r.p("checkcode").isEmpty()) {
			throw fail("请填写完整的注册信息");
		}
		Client client = r.client();
		if (client.checkcode.isEmpty() || !client.checkcode.equalsIgnoreCase(r.p("checkcode"))) {
			throw fail("验证码错误");
		}
		if (!mobile.matches("1\\d{10}")) {
			throw fail("请输入正确的手机号");
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw fail("请输入正确的邮箱地址");
		}
		if (pwd.length() < 6) {
			throw fail("密码长度至少6位");
		}
		if (byField("mobile", mobile) != null) {
			throw fail("该手机号已注册");
		}
		if (byField("email", email) != null) {
			throw fail("该邮箱已被使用");
		}
		client.checkcode = "";
		int id = 0;
		for (String uid : USERS.keySet()) {
			id = Math.max(id, Integer.parseInt(uid));
		}
		Map<String, Object> u = m("id", String.valueOf(id + 1), "mobile", mobile, "pwd", pwd, "email", email,
				"nickname", "用户" + mobile.substring(7), "points", 0, "headpic", "");
		USERS.put(s(u, "id"), u);
		changePoints(u, "注册赠送", "新用户注册赠送积分", 100, true);
		return ok(userJson(u), "注册成功");
	}

	// login: mobile (or email), pwd, client -> session_id beside params, params the user
	private static Object login(Req r) {
		Map<String, Object> u = byField("mobile", r.p("mobile"));
		if (u == null) {
			u = byField("email", r.p("mobile"));
		}
		if (u == null) {
			throw fail("该账号尚未注册");
		}
		if (!s(u, "pwd").equals(r.p("pwd"))) {
			throw fail("密码错误");
		}
		return m("resp", "0", "msg", "登录成功", "session_id", openSession(r, u), "params", userJson(u));
	}

	// vcode: email -> mails a 6-digit code to that address (see StubServer.outbox())
	private static Object vcode(Req r) {
		Map<String, Object> u = byField("email", r.p("email"));
		if (u == null) {
			throw fail("该邮箱尚未注册");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		VCODES.put(r.p("email").toLowerCase(), m("code", code, "time", System.currentTimeMillis()));
		OUTBOX.add(new Mail(s(u, "email"), "【车甲工坊】找回密码验证码", "您好，" + s(u, "nickname")
				+ "：\n\n您正在找回车甲工坊账号的密码，验证码为 " + code + "，30分钟内有效。\n如非本人操作，请忽略本邮件。", code));
		return ok(m(), "验证码已发送到您的邮箱");
	}

	// findpwd: email, vcode (from the mail), pwd -> sets the password
	private static Object findPwd(Req r) {
		Map<String, Object> u = byField("email", r.p("email"));
		if (u == null) {
			throw fail("该邮箱尚未注册");
		}
		Map<String, Object> sent = VCODES.get(r.p("email").toLowerCase());
		if (sent == null || !s(sent, "code").equals(r.p("vcode"))
				|| System.currentTimeMillis() - ((Number) sent.get("time")).longValue() > 30 * 60000L) {
			throw fail("验证码错误或已过期");
		}
		if (r.p("pwd").length() < 6) {
			throw fail("密码长度至少6位");
		}
		u.put("pwd", r.p("pwd"));
		VCODES.remove(r.p("email").toLowerCase());
		return ok(m(), "密码修改成功");
	}

	// user_info: session_id -> the user plus order_count_nopay, order_count_booking,
	// order_count_consume
	private static Object userInfo(Req r) {
		Map<String, Object> u = user(r);
		Map<String, Object> out = userJson(u);
		for (String otype : new String[] { "nopay", "booking", "consume" }) {
			out.put("order_count_" + otype, String.valueOf(Orders.of(u, otype).size()));
		}
		return ok(out);
	}

	// update_nickname: session_id, nickname, types -> the user
	private static Object updateNickname(Req r) {
		Map<String, Object> u = user(r);
		if (r.p("nickname").isEmpty()) {
			throw fail("昵称不能为空");
		}
		u.put("nickname", r.p("nickname"));
		return ok(userJson(u), "修改成功");
	}

	// update_headpic (multipart): session_id, file1 -> headpic (its URL)
	private static Object updateHeadpic(Req r) {
		Map<String, Object> u = user(r);
		Upload file = r.files.get("file1");
		if (file == null || file.data.length == 0) {
			throw fail("请选择头像图片");
		}
		u.put("headpic", StubServer.saveUpload(file));
		return ok(m("headpic", url(s(u, "headpic"))), "头像修改成功");
	}

	// point_log: session_id, page, pagesize -> total, list[types, message, points, adds (1 gain,
	// 0 spend), createtime], newest first
	private static Object pointLog(Req r) {
		Map<String, Object> u = user(r);
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : POINT_LOG) {
			if (s(e, "uid").equals(s(u, "id"))) {
				mine.add(0, e);
			}
		}
		return ok(page(mine, r, 10, e -> m("types", s(e, "types"), "message", s(e, "message"), "points",
				i(e, "points"), "adds", s(e, "adds"), "createtime", s(e, "createtime"))));
	}
}
