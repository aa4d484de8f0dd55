// Stand-in for the app's API server: the g/m/a actions of ThreadManager/UriManager, kept in memory;
// on the same port also the photo upload host (qiniu Conf.UP_HOST, reached as the JVM's http proxy),
// the photo domain (/<hash>, /<hash>/small.jpg|middle.jpg|big.jpg), the update apk and, under WeiboApi.PATH,
// Weibo's user API (WeiboApi).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
	private static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
	private static final Pattern IMAGE = Pattern.compile("/([0-9a-f]{40})(/(small|middle|big)\\.jpg)?/?");
	private static final Pattern CATE_PIC = Pattern.compile("/cate/(\\d+)\\.jpg");
	private static final Pattern APK = Pattern.compile("/apk/pose-(.+)\\.apk");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	/** Value of Message2.reply_uid for a comment that replies to nobody (AppData.REPLY_NONE). */
	public static final String REPLY_NONE = "0";
	/** Actions whose data is a list: their errors carry [] too. */
	private static final Set<String> LIST_ACTIONS = new HashSet<String>(Arrays.asList("Feed/getMyFollowedFeed",
			"Photo/userPhoto", "Photo/goodList", "Photo/randPhoto", "Photo/photoobject", "Photo/objecttag",
			"Collect/getMyCollect", "Comment/add", "Comment/info", "Follow/getMyFollowed", "Follow/getMyFans",
			"User/recommend", "User/hot", "User/search", "Recommend/getPoseList", "Search/tag",
			"Search/recommend", "Message/data"));
	private static final int PAGE_SIZE = 20;

	static class User { String id, name = "", headPic = "", thirdType, thirdId; int vip; }
	static class Photo { long id, time; String uid, picUrl, hash, content; List<String> tags = new ArrayList<String>();
		Set<String> likers = new LinkedHashSet<String>(); }
	static class Fav { long cid, pid; String uid; }
	static class Comment { long id, pid, time; String from, owner, content, replyUid, replyUname, replyHeadPic; }
	static class Fail extends RuntimeException { Fail(String msg) { super(msg); } }

	private final HttpServer http;
	private final ExecutorService pool;
	/** Weibo's user API: its accounts are registered here. */
	public final WeiboApi weibo = new WeiboApi();
	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private final JsonArray cates;
	private long seq;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<Long, Photo> photos = new LinkedHashMap<Long, Photo>();
	private final List<Fav> favs = new ArrayList<Fav>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<String[]> follows = new ArrayList<String[]>(); // {follower, followed}, oldest first
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> crashes = new ArrayList<Map<String, String>>();
	private final Map<String, Object> control = new LinkedHashMap<String, Object>();
	private int latestCode;
	private String latestName, latestLog;
	private boolean latestForce;

	private StubServer(int port) throws IOException {
		InputStreamReader in = new InputStreamReader(StubServer.class.getResourceAsStream("cates.json"), UTF8);
		cates = gson.fromJson(in, JsonArray.class);
		in.close();
		setSwitch("secret_mirror", true);
		setSwitch("recommend_apps", true);
		setSwitch("wenjuan", false);
		setSwitch("ad_welcome", false);
		setSwitch("ad_banner", false);
		setSwitch("ad_banner_begin", 0);
		setSwitch("ad_banner_end", 0);
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public int getPort() { return http.getAddress().getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Registers a newer build that Other/Update offers to clients whose ve_code is lower. */
	public synchronized void setLatestVersion(int code, String name, boolean force, String log) {
		latestCode = code;
		latestName = name;
		latestForce = force;
		latestLog = log;
	}

	/** Sets one of Other/Update's control switches (UpdateInfo.control, YunSwitch field names). */
	public synchronized void setSwitch(String name, Object value) { control.put(name, value); }

	public synchronized List<Map<String, String>> feedbacks() { return new ArrayList<Map<String, String>>(feedbacks); }

	public synchronized List<Map<String, String>> crashes() { return new ArrayList<Map<String, String>>(crashes); }

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.getPort());
		Thread.currentThread().join();
	}

	// ---- HTTP

	public void handle(HttpExchange ex) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = "127.0.0.1:" + getPort();
			Object[] response = respond(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), type == null ? "" : type,
					buf.toByteArray(), host);
			byte[] out = (byte[]) response[2];
			ex.getResponseHeaders().set("Content-Type", (String) response[1]);
			ex.sendResponseHeaders((Integer) response[0], out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} finally {
			ex.close();
		}
	}

	/** Returns {status, content type, body}. */
	private synchronized Object[] respond(String path, String query, String type, byte[] body, String host) throws IOException {
		if (type.startsWith("multipart/form-data")) return upload(body, type);
		Map<String, String> q = new LinkedHashMap<String, String>();
		form(query, q, false);
		if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF8), q, true);
		if (path.startsWith(WeiboApi.PATH + "/")) return weibo.respond(path, q);
		if (q.containsKey("m") && q.containsKey("a"))
			return new Object[] {200, "application/json; charset=utf-8", gson.toJson(api(q, host)).getBytes(UTF8)};
		Matcher m = IMAGE.matcher(path);
		if (m.matches() && images.containsKey(m.group(1))) return new Object[] {200, "image/jpeg", images.get(m.group(1))};
		m = CATE_PIC.matcher(path);
		if (m.matches()) return new Object[] {200, "image/jpeg", picture(Integer.parseInt(m.group(1)))};
		m = APK.matcher(path);
		if (m.matches() && m.group(1).equals(latestName))
			return new Object[] {200, "application/vnd.android.package-archive", apk()};
		return new Object[] {404, "text/plain", "not found".getBytes(UTF8)};
	}

	private static void form(String s, Map<String, String> q, boolean override) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			if (override || !q.containsKey(k)) q.put(k, v);
		}
	}

	/** The qiniu form upload: fields token (from Photo/getToken) and file; answers the stored bytes' hash. */
	private Object[] upload(byte[] body, String type) {
		Map<String, String> fields = new HashMap<String, String>();
		Matcher boundaryMatcher = BOUNDARY.matcher(type);
		if (boundaryMatcher.find()) {
			for (String part : new String(body, LATIN1).split(Pattern.quote("--" + boundaryMatcher.group(1)))) {
				int headerEnd = part.indexOf("\r\n\r\n");
				Matcher nameMatcher = PART_NAME.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
				if (!nameMatcher.find()) continue;
				String v = part.substring(headerEnd + 4);
				fields.put(nameMatcher.group(1), v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v);
			}
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		int status = 200;
		// Qiniu's own upload host accepts a token by checking its signature and deadline. This
		// stub accepts only tokens that Photo/getToken issued while this server runs, which it
		// keeps for good. It answers 401 to any other token, and also when the token field is
		// missing, since no null key is ever stored.
		if (!tokens.containsKey(fields.get("token"))) {
			status = 401;
			r.put("error", "invalid upload token");
		} else if (fields.get("file") == null) {
			status = 400;
			r.put("error", "file is missing");
		} else {
			byte[] bytes = fields.get("file").getBytes(LATIN1);
			// Qiniu answers its own etag as the hash, in URL-safe Base64 and not hex. This stub
			// answers the 40-digit lowercase hex SHA-1 of the bytes as both hash and key. That is
			// the form the IMAGE pattern serves back from the photo domain, and the form
			// Photo/upload looks for after the last slash of pic_url.
			String hash = sha1(bytes);
			images.put(hash, bytes);
			r.put("hash", hash);
			r.put("key", hash);
		}
		return new Object[] {status, "application/json", gson.toJson(r).getBytes(UTF8)};
	}

	// ---- API

	private Map<String, Object> api(Map<String, String> q, String host) {
		String act = q.get("m") + "/" + q.get("a");
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		try {
			Object data = action(act, q, host);
			r.put("error", 0);
			r.put("msg", "");
			r.put("data", data);
		} catch (Fail f) {
			r.put("error", 1);
			r.put("msg", f.getMessage());
			r.put("data", LIST_ACTIONS.contains(act) ? new ArrayList<Object>() : null);
		}
		return r;
	}

	private Object action(String act, Map<String, String> q, String host) {
		String uid = str(q, "uid"), viewer = str(q, "myuid").isEmpty() ? uid : str(q, "myuid");
		List<Object> out = new ArrayList<Object>();
		if (act.equals("User/login")) {
			String type = need(q, "third_type"), id = need(q, "third_id");
			User u = null;
			for (User x : users.values()) if (type.equals(x.thirdType) && id.equals(x.thirdId)) u = x;
			int isnew = u == null ? 1 : 0;
			if (u == null) {
				u = new User();
				u.id = String.valueOf(++seq);
				u.thirdType = type;
				u.thirdId = id;
				users.put(u.id, u);
			}
			if (!str(q, "name").isEmpty()) u.name = q.get("name");
			if (!str(q, "head_pic").isEmpty()) u.headPic = q.get("head_pic");
			Map<String, Object> m = user(u, uid);
			m.put("isnew", isnew);
			return m;
		} else if (act.equals("User/info")) {
			return user(user(uid), viewer);
		} else if (act.equals("User/search")) {
			String k = need(q, "keyword").trim().toLowerCase();
			for (User u : users.values()) if (u.name != null && u.name.toLowerCase().contains(k)) out.add(user(u, uid));
			return out;
		} else if (act.equals("User/hot") || act.equals("User/recommend")) {
			boolean rec = act.endsWith("recommend");
			List<User> l = new ArrayList<User>();
			for (User u : users.values()) if (!u.id.equals(uid) && !(rec && following(uid, u.id))) l.add(u);
			Collections.sort(l, new Comparator<User>() {
				public int compare(User a, User b) {
					int c = fans(b.id).size() - fans(a.id).size();
					return c != 0 ? c : photosOf(b.id).size() - photosOf(a.id).size();
				}
			});
			for (User u : rec ? slice(l, 0, 10) : slice(l, (int) (num(q.get("page"), 1) - 1) * PAGE_SIZE, PAGE_SIZE)) {
				Map<String, Object> m = user(u, uid);
				if (rec) m.put("checked", true);
				out.add(m);
			}
			return out;
		} else if (act.equals("Photo/getToken")) {
			user(uid);
			String token = UUID.randomUUID().toString();
			tokens.put(token, uid);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("token", token);
			return m;
		} else if (act.equals("Photo/upload")) {
			user(uid);
			Photo p = new Photo();
			p.id = ++seq;
			p.time = System.currentTimeMillis() / 1000;
			p.uid = uid;
			p.picUrl = need(q, "pic_url");
			String last = p.picUrl.substring(p.picUrl.lastIndexOf('/') + 1);
			if (images.containsKey(last)) p.hash = last;
			p.content = str(q, "pic_content");
			for (String t : str(q, "tids").split(",")) if (!t.trim().isEmpty() && !p.tags.contains(t.trim())) p.tags.add(t.trim());
			photos.put(p.id, p);
			return p.id;
		} else if (act.equals("Photo/info")) {
			return photo(photo(q.get("pid")), viewer, host);
		} else if (act.equals("Photo/delete")) {
			Photo p = photo(q.get("pid"));
			if (!p.uid.equals(uid)) throw new Fail("not your photo");
			photos.remove(p.id);
			return null;
		} else if (act.equals("Photo/optGood")) {
			user(uid);
			Photo p = photo(q.get("pid"));
			if ("1".equals(q.get("opt"))) p.likers.add(uid);
			else if ("2".equals(q.get("opt"))) p.likers.remove(uid);
			else throw new Fail("unknown opt");
			return null;
		} else if (act.equals("Photo/goodList")) {
			for (String id : photo(q.get("pid")).likers) out.add(user(users.get(id), uid));
			return out;
		} else if (act.equals("Photo/randPhoto")) {
			List<Photo> l = new ArrayList<Photo>(photos.values());
			Collections.shuffle(l);
			return photos(slice(l, 0, (int) num(q.get("length"), 12)), uid, host);
		} else if (act.equals("Photo/userPhoto")) {
			return photos(cursor(photosOf(uid), PHOTO_ID, q, "pid"), viewer, host);
		} else if (act.equals("Photo/photoobject")) {
			for (JsonElement e : cates) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", e.getAsJsonObject().get("id").getAsInt());
				m.put("name", e.getAsJsonObject().get("name").getAsString());
				m.put("pic_url", "http://" + host + "/cate/" + m.get("id") + ".jpg");
				out.add(m);
			}
			return out;
		} else if (act.equals("Photo/objecttag")) {
			// No category (the camera opened from a photo's detail page): no tags.
			return "0".equals(q.get("oid")) ? new JsonArray() : cate(q.get("oid")).get("tags");
		} else if (act.equals("Feed/getMyFollowedFeed")) {
			List<Photo> l = new ArrayList<Photo>();
			for (Photo p : photos.values()) if (!users.containsKey(uid) || p.uid.equals(uid) || following(uid, p.uid)) l.add(p);
			return photos(cursor(l, PHOTO_ID, q, "pid"), uid, host);
		} else if (act.equals("Collect/addCollect")) {
			user(uid);
			Photo p = photo(q.get("pid"));
			if (fav(uid, p.id) != null) throw new Fail("already in favourites");
			Fav f = new Fav();
			f.cid = ++seq;
			f.uid = uid;
			f.pid = p.id;
			favs.add(f);
			return null;
		} else if (act.equals("Collect/cancelCollect")) {
			Fav f = fav(uid, photo(q.get("pid")).id);
			if (f == null) throw new Fail("not in favourites");
			favs.remove(f);
			return null;
		} else if (act.equals("Collect/getMyCollect")) {
			user(uid);
			List<Fav> l = new ArrayList<Fav>();
			for (Fav f : favs) if (f.uid.equals(uid) && photos.containsKey(f.pid)) l.add(f);
			for (Fav f : cursor(l, new ToLongFunction<Fav>() {
				public long applyAsLong(Fav f) { return f.cid; }
			}, q, "cid")) {
				Map<String, Object> m = photo(photos.get(f.pid), uid, host);
				m.put("cid", String.valueOf(f.cid));
				out.add(m);
			}
			return out;
		} else if (act.equals("Comment/add")) {
			Comment c = new Comment();
			c.from = user(viewer).id;
			Photo p = photo(q.get("pid"));
			c.content = need(q, "content");
			c.id = ++seq;
			c.pid = p.id;
			c.owner = p.uid;
			c.time = System.currentTimeMillis() / 1000;
			c.replyUid = str(q, "reply_uid").isEmpty() ? REPLY_NONE : q.get("reply_uid");
			c.replyUname = str(q, "reply_uname");
			c.replyHeadPic = str(q, "reply_head_pic");
			comments.add(c);
			out.add(comment(c));
			return out;
		} else if (act.equals("Comment/info")) {
			long pid = photo(q.get("pid")).id;
			List<Comment> l = new ArrayList<Comment>();
			for (Comment c : comments) if (c.pid == pid) l.add(c);
			for (Comment c : cursor(l, COMMENT_ID, q, "cid")) out.add(comment(c));
			return out;
		} else if (act.equals("Message/data")) {
			List<Comment> l = new ArrayList<Comment>();
			user(uid);
			// Type 1: comments on the user's photos and replies to the user.
			for (Comment c : comments)
				if ("1".equals(q.get("type")) && !c.from.equals(uid) && (c.owner.equals(uid) || c.replyUid.equals(uid))) l.add(c);
			for (Comment c : cursor(l, COMMENT_ID, q, "mid")) out.add(comment(c));
			return out;
		} else if (act.equals("Follow/addFollowed")) {
			user(uid);
			for (String f : need(q, "fids").split(",")) {
				f = f.trim();
				if (f.isEmpty() || f.equals(uid)) continue;
				user(f);
				if (!following(uid, f)) follows.add(new String[] {uid, f});
			}
			return null;
		} else if (act.equals("Follow/cancelFollowed")) {
			for (String[] f : follows) if (f[0].equals(uid) && f[1].equals(q.get("fid"))) {
				follows.remove(f);
				return null;
			}
			throw new Fail("not following this user");
		} else if (act.equals("Follow/getMyFollowed") || act.equals("Follow/getMyFans")) {
			user(uid);
			List<String> ids = new ArrayList<String>();
			for (int i = follows.size() - 1; i >= 0; i--) {
				String[] f = follows.get(i);
				if (act.endsWith("Fans") ? f[1].equals(uid) : f[0].equals(uid)) ids.add(act.endsWith("Fans") ? f[0] : f[1]);
			}
			for (String id : slice(ids, (int) num(q.get("offset"), 0), (int) num(q.get("length"), 10))) out.add(user(users.get(id), uid));
			return out;
		} else if (act.equals("Search/tag")) {
			String k = need(q, "keyword").trim().toLowerCase();
			List<Photo> l = new ArrayList<Photo>();
			for (Photo p : photos.values()) for (String t : p.tags) if (!k.isEmpty() && t.toLowerCase().contains(k) && !l.contains(p)) l.add(p);
			Collections.reverse(l);
			return photos(slice(l, (int) (num(q.get("page"), 1) - 1) * PAGE_SIZE, PAGE_SIZE), uid, host);
		} else if (act.equals("Search/recommend")) {
			final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
			for (Photo p : photos.values()) for (String t : p.tags) count.put(t, count.containsKey(t) ? count.get(t) + 1 : 1);
			List<String> names = new ArrayList<String>(count.keySet());
			Collections.sort(names, new Comparator<String>() {
				public int compare(String a, String b) { return count.get(b) - count.get(a); }
			});
			for (String n : slice(names, 0, PAGE_SIZE)) out.add(Collections.singletonMap("name", n));
			return out;
		} else if (act.equals("Recommend/getPoseList")) {
			// Category 0 (the camera opened from a photo's detail page) stands for every category.
			boolean all = "0".equals(q.get("gender"));
			Set<String> names = new HashSet<String>();
			String tag = null;
			for (JsonElement e : all ? cates : Collections.singletonList(cate(q.get("gender")))) {
				names.add(e.getAsJsonObject().get("name").getAsString());
				for (JsonElement t : e.getAsJsonObject().getAsJsonArray("tags")) {
					names.add(t.getAsJsonObject().get("tag_name").getAsString());
					if (t.getAsJsonObject().get("tag_id").getAsString().equals(str(q, "tagid")))
						tag = t.getAsJsonObject().get("tag_name").getAsString();
				}
			}
			List<Photo> l = new ArrayList<Photo>();
			for (Photo p : photos.values()) if (tag != null ? p.tags.contains(tag) : all || !Collections.disjoint(p.tags, names)) l.add(0, p);
			// Most liked first, newest first among equals.
			Collections.sort(l, new Comparator<Photo>() {
				public int compare(Photo a, Photo b) { return b.likers.size() - a.likers.size(); }
			});
			return photos(slice(l, (int) num(q.get("offset"), 0), (int) num(q.get("length"), 10)), uid, host);
		} else if (act.equals("Other/Update")) {
			boolean newer = latestName != null && latestCode > num(q.get("ve_code"), 0);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("update", newer ? 1 : 0);
			m.put("force", newer && latestForce ? "1" : "0");
			m.put("log", newer ? latestLog : "");
			m.put("url", newer ? "http://" + host + "/apk/pose-" + latestName + ".apk" : "");
			m.put("control", new LinkedHashMap<String, Object>(control));
			return m;
		} else if (act.equals("Other/feedback") || act.equals("Other/crash")) {
			Map<String, String> m = new LinkedHashMap<String, String>(q);
			m.keySet().removeAll(Arrays.asList("g", "m", "a", "rand", "skey", "para", "sign"));
			(act.endsWith("crash") ? crashes : feedbacks).add(m);
			return null;
		}
		throw new Fail("unknown action " + act);
	}

	// ---- state helpers

	private static final ToLongFunction<Photo> PHOTO_ID = new ToLongFunction<Photo>() {
		public long applyAsLong(Photo p) { return p.id; }
	};
	private static final ToLongFunction<Comment> COMMENT_ID = new ToLongFunction<Comment>() {
		public long applyAsLong(Comment c) { return c.id; }
	};

	/** Cursor paging: cursor 0/empty = newest; direction 0 = ids below it, 1 = above; newest first. */
	private static <T> List<T> cursor(List<T> items, final ToLongFunction<T> id, Map<String, String> q, String key) {
		long cursorId = num(q.get(key), 0);
		boolean newer = "1".equals(q.get("direction"));
		List<T> l = new ArrayList<T>();
		for (T t : items) if (cursorId == 0 || (newer ? id.applyAsLong(t) > cursorId : id.applyAsLong(t) < cursorId)) l.add(t);
		Collections.sort(l, new Comparator<T>() {
			public int compare(T a, T b) { return Long.compare(id.applyAsLong(b), id.applyAsLong(a)); }
		});
		return slice(l, 0, (int) num(q.get("length"), 10));
	}

	private static <T> List<T> slice(List<T> l, int from, int len) {
		from = Math.max(0, Math.min(from, l.size()));
		return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + Math.max(0, len))));
	}

	private static long num(String s, long def) {
		try {
			return s == null || s.trim().isEmpty() ? def : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String str(Map<String, String> q, String k) { return q.get(k) == null ? "" : q.get(k); }

	private static String need(Map<String, String> q, String k) {
		if (str(q, k).isEmpty()) throw new Fail(k + " is missing");
		return q.get(k);
	}

	private User user(String id) {
		User u = id == null ? null : users.get(id);
		if (u == null) throw new Fail("no such user: " + id);
		return u;
	}

	private Photo photo(String pid) {
		Photo p = photos.get(num(pid, -1));
		if (p == null) throw new Fail("no such photo: " + pid);
		return p;
	}

	private JsonObject cate(String id) {
		for (JsonElement e : cates) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		throw new Fail("no such category: " + id);
	}

	private boolean following(String from, String to) {
		for (String[] f : follows) if (f[0].equals(from) && f[1].equals(to)) return true;
		return false;
	}

	private List<String> fans(String id) {
		List<String> l = new ArrayList<String>();
		for (String[] f : follows) if (f[1].equals(id)) l.add(f[0]);
		return l;
	}

	private List<Photo> photosOf(String uid) {
		List<Photo> l = new ArrayList<Photo>();
		for (Photo p : photos.values()) if (p.uid.equals(uid)) l.add(p);
		return l;
	}

	private Fav fav(String uid, long pid) {
		for (Fav f : favs) if (f.uid.equals(uid) && f.pid == pid) return f;
		return null;
	}

	// ---- JSON shapes (field names of the app's model classes)

	private Map<String, Object> user(User u, String viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", u.id);
		m.put("name", u.name);
		m.put("head_pic", u.headPic);
		m.put("vip", u.vip);
		m.put("isfollowed", following(viewer, u.id) ? 1 : 0);
		m.put("photo_num", String.valueOf(photosOf(u.id).size()));
		int n = 0;
		for (String[] f : follows) if (f[0].equals(u.id)) n++;
		m.put("follows", n);
		m.put("fans", fans(u.id).size());
		return m;
	}

	private List<Object> photos(List<Photo> l, String viewer, String host) {
		List<Object> out = new ArrayList<Object>();
		for (Photo p : l) out.add(photo(p, viewer, host));
		return out;
	}

	private Map<String, Object> photo(Photo p, String viewer, String host) {
		User owner = users.get(p.uid);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", p.id);
		m.put("uid", p.uid);
		m.put("username", owner == null ? "" : owner.name);
		m.put("head_pic", owner == null ? "" : owner.headPic);
		m.put("vip", owner == null ? 0 : owner.vip);
		m.put("pic_url", p.hash != null ? "http://" + host + "/" + p.hash : p.picUrl);
		m.put("pic_content", p.content);
		StringBuilder tag = new StringBuilder();
		for (String t : p.tags) tag.append(tag.length() > 0 ? " #" : "#").append(t);
		m.put("tag", tag.toString());
		m.put("create_time", String.valueOf(p.time));
		m.put("good_num", p.likers.size());
		int n = 0;
		for (Comment c : comments) if (c.pid == p.id) n++;
		m.put("comment_num", n);
		n = 0;
		for (Fav f : favs) if (f.pid == p.id) n++;
		m.put("collect_num", n);
		m.put("is_zan", p.likers.contains(viewer) ? 1 : 0);
		m.put("is_collect", fav(viewer, p.id) != null ? 1 : 0);
		List<Object> good = new ArrayList<Object>();
		for (String id : p.likers) {
			Map<String, Object> g = new LinkedHashMap<String, Object>();
			g.put("id", id);
			g.put("name", users.get(id).name);
			g.put("head_pic", users.get(id).headPic);
			good.add(g);
		}
		m.put("good_list", good);
		return m;
	}

	private Map<String, Object> comment(Comment c) {
		User u = users.get(c.from);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", String.valueOf(c.id));
		m.put("pid", String.valueOf(c.pid));
		m.put("content", c.content);
		m.put("create_time", String.valueOf(c.time));
		m.put("from_uid", c.from);
		m.put("from_username", u.name);
		m.put("from_head_pic", u.headPic);
		m.put("reply_uid", c.replyUid);
		m.put("reply_uname", c.replyUname);
		m.put("reply_head_pic", c.replyHeadPic);
		return m;
	}

	// ---- made bytes

	private static String sha1(byte[] b) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) s.append(String.format("%02x", x));
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small picture in a colour of the category's own, for Cate.pic_url. */
	private static byte[] picture(int id) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(id * 0.27f, 0.5f, 0.9f);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** The update package: a zip (as an apk is) naming the version it stands for. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write((latestCode + " " + latestName + "\n" + (latestLog == null ? "" : latestLog)).getBytes(UTF8));
		zip.close();
		return out.toByteArray();
	}
}
