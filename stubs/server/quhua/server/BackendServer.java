/*
 * Stand-in for the app's portal backend (ConfigUrl: index.php?m=..&c=port&a=<action> and
 * api.php?op=smscode) and for Weibo's users/show API (/2/users/show.json), which cannot be had.
 * JDK only, state in memory, catalogue read from a small text file (stubs/server/catalog.txt).
 *
 * Run:   java stubs/server/quhua/server/BackendServer.java [port] [catalog]   (from the project root)
 * Tests: BackendServer s = BackendServer.start(0); ... s.port() ... s.stop();
 * The app reaches it with ConfigUrl.baseUrl = "http://127.0.0.1:PORT/index.php?",
 * baseUrl1 = "http://127.0.0.1:PORT/api.php?" and the Weibo host "http://127.0.0.1:PORT/".
 *
 * A plain socket server rather than com.sun.net.httpserver: the search sends its keywords
 * unencoded, so the request line may hold raw UTF-8 bytes, which HttpServer rejects (400).
 * No SMS gateway exists: each verification code is printed on stdout ("SMS to <mobile>: <code>").
 */
package quhua.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {
	public static final String DEFAULT_CATALOG = "stubs/server/catalog.txt";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	private static final String[] USER_KEYS = {"userid", "nickname", "mobile", "sex", "thumb", "qq_id", "weibo_id", "weixin_id"};
	private static final String[] THIRD_KEYS = {"qq_id", "weibo_id", "weixin_id"};

	static class Comic {
		String catid, title, category, author, description;
		int views;
		boolean finished;
		List<Chapter> chapters = new ArrayList<Chapter>();
		LocalDateTime updated = LocalDateTime.MIN;
	}

	static class Chapter {
		String id, title;
		Comic comic;
		LocalDateTime time;
		int views, pages;
	}

	static class Comment {
		String commentid, contentid, catid, userid, content, inputtime;
		Set<String> praisers = new LinkedHashSet<String>();
	}

	private final ServerSocket socket;
	private final ExecutorService workers;
	private final SecureRandom random = new SecureRandom();
	/**
	 * Catalogue dates are not stored. Each chapter is dated relative to this minute, so every
	 * start rebuilds the same ages: a chapter whose day field is 3 is dated three days before
	 * start.
	 */
	private final LocalDateTime startTime = LocalDateTime.now().withSecond(0).withNano(0);

	// catalogue
	private final Map<String, String> categories = new LinkedHashMap<String, String>();
	private final Map<String, Comic> comics = new LinkedHashMap<String, Comic>();
	private final Map<String, Chapter> chapters = new LinkedHashMap<String, Chapter>();
	private final List<String[]> banners = new ArrayList<String[]>();
	private final List<String[]> tuijian = new ArrayList<String[]>();
	private String adImage = "ad";
	private String[] version = {"1", "0", "quhua.apk"};
	private volatile String outage;

	// state
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private int nextUserid = 10001;
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private int nextCommentid = 1;
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final Map<String, String[]> weiboProfiles = new HashMap<String, String[]>();
	private final Map<String, byte[]> pngs = new HashMap<String, byte[]>();

	private BackendServer(int port, String catalog) throws IOException {
		readCatalog(catalog);
		socket = new ServerSocket();
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-worker");
			t.setDaemon(true);
			return t;
		});
		Thread acceptor = new Thread(this::acceptLoop, "backend-acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the catalogue of -Dquhua.catalog or the default. */
	public static BackendServer start(int port) throws IOException {
		return start(port, System.getProperty("quhua.catalog", DEFAULT_CATALOG));
	}

	public static BackendServer start(int port, String catalog) throws IOException {
		return new BackendServer(port, catalog);
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : System.getProperty("quhua.catalog", DEFAULT_CATALOG));
		System.out.println("listening on http://127.0.0.1:" + server.port() + "/");
		System.out.println("ConfigUrl.baseUrl = " + server.baseUrl());
		Thread.currentThread().join();
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** The value for ConfigUrl.baseUrl; ConfigUrl.baseUrl1 is the same with api.php. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/index.php?";
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		workers.shutdownNow();
	}

	// ---------------------------------------------------------------- accessors for tests

	/** The last code issued for a mobile and _page ("register" | "find_password"), or null. */
	public synchronized String smsCode(String mobile, String page) {
		return smsCodes.get(mobile + "|" + page);
	}

	/** A copy of the user record with that mobile (the 8 user keys plus "password"), or null. */
	public synchronized Map<String, String> user(String mobile) {
		Map<String, String> u = findUser("mobile", mobile);
		return u == null ? null : new LinkedHashMap<String, String>(u);
	}

	public synchronized Map<String, String> userById(String userid) {
		Map<String, String> u = users.get(userid);
		return u == null ? null : new LinkedHashMap<String, String>(u);
	}

	/** Stored feedback, oldest first: userid, email, content, inputtime. */
	public synchronized List<Map<String, String>> feedback() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : feedback) {
			list.add(new LinkedHashMap<String, String>(f));
		}
		return list;
	}

	/** Comic catids the user follows, in the order they were added. */
	public synchronized List<String> follows(String userid) {
		return new ArrayList<String>(set(follows, userid));
	}

	/** Chapter ids (contentid) the user has favourited, in the order they were added. */
	public synchronized List<String> favourites(String userid) {
		return new ArrayList<String>(set(favourites, userid));
	}

	/** Comments on a chapter, oldest first: commentid, userid, catid, content, inputtime, praise. */
	public synchronized List<Map<String, String>> comments(String contentid) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Comment c : comments) {
			if (c.contentid.equals(contentid)) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("commentid", c.commentid);
				m.put("userid", c.userid);
				m.put("catid", c.catid);
				m.put("content", c.content);
				m.put("inputtime", c.inputtime);
				m.put("praise", String.valueOf(c.praisers.size()));
				list.add(m);
			}
		}
		return list;
	}

	/** The profile /2/users/show.json gives for uid (gender "m" | "f"). */
	public synchronized void setWeiboProfile(String uid, String name, String gender) {
		weiboProfiles.put(uid, new String[] {name, gender});
	}

	/** The version "version" answers (version_id, is_update "0" optional | other forced); tests vary it. */
	public synchronized void setVersion(String versionId, String isUpdate) {
		version = new String[] {versionId, isUpdate, version[2]};
	}

	/**
	 * Tests: while set, every app request gets this status line instead of its answer: "200 OK" with success "0"
	 * (the server refused it) or another status with no body (a failed request); null answers again.
	 */
	public void setOutage(String status) {
		outage = status;
	}

	// ---------------------------------------------------------------- catalogue

	private void readCatalog(String path) throws IOException {
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			switch (f[0]) {
			case "category":
				categories.put(f[1], f[2]);
				break;
			case "comic":
				Comic c = new Comic();
				c.catid = f[1];
				c.title = f[2];
				c.category = f[3];
				c.author = f[4];
				c.views = Integer.parseInt(f[5]);
				c.finished = "1".equals(f[6]);
				c.description = f[7];
				comics.put(c.catid, c);
				break;
			case "chapter":
				Chapter ch = new Chapter();
				ch.id = f[1];
				ch.comic = comics.get(f[2]);
				ch.title = f[3];
				ch.time = startTime.minusDays(Integer.parseInt(f[4]));
				ch.views = Integer.parseInt(f[5]);
				ch.pages = Integer.parseInt(f[6]);
				ch.comic.chapters.add(ch);
				if (ch.time.isAfter(ch.comic.updated)) {
					ch.comic.updated = ch.time;
				}
				chapters.put(ch.id, ch);
				break;
			case "banner":
				banners.add(f);
				break;
			case "tuijian":
				tuijian.add(f);
				break;
			case "ad":
				adImage = f[1];
				break;
			case "version":
				version = new String[] {f[1], f[2], f[3]};
				break;
			default:
				throw new IOException("unknown record in " + path + ": " + line);
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				workers.execute(() -> serve(s));
			} catch (IOException e) {
				// closed by stop()
			} catch (java.util.concurrent.RejectedExecutionException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			// Each connection serves exactly one request and the reply always sends Connection:
			// close, unlike the HTTP/1.1 default of keeping the connection open. The 30 s read
			// timeout frees a worker that is held by a silent client.
			c.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(c.getInputStream());
			String head = readHead(in);
			if (head == null) {
				return;
			}
			String[] lines = head.split("\r\n");
			String line = lines[0];
			int a = line.indexOf(' ');
			int b = line.lastIndexOf(' ');
			if (a < 0) {
				return;
			}
			// the target may hold spaces when the client sent it unencoded
			String target = b > a && line.substring(b + 1).startsWith("HTTP/") ? line.substring(a + 1, b) : line.substring(a + 1);
			Map<String, String> headers = new HashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				int k = lines[i].indexOf(':');
				if (k > 0) {
					headers.put(lines[i].substring(0, k).trim().toLowerCase(), lines[i].substring(k + 1).trim());
				}
			}
			byte[] body = readBody(in, headers);
			String host = headers.containsKey("host") ? headers.get("host") : "127.0.0.1:" + port();
			Object[] reply = route(target, body, "http://" + host + "/");
			byte[] data = (byte[]) reply[2];
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: " + reply[1] + "\r\nContent-Length: " + data.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(data);
			out.flush();
		} catch (IOException e) {
			// client went away
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int state = 0;
		int c;
		while ((c = in.read()) >= 0) {
			buf.write(c);
			// state counts how much of the CR LF CR LF that ends the head has matched so far: 1
			// after CR, 2 after CR LF, 3 after CR LF CR. A stray CR restarts the count at 1. Bare
			// LF line endings, which HTTP lets a server accept, never reach 4, so such a client
			// waits until the timeout.
			state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1 : (c == '\r' ? 1 : 0);
			if (state == 4) {
				return new String(buf.toByteArray(), 0, buf.size() - 4, StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			while (true) {
				String size = readLine(in).trim();
				int semi = size.indexOf(';');
				int n = Integer.parseInt(semi >= 0 ? size.substring(0, semi) : size, 16);
				if (n == 0) {
					// Only the one line after the zero-size chunk is read, so trailer fields,
					// which HTTP allows there, are not supported.
					readLine(in);
					break;
				}
				buf.write(in.readNBytes(n));
				readLine(in);
			}
		} else if (headers.containsKey("content-length")) {
			buf.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
		}
		return buf.toByteArray();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** Returns {status line, content type, body}. */
	private Object[] route(String target, byte[] body, String root) {
		// The request method is never examined: GET, POST and HEAD all get the same answer, and a
		// HEAD reply still carries a body, unlike HTTP.
		if (target.startsWith("http://")) {
			int slash = target.indexOf('/', 7);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> p = new HashMap<String, String>();
		if (q >= 0) {
			parseParams(target.substring(q + 1), p);
		}
		// The body is parsed as form fields whatever its Content-Type. Because it is parsed after
		// the query, a body field replaces a query field of the same name.
		parseParams(new String(body, StandardCharsets.ISO_8859_1), p);
		// The outage covers only the two app paths; images, the download and the Weibo path still
		// answer normally.
		if (outage != null && (path.equals("/index.php") || path.equals("/api.php"))) {
			byte[] fail = outage.startsWith("200") ? json(fail("0")).getBytes(StandardCharsets.UTF_8) : new byte[0];
			return new Object[] {outage, "application/json; charset=UTF-8", fail};
		}
		if (path.equals("/index.php") || path.equals("/api.php")) {
			String action = path.equals("/api.php") ? "api_" + p.get("op") : p.get("a");
			Object result;
			synchronized (this) {
				result = action(action == null ? "" : action, p, root);
			}
			return new Object[] {"200 OK", "application/json; charset=UTF-8", json(result).getBytes(StandardCharsets.UTF_8)};
		}
		// Unlike the Weibo API, no access_token is asked for, and any uid gets a profile from
		// weiboUser.
		if (path.equals("/2/users/show.json")) {
			String uid = p.get("uid");
			if (uid == null || uid.isEmpty()) {
				return new Object[] {"400 Bad Request", "application/json; charset=UTF-8",
						json(obj("error", "uid missing", "error_code", 10016)).getBytes(StandardCharsets.UTF_8)};
			}
			return new Object[] {"200 OK", "application/json; charset=UTF-8", json(weiboUser(uid, root)).getBytes(StandardCharsets.UTF_8)};
		}
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			return new Object[] {"200 OK", "image/png", png(path.substring(5, path.length() - 4))};
		}
		// The download is a short text line, not an installable package, even though it is served
		// with the package content type.
		if (path.equals("/download/" + version[2])) {
			return new Object[] {"200 OK", "application/vnd.android.package-archive",
					("placeholder package, version " + version[0] + "\n").getBytes(StandardCharsets.UTF_8)};
		}
		return new Object[] {"404 Not Found", "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8)};
	}

	/** Splits a query or form body; keys and values may be %-encoded or raw UTF-8 bytes (read as ISO-8859-1). */
	static void parseParams(String s, Map<String, String> into) {
		if (s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
				i += 2;
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- actions

	@SuppressWarnings("unchecked")
	private Object action(String a, Map<String, String> p, String root) {
		String userid = p.containsKey("userid") ? p.get("userid") : "";
		Map<String, String> user = users.get(userid);
		switch (a) {
		// ------------------------------------------------ home
		case "index_banner": {
			List<Object> data = new ArrayList<Object>();
			for (int i = 0; i < banners.size(); i++) {
				String[] b = banners.get(i);
				data.add(obj("catid", b[1], "contentid", b[2], "tag", Integer.parseInt(b[3]), "url", b[4], "thumb", img(root, "banner" + (i + 1))));
			}
			return ok(data);
		}
		case "index_tuijian": {
			List<Object> data = new ArrayList<Object>();
			for (int i = 0; i < tuijian.size(); i++) {
				String[] t = tuijian.get(i);
				data.add(obj("catid", t[1], "contentid", t[2], "listorder", String.valueOf(i + 1), "tag", Integer.parseInt(t[3]),
						"thumb", img(root, "tuijian" + (i + 1)), "title", t[4], "url", t[5]));
			}
			return ok(data);
		}
		case "start_ad":
			return ok(list(obj("thumb", img(root, adImage))));
		case "version":
			return ok(obj("version_id", version[0], "is_update", version[1], "url", root + "download/" + version[2]));
		case "category_list": {
			List<Object> data = new ArrayList<Object>();
			for (Map.Entry<String, String> e : categories.entrySet()) {
				data.add(obj("catid", e.getKey(), "catname", e.getValue(), "thumb", img(root, "cat" + e.getKey())));
			}
			return ok(data);
		}
		// ------------------------------------------------ comic lists
		case "index_update":
			return ok(items(page(latest(), p), root, userid, "author", "catid", "catname", "parent_catname", "thumb"));
		case "index_manhua":
			return ok(items(page(new ArrayList<Comic>(comics.values()), p), root, userid, "author", "catid", "catname", "parent_catname", "thumb"));
		case "index_update_more":
			return ok(items(page(latest(), p), root, userid,
					"author", "catname", "thumb", "parent_catname", "is_favorite", "updatetime", "catid", "sum"));
		case "hot_list": {
			List<Comic> hot = new ArrayList<Comic>(comics.values());
			hot.sort(Comparator.comparingInt((Comic c) -> c.views).reversed());
			List<Object> data = items(page(hot, p), root, userid,
					"author", "catname", "thumb", "parent_catname", "is_favorite", "updatetime", "catid", "sum");
			for (Object o : data) {
				// an empty update time makes the hot tab show the read count
				((Map<String, Object>) o).put("updatetime", "");
			}
			return ok(data);
		}
		case "index_manhua_more":
			return ok(items(page(new ArrayList<Comic>(comics.values()), p), root, userid,
					"author", "catname", "image", "parent_catname", "is_favorite", "updatetime", "catid"));
		case "end_list": {
			List<Comic> ended = new ArrayList<Comic>();
			for (Comic c : latest()) {
				if (c.finished) {
					ended.add(c);
				}
			}
			return ok(items(page(ended, p), root, userid, "author", "catname", "thumb", "title", "is_favorite", "catid", "parent_catname"));
		}
		case "manhua_list": {
			List<Comic> inCat = new ArrayList<Comic>();
			for (Comic c : latest()) {
				if (c.category.equals(p.get("catid"))) {
					inCat.add(c);
				}
			}
			return ok(items(page(inCat, p), root, userid,
					"author", "catname", "thumb", "parent_catname", "is_favorite", "updatetime", "catid"));
		}
		case "category_search": {
			String k = p.containsKey("keywords") ? p.get("keywords").trim().toLowerCase() : "";
			List<Comic> found = new ArrayList<Comic>();
			for (Comic c : comics.values()) {
				if (!k.isEmpty() && (c.title.toLowerCase().contains(k) || c.author.toLowerCase().contains(k))) {
					found.add(c);
				}
			}
			return ok(items(page(found, p), root, userid, "author", "catname", "thumb", "parent_catname", "is_favorite", "catid"));
		}
		case "week_list": {
			LocalDate day = LocalDate.now().minusDays(parseInt(p.get("dates"), 0));
			List<Comic> onDay = new ArrayList<Comic>();
			for (Comic c : latest()) {
				if (c.updated.toLocalDate().equals(day)) {
					onDay.add(c);
				}
			}
			int size = Math.max(1, parseInt(p.get("pageSize"), 10));
			List<Object> data = items(page(onDay, p), root, userid, "catid", "image", "parent_catname", "title", "sum", "week", "catname");
			for (Object o : data) {
				// the week tab shows the author in the title slot
				Map<String, Object> m = (Map<String, Object>) o;
				m.put("title", comics.get(m.get("catid")).author);
			}
			Map<String, Object> r = ok(data);
			r.put("PageCount", String.valueOf((onDay.size() + size - 1) / size));
			return r;
		}
		// ------------------------------------------------ detail / reader
		case "manhua_detail": {
			Comic c = comics.get(p.get("catid"));
			if (c == null) {
				return fail("0");
			}
			return ok(obj("catid", c.catid, "catname", c.title, "description", c.description, "image", img(root, "cover" + c.catid),
					"is_favorite", set(follows, userid).contains(c.catid) ? 1 : 0, "views", String.valueOf(c.views)));
		}
		case "zhuanti_list": {
			Comic c = comics.get(p.get("catid"));
			if (c == null) {
				return fail("0");
			}
			List<Object> data = new ArrayList<Object>();
			for (Chapter ch : c.chapters) {
				data.add(obj("catid", c.catid, "id", ch.id, "title", ch.title, "inputtime", ch.time.format(DAY),
						"views", String.valueOf(ch.views), "thumb", img(root, "page" + ch.id + "_1")));
			}
			return ok(data);
		}
		case "content_detail":
		case "content_page_prev":
		case "content_page_next": {
			Chapter ch = chapters.get(p.get("id"));
			if (ch == null || (p.containsKey("catid") && !ch.comic.catid.equals(p.get("catid")))) {
				return fail("0");
			}
			List<Chapter> list = ch.comic.chapters;
			int i = list.indexOf(ch) + (a.equals("content_page_prev") ? -1 : a.equals("content_page_next") ? 1 : 0);
			if (i < 0 || i >= list.size()) {
				return fail("0");
			}
			ch = list.get(i);
			ch.views++;
			ch.comic.views++;
			List<Object> pages = new ArrayList<Object>();
			for (int n = 1; n <= ch.pages; n++) {
				pages.add(img(root, "page" + ch.id + "_" + n));
			}
			int sum = 0;
			for (Comment cm : comments) {
				if (cm.contentid.equals(ch.id)) {
					sum++;
				}
			}
			Map<String, Object> r = ok(obj("id", ch.id, "catid", ch.comic.catid, "title", ch.title, "content", pages,
					"comment_sum", String.valueOf(sum), "is_favorite", set(favourites, userid).contains(ch.id) ? 1 : 0));
			r.put("is_prev", i > 0 ? "1" : "0");
			r.put("is_next", i < list.size() - 1 ? "1" : "0");
			return r;
		}
		// ------------------------------------------------ follow / favourite
		case "favorite_category": {
			String catid = p.get("catid");
			if (user == null || !comics.containsKey(catid)) {
				return fail("0");
			}
			if ("add_favorite_category".equals(p.get("_page"))) {
				set(follows, userid).add(catid);
			} else if ("cancel_favorite_category".equals(p.get("_page"))) {
				set(follows, userid).remove(catid);
			} else {
				return fail("0");
			}
			return fail("1");
		}
		case "favorite": {
			Chapter ch = chapters.get(p.get("contentid"));
			if (user == null || ch == null) {
				return fail("0");
			}
			if ("add_favorite".equals(p.get("_page"))) {
				set(favourites, userid).add(ch.id);
			} else if ("cancel_favorite".equals(p.get("_page"))) {
				set(favourites, userid).remove(ch.id);
			} else {
				return fail("0");
			}
			return fail("1");
		}
		case "favorite_category_list": {
			if (user == null) {
				return fail("0");
			}
			List<Comic> list = new ArrayList<Comic>();
			for (String catid : set(follows, userid)) {
				list.add(0, comics.get(catid));
			}
			return ok(items(page(list, p), root, userid, "author", "catid", "catname", "is_favorite", "thumb", "title", "parent_catname"));
		}
		case "favorite_list": {
			if (user == null) {
				return fail("0");
			}
			List<Chapter> list = new ArrayList<Chapter>();
			for (String id : set(favourites, userid)) {
				list.add(0, chapters.get(id));
			}
			List<Object> data = new ArrayList<Object>();
			for (Chapter ch : page(list, p)) {
				data.add(obj("catid", ch.comic.catid, "catname", ch.comic.title, "is_favorite", 1, "thumb", img(root, "cover" + ch.comic.catid),
						"title", ch.title, "parent_catname", categoryName(ch.comic), "contentid", ch.id));
			}
			return ok(data);
		}
		// ------------------------------------------------ comments
		case "comment_add": {
			String content = p.containsKey("content") ? p.get("content").trim() : "";
			if (user == null || !chapters.containsKey(p.get("contentid")) || content.isEmpty()) {
				return fail("0");
			}
			Comment c = new Comment();
			c.commentid = String.valueOf(nextCommentid++);
			c.contentid = p.get("contentid");
			c.catid = chapters.get(c.contentid).comic.catid;
			c.userid = userid;
			c.content = content;
			c.inputtime = LocalDateTime.now().format(MINUTE);
			comments.add(c);
			return ok(obj("content", c.content, "inputtime", c.inputtime, "thumb", user.get("thumb"), "nickname", user.get("nickname")));
		}
		case "comment_list":
		case "comment_hot_list": {
			List<Comment> list = new ArrayList<Comment>();
			for (Comment c : comments) {
				if (c.contentid.equals(p.get("contentid"))) {
					list.add(0, c);
				}
			}
			if (a.equals("comment_hot_list")) {
				list.sort(Comparator.comparingInt((Comment c) -> c.praisers.size()).reversed());
			}
			List<Object> data = new ArrayList<Object>();
			for (Comment c : page(list, p)) {
				Map<String, String> u = users.get(c.userid);
				data.add(obj("commentid", c.commentid, "content", c.content, "inputtime", c.inputtime, "thumb", u.get("thumb"),
						"nickname", u.get("nickname"), "is_praise", c.praisers.contains(userid) ? 1 : 0));
			}
			return ok(data);
		}
		case "comment_praise": {
			for (Comment c : comments) {
				if (c.commentid.equals(p.get("commentid"))) {
					return fail(user != null && c.praisers.add(userid) ? "1" : "0");
				}
			}
			return fail("0");
		}
		case "feedback": {
			String content = p.containsKey("content") ? p.get("content").trim() : "";
			if (content.isEmpty()) {
				return fail("0");
			}
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("userid", userid);
			f.put("email", p.containsKey("email") ? p.get("email") : "");
			f.put("content", content);
			f.put("inputtime", LocalDateTime.now().format(MINUTE));
			feedback.add(f);
			return fail("1");
		}
		// ------------------------------------------------ accounts
		case "api_smscode": {
			String mobile = p.containsKey("mobile") ? p.get("mobile") : "";
			String page = p.get("_page");
			boolean registered = findUser("mobile", mobile) != null;
			if (mobile.isEmpty() || !("register".equals(page) || "find_password".equals(page))) {
				return fail("0");
			}
			if ("register".equals(page) && registered) {
				return fail("2");
			}
			if ("find_password".equals(page) && !registered) {
				return fail("3");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(mobile + "|" + page, code);
			System.out.println("SMS to " + mobile + ": " + code);
			return fail("1");
		}
		case "register": {
			String mobile = p.containsKey("mobile") ? p.get("mobile") : "";
			if (findUser("mobile", mobile) != null) {
				return fail("2");
			}
			if (mobile.isEmpty() || !codeMatches(mobile, "register", p) || empty(p, "password")) {
				return fail("0");
			}
			Map<String, String> u = newUser();
			u.put("mobile", mobile);
			u.put("password", p.get("password"));
			return ok(userJson(u));
		}
		case "login": {
			Map<String, String> u = findUser("mobile", p.get("mobile"));
			if (u == null || empty(p, "password") || !p.get("password").equals(u.get("password"))) {
				return fail("0");
			}
			return ok(userJson(u));
		}
		case "find_password": {
			Map<String, String> u = findUser("mobile", p.get("mobile"));
			if (u == null) {
				return fail("3");
			}
			if (!codeMatches(u.get("mobile"), "find_password", p) || empty(p, "password")) {
				return fail("0");
			}
			u.put("password", p.get("password"));
			return fail("1");
		}
		case "modify_nickname":
		case "modify":
		case "sso_modify": {
			String nickname = p.containsKey("nickname") ? p.get("nickname").trim() : "";
			if (user == null || nickname.isEmpty()) {
				return fail("0");
			}
			Map<String, String> other = findUser("nickname", nickname);
			if (other != null && other != user) {
				return fail("-1");
			}
			if (!a.equals("modify_nickname") && p.containsKey("sex")) {
				if (!"0".equals(p.get("sex")) && !"1".equals(p.get("sex"))) {
					return fail("0");
				}
				user.put("sex", p.get("sex"));
			}
			if (a.equals("sso_modify") && p.containsKey("thumb")) {
				user.put("thumb", p.get("thumb"));
			}
			user.put("nickname", nickname);
			return ok(userJson(user));
		}
		case "modify_sex":
			if (user == null || !("0".equals(p.get("sex")) || "1".equals(p.get("sex")))) {
				return fail("0");
			}
			user.put("sex", p.get("sex"));
			return ok(userJson(user));
		case "modify_password":
			if (user == null || empty(p, "new_password") || !user.get("password").equals(p.get("old_password"))) {
				return fail("0");
			}
			user.put("password", p.get("new_password"));
			return ok(userJson(user));
		case "sso_login": {
			String key = thirdKey(p);
			if (key == null) {
				return fail("0");
			}
			Map<String, String> u = findUser(key, p.get(key));
			if (u == null) {
				u = newUser();
				u.put(key, p.get(key));
			}
			// an account whose profile was never completed gets only its userid: "complete your profile"
			return ok(u.get("nickname").isEmpty() ? obj("userid", u.get("userid")) : userJson(u));
		}
		case "sso_bangding": {
			String key = thirdKey(p);
			if (user == null || key == null) {
				return fail("0");
			}
			Map<String, String> other = findUser(key, p.get(key));
			if (other != null && other != user) {
				return fail("0");
			}
			user.put(key, p.get(key));
			return ok(userJson(user));
		}
		case "sso_jiebang": {
			String key = thirdKey(p);
			if (user == null || key == null || !user.get(key).equals(p.get(key))) {
				return fail("0");
			}
			user.put(key, "");
			return ok(userJson(user));
		}
		case "bangding_moblie": {
			String mobile = p.containsKey("mobile") ? p.get("mobile") : "";
			if (findUser("mobile", mobile) != null) {
				return fail("2");
			}
			if (user == null || mobile.isEmpty() || !codeMatches(mobile, "register", p) || empty(p, "password")) {
				return fail("0");
			}
			user.put("mobile", mobile);
			user.put("password", p.get("password"));
			return ok(userJson(user));
		}
		default:
			return fail("0");
		}
	}

	// ---------------------------------------------------------------- helpers

	private List<Comic> latest() {
		List<Comic> list = new ArrayList<Comic>(comics.values());
		list.sort(Comparator.comparing((Comic c) -> c.updated).reversed());
		return list;
	}

	/** One comic as a list item with only the given keys. */
	private List<Object> items(List<Comic> list, String root, String userid, String... keys) {
		List<Object> data = new ArrayList<Object>();
		for (Comic c : list) {
			Chapter last = c.chapters.isEmpty() ? null : c.chapters.get(c.chapters.size() - 1);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String k : keys) {
				switch (k) {
				case "catid": m.put(k, c.catid); break;
				case "catname": m.put(k, c.title); break;
				case "parent_catname": m.put(k, categoryName(c)); break;
				case "author": m.put(k, c.author); break;
				case "thumb":
				case "image": m.put(k, img(root, "cover" + c.catid)); break;
				case "is_favorite": m.put(k, set(follows, userid).contains(c.catid) ? 1 : 0); break;
				case "updatetime": m.put(k, c.updated.format(DAY)); break;
				case "sum": m.put(k, String.valueOf(c.views)); break;
				case "title": m.put(k, last == null ? "" : last.title); break;
				case "week": m.put(k, WEEK[c.updated.getDayOfWeek().getValue() - 1]); break;
				default: throw new IllegalArgumentException(k);
				}
			}
			data.add(m);
		}
		return data;
	}

	private String categoryName(Comic c) {
		return categories.containsKey(c.category) ? categories.get(c.category) : "";
	}

	/** 1-based page of pageSize items; without page and pageSize the whole list. */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		if (!p.containsKey("page") && !p.containsKey("pageSize")) {
			return all;
		}
		int page = Math.max(1, parseInt(p.get("page"), 1));
		int size = Math.max(1, parseInt(p.get("pageSize"), 10));
		long from = (long) (page - 1) * size;
		if (from >= all.size()) {
			return Collections.emptyList();
		}
		return all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static Set<String> set(Map<String, Set<String>> map, String userid) {
		Set<String> s = map.get(userid);
		if (s == null) {
			s = new LinkedHashSet<String>();
			map.put(userid, s);
		}
		return s;
	}

	private static boolean empty(Map<String, String> p, String key) {
		return !p.containsKey(key) || p.get(key).isEmpty();
	}

	private boolean codeMatches(String mobile, String page, Map<String, String> p) {
		String code = smsCodes.get(mobile + "|" + page);
		return code != null && code.equals(p.get("mobile_verify"));
	}

	private static String thirdKey(Map<String, String> p) {
		for (String k : THIRD_KEYS) {
			if (!empty(p, k)) {
				return k;
			}
		}
		return null;
	}

	private Map<String, String> findUser(String key, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (Map<String, String> u : users.values()) {
			if (value.equals(u.get(key))) {
				return u;
			}
		}
		return null;
	}

	private Map<String, String> newUser() {
		Map<String, String> u = new LinkedHashMap<String, String>();
		for (String k : USER_KEYS) {
			u.put(k, "");
		}
		u.put("userid", String.valueOf(nextUserid++));
		u.put("password", "");
		users.put(u.get("userid"), u);
		return u;
	}

	private static Map<String, Object> userJson(Map<String, String> u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : USER_KEYS) {
			m.put(k, u.get(k));
		}
		return m;
	}

	private Map<String, Object> weiboUser(String uid, String root) {
		String[] profile;
		synchronized (this) {
			profile = weiboProfiles.get(uid);
		}
		if (profile == null) {
			// A uid with no profile set gets one made up. For uid "1234567" the name ends in
			// "4567", and the last character '7' has an odd code, so the gender is "f". A uid of
			// four characters or fewer is used whole.
			String digits = uid.length() > 4 ? uid.substring(uid.length() - 4) : uid;
			profile = new String[] {"微博用户" + digits, (uid.charAt(uid.length() - 1) % 2 == 0) ? "m" : "f"};
		}
		return obj("name", profile[0], "gender", profile[1], "avatar_large", img(root, "weibo_" + uid.replaceAll("[^0-9A-Za-z_]", "")));
	}

	private static String img(String root, String name) {
		return root + "img/" + name + ".png";
	}

	private static Map<String, Object> ok(Object data) {
		return obj("success", "1", "data", data);
	}

	private static Map<String, Object> fail(String success) {
		return obj("success", success);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		Collections.addAll(l, items);
		return l;
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		json(o, sb);
		return sb.toString();
	}

	private static void json(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				json(String.valueOf(e.getKey()), sb);
				sb.append(':');
				json(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<?>) o) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				json(item, sb);
			}
			sb.append(']');
		} else {
			String s = o.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	// ---------------------------------------------------------------- placeholder images

	/** A plain solid PNG whose colour follows from the name; size by kind (reader pages are tall). */
	private synchronized byte[] png(String name) {
		byte[] cached = pngs.get(name);
		if (cached != null) {
			return cached;
		}
		// Every image is a solid-colour placeholder rather than artwork. Each channel is 80 plus 7
		// bits of the name's hash, so it lies between 80 and 207. The same name always gets the
		// same cached bytes.
		int w = 32, h = 32;
		if (name.startsWith("page")) {
			w = 60; h = 90;
		} else if (name.startsWith("cover")) {
			w = 45; h = 60;
		} else if (name.startsWith("banner")) {
			w = 96; h = 40;
		} else if (name.startsWith("ad")) {
			w = 54; h = 96;
		}
		int hash = name.hashCode();
		int r = 80 + (hash & 0x7f), g = 80 + ((hash >> 7) & 0x7f), b = 80 + ((hash >> 14) & 0x7f);
		// Each scanline is a filter byte 0 followed by w RGB triples, as bit depth 8 and colour
		// type 2 in IHDR require. For example, a 60x90 page holds 90 × 181 = 16290 bytes before
		// deflating.
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0; y < h; y++) {
			int o = y * (1 + 3 * w);
			raw[o] = 0;
			for (int x = 0; x < w; x++) {
				raw[o + 1 + 3 * x] = (byte) r;
				raw[o + 2 + 3 * x] = (byte) g;
				raw[o + 3 + 3 * x] = (byte) b;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
		chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		byte[] png = out.toByteArray();
		pngs.put(name, png);
		return png;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		writeInt(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
