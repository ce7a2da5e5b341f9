// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that answers the app's
// commands from seed data (stub/seed.json) and keeps users, sessions, orders and uploads in memory.
package com.telvavan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Routes: GET /api?m=cmd&k=v (also POST with a JSON body {"m":..,"params":{..}}, a form or a
 * multipart body), GET /alipay?m=create, /img/NAME.png placeholders, /upload/FILE for uploaded
 * pictures and /download/FILE.apk for the update file. Replies are {"resp","msg","params"}.
 */
public final class StubServer {

	/** Every command runs under this lock, so the in-memory state needs no other guard. */
	static final Object LOCK = new Object();
	static final String COOKIE = "tv_client";

	private static HttpServer sServer;
	private static String sBase;
	private static final Map<String, Function<Req, Object>> API = new HashMap<String, Function<Req, Object>>();
	private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, Upload> UPLOADS = new LinkedHashMap<String, Upload>();
	private static final Map<String, Client> CLIENTS = new HashMap<String, Client>();
	private static final SecureRandom RANDOM = new SecureRandom();

	private StubServer() {
	}

	/** Starts the server once per process; later calls do nothing. */
	public static synchronized void start() {
		if (sServer != null || sBase != null) {
			return;
		}
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		int port = Integer.getInteger("telvavan.port", 18765);
		Map<String, Object> seed = loadSeed();
		API.put("init", StubServer::init);
		Catalog.init(seed, API);
		Accounts.init(seed, API);
		Orders.init(seed, API);
		Shows.init(seed, API);
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "telvavan-stub");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			sServer = server;
		} catch (BindException e) {
			// Another copy (e.g. one started by the start command) already serves this port.
			System.err.println("telvavan stub: port " + port + " in use, using the server found there");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		sBase = "http://127.0.0.1:" + port;
	}

	public static String base() {
		return sBase != null ? sBase : "http://127.0.0.1:" + Integer.getInteger("telvavan.port", 18765);
	}

	/** Mails sent by the "vcode" command, oldest first. */
	public static List<Mail> outbox() {
		synchronized (LOCK) {
			return new ArrayList<Mail>(Accounts.OUTBOX);
		}
	}

	/** The code of the captcha picture drawn last by "checkcode" ("" before any). */
	public static String lastCheckcode() {
		synchronized (LOCK) {
			return Accounts.sLastCheckcode;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("telvavan stub server at " + base() + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	/** One mail in the outbox. */
	public static final class Mail {
		public final String to;
		public final String subject;
		public final String body;
		/** The verification code the mail carries. */
		public final String code;

		Mail(String to, String subject, String body, String code) {
			this.to = to;
			this.subject = subject;
			this.body = body;
			this.code = code;
		}

		@Override
		public String toString() {
			return "To: " + to + "\nSubject: " + subject + "\n\n" + body;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// common commands

	/**
	 * The update check compares the client's version code with the release the server offers
	 * (system property telvavan.stub.latestVersion, default 1) and the oldest one it still serves
	 * (telvavan.stub.minVersion, default 1): below the oldest the update is forced ("2"), below
	 * the latest it is offered ("1"), otherwise there is none ("0").
	 */
	private static Object init(Req r) {
		int client = r.i("client_version", 0);
		int latest = Integer.getInteger("telvavan.stub.latestVersion", 1);
		String need = client < Integer.getInteger("telvavan.stub.minVersion", 1) ? "2" : client < latest ? "1" : "0";
		String desc = "0".equals(need) ? "当前已是最新版本"
				: "发现新版本 " + latest + "\\n1. 晒车墙支持评论\\n2. 积分商城上新\\n3. 修复已知问题";
		return ok(m("update_info", m("need_update", need, "desc", desc,
				"update_url", base() + "/download/telvavan-" + latest + ".apk",
				"dfj_downloadUrl", base() + "/upload?m=get",
				"dfj_uploadUrl", base() + "/api?")));
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP

	private static void handle(HttpExchange ex) {
		try {
			Req r = Req.read(ex);
			Reply reply;
			try {
				reply = route(r);
			} catch (Fail f) {
				reply = Reply.json(m("resp", f.code, "msg", f.getMessage()));
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = Reply.json(m("resp", "1", "msg", "服务器繁忙，请稍后再试"));
			}
			if (r.newCookie) {
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.cookie + "; Path=/");
			}
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		} catch (Throwable t) {
			t.printStackTrace();
			ex.close();
		}
	}

	private static Reply route(Req r) {
		String path = r.path;
		if (path.equals("/api") || path.equals("/api/") || path.equals("/alipay") || path.equals("/alipay/")) {
			String m = r.p("m");
			Function<Req, Object> cmd = path.startsWith("/alipay") ? ("create".equals(m) ? Orders::alipayCreate : null)
					: API.get(m);
			if (cmd == null) {
				throw fail("未知的请求：" + m);
			}
			Object result;
			synchronized (LOCK) {
				result = cmd.apply(r);
			}
			return result instanceof Reply ? (Reply) result : Reply.json(result);
		}
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			return new Reply(200, "image/png", placeholder(path.substring(5, path.length() - 4)));
		}
		if (path.startsWith("/upload")) {
			String id = path.startsWith("/upload/") ? path.substring(8) : r.p("id");
			Upload u;
			synchronized (LOCK) {
				u = UPLOADS.get(id);
				if (u == null) {
					for (Map.Entry<String, Upload> e : UPLOADS.entrySet()) {
						if (e.getKey().startsWith(id + ".")) {
							u = e.getValue();
						}
					}
				}
			}
			return u == null ? Reply.notFound() : new Reply(200, u.contentType(), u.data);
		}
		if (path.startsWith("/download/") && path.endsWith(".apk")) {
			byte[] apk = new byte[128 * 1024];
			new Random(path.hashCode()).nextBytes(apk);
			System.arraycopy(new byte[] { 'P', 'K', 3, 4 }, 0, apk, 0, 4);
			return new Reply(200, "application/vnd.android.package-archive", apk);
		}
		return Reply.notFound();
	}

	/** A parsed request: query, form or JSON fields in one map, uploaded files, client cookie. */
	static final class Req {
		String method;
		String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, Upload> files = new HashMap<String, Upload>();
		String cookie;
		boolean newCookie;

		/** The field's value, trimmed, or "" when absent. */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		int i(String name, int def) {
			try {
				return Integer.parseInt(p(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** Per-cookie state (captcha, session) of the app's shared HTTP client. */
		Client client() {
			synchronized (LOCK) {
				Client c = CLIENTS.get(cookie);
				if (c == null) {
					c = new Client();
					CLIENTS.put(cookie, c);
				}
				return c;
			}
		}

		static Req read(HttpExchange ex) throws IOException {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			parseForm(ex.getRequestURI().getRawQuery(), r.params);
			List<String> cookies = ex.getRequestHeaders().get("Cookie");
			if (cookies != null) {
				for (String line : cookies) {
					for (String c : line.split(";")) {
						String[] kv = c.trim().split("=", 2);
						if (kv.length == 2 && kv[0].equals(COOKIE)) {
							r.cookie = kv[1];
						}
					}
				}
			}
			if (r.cookie == null) {
				r.cookie = token(8);
				r.newCookie = true;
			}
			if ("POST".equalsIgnoreCase(r.method)) {
				byte[] body = readAll(ex.getRequestBody());
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
				if (type.toLowerCase().startsWith("multipart/") && b.find()) {
					parseMultipart(body, b.group(1), r);
				} else {
					String text = new String(body, StandardCharsets.UTF_8).trim();
					if (text.startsWith("{")) {
						@SuppressWarnings("unchecked")
						Map<String, Object> json = (Map<String, Object>) Json.parse(text);
						if (json.get("m") != null) {
							r.params.put("m", String.valueOf(json.get("m")));
						}
						Object inner = json.get("params");
						if (inner instanceof Map) {
							for (Map.Entry<?, ?> e : ((Map<?, ?>) inner).entrySet()) {
								Object v = e.getValue();
								r.params.put(String.valueOf(e.getKey()),
										v instanceof String ? (String) v : Json.write(v));
							}
						}
					} else {
						parseForm(text, r.params);
					}
				}
			}
			return r;
		}
	}

	static final class Client {
		String checkcode = "";
		String session = "";
	}

	/** An uploaded file as received, kept in memory. */
	static final class Upload {
		final String fileName;
		final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}

		String ext() {
			int dot = fileName.lastIndexOf('.');
			String e = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
			return e.matches("png|jpg|jpeg|gif|webp|bmp") ? e : "jpg";
		}

		String contentType() {
			String e = ext();
			return "image/" + (e.equals("jpg") ? "jpeg" : e);
		}
	}

	/** Keeps a picture and returns the server path it is served under ("/upload/3.jpg"). */
	static String saveUpload(Upload u) {
		String name = (UPLOADS.size() + 1) + "." + u.ext();
		UPLOADS.put(name, u);
		return "/upload/" + name;
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(Object o) {
			return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(int status, String title, String body) {
			String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
					+ "</title><style>body{font-family:sans-serif;margin:12px;color:#333;line-height:1.6}"
					+ "img{max-width:100%}h3{margin:6px 0}.t{color:#999;font-size:12px}</style></head><body><h3>"
					+ title + "</h3>" + body + "</body></html>";
			return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}

		static Reply notFound() {
			return html(404, "页面不存在", "<p>您访问的内容不存在。</p>");
		}
	}

	/** An error reply: resp is the code ("-1" asks the user to log in again), msg the text. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static Fail fail(String msg) {
		return new Fail("1", msg);
	}

	static Map<String, Object> ok(Object params) {
		return ok(params, "成功");
	}

	static Map<String, Object> ok(Object params, String msg) {
		return m("resp", "0", "msg", msg, "params", params);
	}

	// ---------------------------------------------------------------------------------------------
	// helpers shared by the command files

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	/** A field as text: "" when absent, whole numbers without a decimal point. */
	static String s(Map<String, Object> o, String key) {
		Object v = o.get(key);
		if (v == null) {
			return "";
		}
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return String.valueOf(v);
	}

	static int i(Map<String, Object> o, String key) {
		Object v = o.get(key);
		return v instanceof Number ? ((Number) v).intValue() : v == null || s(o, key).isEmpty() ? 0 : Integer.parseInt(s(o, key));
	}

	static double d(Map<String, Object> o, String key) {
		Object v = o.get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(s(o, key));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Object o) {
		return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
	}

	/** Turns a server path from the seed data ("/img/p1.png") into an absolute URL. */
	static String url(String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : base() + path;
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	/** The time the given number of days before now (seed data gives ages in days). */
	static long ago(double days) {
		return System.currentTimeMillis() - (long) (days * 86400000L);
	}

	static String token(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/** A sorted copy. */
	static List<Map<String, Object>> sorted(List<Map<String, Object>> items, Comparator<Map<String, Object>> by) {
		List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>(items);
		Collections.sort(copy, by);
		return copy;
	}

	/**
	 * One page of a list as the app's parsers read it: "total" is the count of all matches (the
	 * screens stop paging when they hold that many), "list" the items of page "page" (from 1)
	 * with "pagesize" items a page.
	 */
	static <T> Map<String, Object> page(List<T> all, Req r, int defSize, Function<T, Object> item) {
		int page = Math.max(1, r.i("page", 1));
		int size = r.i("pagesize", defSize);
		if (size <= 0) {
			size = defSize;
		}
		List<Object> items = new ArrayList<Object>();
		for (int k = (page - 1) * size; k < Math.min(all.size(), page * size); k++) {
			items.add(item.apply(all.get(k)));
		}
		return m("total", all.size(), "page", page, "pagesize", size, "list", items);
	}

	/** A solid-colour PNG; the colour comes from the name and "_WxH" at its end sets the size. */
	static byte[] placeholder(String name) {
		return IMAGES.computeIfAbsent(name, n -> {
			int w = 480, h = 360;
			Matcher sz = Pattern.compile("_(\\d{1,4})x(\\d{1,4})$").matcher(n);
			if (sz.find()) {
				w = Math.max(1, Math.min(2000, Integer.parseInt(sz.group(1))));
				h = Math.max(1, Math.min(2000, Integer.parseInt(sz.group(2))));
			}
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((n.hashCode() & 0xffff) / 65536f, 0.35f, 0.85f));
			g.fillRect(0, 0, w, h);
			g.dispose();
			return png(img);
		});
	}

	static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> loadSeed() {
		try (InputStream in = StubServer.class.getResourceAsStream("/stub/seed.json")) {
			if (in == null) {
				throw new IllegalStateException("stub/seed.json is not on the classpath");
			}
			return (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty()) {
				into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			int next = indexOf(body, delim, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			int end = next >= 2 && body[next - 2] == '\r' ? next - 2 : next;
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, end));
			Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (file.find()) {
					r.files.put(name.group(1), new Upload(file.group(1), content));
				} else {
					r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Minimal JSON: objects become LinkedHashMaps, arrays Lists, numbers Long or Double. */
	static final class Json {
		private final String s;
		private int p;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.ws();
			if (j.p != j.s.length()) {
				throw new IllegalArgumentException("trailing text at " + j.p);
			}
			return v;
		}

		private void ws() {
			while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
				p++;
			}
		}

		private Object value() {
			ws();
			char c = s.charAt(p);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				p++;
				ws();
				if (s.charAt(p) == '}') {
					p++;
					return map;
				}
				while (true) {
					ws();
					String key = string();
					ws();
					expect(':');
					map.put(key, value());
					ws();
					if (s.charAt(p++) == '}') {
						return map;
					}
				}
			}
			if (c == '[') {
				List<Object> items = new ArrayList<Object>();
				p++;
				ws();
				if (s.charAt(p) == ']') {
					p++;
					return items;
				}
				while (true) {
					items.add(value());
					ws();
					if (s.charAt(p++) == ']') {
						return items;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			for (String lit : new String[] { "true", "false", "null" }) {
				if (s.startsWith(lit, p)) {
					p += lit.length();
					return lit.equals("null") ? null : Boolean.valueOf(lit);
				}
			}
			int start = p;
			while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) {
				p++;
			}
			String num = s.substring(start, p);
			if (num.isEmpty()) {
				throw new IllegalArgumentException("bad JSON at " + start);
			}
			return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
		}

		private void expect(char c) {
			if (s.charAt(p++) != c) {
				throw new IllegalArgumentException("expected " + c + " at " + (p - 1));
			}
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(p++);
				if (c == '"') {
					return sb.toString();
				}
				if (c == '\\') {
					char e = s.charAt(p++);
					switch (e) {
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
					default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
		}

		static String write(Object o) {
			StringBuilder sb = new StringBuilder();
			write(o, sb);
			return sb.toString();
		}

		private static void write(Object o, StringBuilder sb) {
			if (o == null) {
				sb.append("null");
			} else if (o instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					write(String.valueOf(e.getKey()), sb);
					sb.append(':');
					write(e.getValue(), sb);
				}
				sb.append('}');
			} else if (o instanceof List) {
				sb.append('[');
				for (int k = 0; k < ((List<?>) o).size(); k++) {
					if (k > 0) {
						sb.append(',');
					}
					write(((List<?>) o).get(k), sb);
				}
				sb.append(']');
			} else if (o instanceof Double) {
				double v = (Double) o;
				sb.append(v == Math.rint(v) && Math.abs(v) < 1e15 ? String.valueOf((long) v) : String.valueOf(v));
			} else if (o instanceof Number || o instanceof Boolean) {
				sb.append(o);
			} else {
				String str = String.valueOf(o);
				sb.append('"');
				for (int k = 0; k < str.length(); k++) {
					char c = str.charAt(k);
					switch (c) {
					case '"': sb.append("\\\""); break;
					case '\\': sb.append("\\\\"); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					case '\t': sb.append("\\t"); break;
					default:
						if (c < 0x20) {
							sb.append(String.format("\\u%04x", (int) c));
						} else {
							sb.append(c);
						}
					}
				}
				sb.append('"');
			}
		}
	}
}
