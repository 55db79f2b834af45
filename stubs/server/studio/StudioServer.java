// Stand-in for the studio's server: answers the app's newapi/ and AppApi/ calls and serves media.
package studio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The studio's server as the app reads it. Every JSON value is a string;
 * lists that can be empty answer the bare text -1. Media URLs are absolute, built from the Host
 * header. State lives in memory, seeded from the data folder; each start() has its own.
 */
public final class StudioServer {
	private static final Pattern PHONE = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
	private static final Pattern AVATAR = Pattern.compile("(?i)^file(\\w+)\\.\\w+$");
	private static final long CODE_LIFE = 10 * 60 * 1000L;
	private static final String NONE = "-1";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Data data;
	private final SecureRandom random = new SecureRandom();

	private StudioServer(HttpServer http, Data data) {
		this.http = http;
		this.data = data;
		this.pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** Binds 127.0.0.1:port (0 = any free port) and serves the state read from dataDir. */
	public static StudioServer start(int port, File dataDir) {
		Data data = Data.load(dataDir);
		try {
			StudioServer s = new StudioServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), data);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		StudioServer s = start(port, dir);
		System.out.println("studio server on http://127.0.0.1:" + s.port() + "/ (wid " + s.data.studio.get("wid") + ", data " + dir + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
			Req r = Req.read(ex);
			if (path.startsWith("/media/")) {
				byte[] b;
				synchronized (data) {
					b = data.media.get(Req.decode(path.substring(7)));
				}
				send(ex, b == null ? 404 : 200, type(path), b == null ? new byte[0] : b);
				return;
			}
			if (path.startsWith("/share/")) {
				String page;
				synchronized (data) {
					page = sharePage(data.shares.get(path.substring(7)));
				}
				send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object reply;
			synchronized (data) {
				reply = route(path, r, base);
			}
			if (reply == null)
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/json; charset=utf-8", (reply instanceof String ? (String) reply : Json.write(reply)).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String type(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".wav")) return "audio/wav";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		if (p.endsWith(".mp4")) return "video/mp4";
		if (p.endsWith(".html")) return "text/html; charset=utf-8";
		return "application/octet-stream";
	}

	private Object route(String path, Req r, String base) {
		switch (path) {
		case "/AppApi/login.php": return login(r, base);
		case "/newapi/userLogin.php": return userLogin(r, base);
		case "/newapi/register.php": return register(r);
		case "/newapi/findPass.php": return findPass(r);
		case "/newapi/yanzhengregister.php": return codeForNewPhone(r);
		case "/newapi/yanzheng.php": return codeForUser(r);
		case "/newapi/userBound.php": return bind(r);
		case "/newapi/unbundling.php": return unbind(r);
		case "/newapi/title.php": return albums(r.get("uid"), base, false);
		case "/newapi/friendTitle.php": return albums(r.get("uid"), base, true);
		case "/newapi/titleImg.php": return albumImages(r, base);
		case "/newapi/findImgTitle.php": return albumNameFree(r);
		case "/newapi/uploadImage.php": return uploadAlbum(r);
		case "/newapi/updWeixiangce.php": return renameAlbum(r);
		case "/newapi/delWeixiangce.php": return deleteAlbum(r);
		case "/newapi/privacy.php": return albumPrivacy(r);
		case "/AppApi/usersViews.php": return films(r.get("uid"), base, false);
		case "/newapi/friendViews.php": return films(r.get("uid"), base, true);
		case "/newapi/updView.php": return r.has("title") ? renameFilm(r) : deleteFilm(r);
		case "/newapi/viewPrivacy.php": return filmPrivacy(r);
		case "/AppApi/uploadImage.php": return uploadAvatar(r);
		case "/AppApi/messages.php": return messages(r);
		case "/newapi/delMessage.php": return deleteMessage(r);
		case "/newapi/selectFriend.php": return findUser(r, base);
		case "/AppApi/findFriend.php": return friendList(r, base);
		case "/AppApi/addFriend.php": return addFriend(r, base);
		case "/AppApi/updFriend.php": return renameFriend(r);
		case "/AppApi/delFriend.php": return deleteFriend(r);
		case "/newapi/userShare.php": return share(r, base);
		default: return null;
		}
	}

	// ---- helpers

	/** A media name becomes its URL here; a URL stays; anything else (a music index) is kept. */
	private String url(String base, String ref) {
		if (ref == null || ref.isEmpty())
			return "";
		if (data.media.containsKey(ref))
			return base + "/media/" + ref;
		if (ref.startsWith("/"))
			return base + ref;
		return ref;
	}

	private boolean widOk(Req r) {
		return r.get("wid").equals(data.studio.get("wid"));
	}

	private Data.User user(Req r, String key) {
		return data.users.get(r.get(key));
	}

	private static Map<String, Object> msg(String m) {
		return Json.obj("message", m);
	}

	private static boolean passOk(String p) {
		return p.length() >= 6 && p.length() <= 32 && p.codePoints().noneMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
	}

	private static String sha(byte[] b) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A code handed out for this phone and not yet used or expired, else null. */
	private String pendingCode(String phone) {
		Data.Code c = data.codes.get(phone);
		if (c == null || c.until < System.currentTimeMillis()) {
			data.codes.remove(phone);
			return null;
		}
		return c.value;
	}

	// ---- authentication

	private Map<String, Object> userJson(Data.User u, String base) {
		return Json.obj("wedding_uid", u.uid, "wedding_uname", u.name, "weeding_img", url(base, u.img),
				"wedding_phone", u.phone, "wedding_qqLogin", u.qq, "wedding_sinaLogin", u.sina);
	}

	private Map<String, Object> loggedIn(Data.User u, String base) {
		Map<String, String> s = data.studio;
		return Json.obj("1", "1", "2", userJson(u, base), "3", Json.obj("wedding_phone", s.get("phone"),
				"wedding_rname", s.get("name"), "wedding_address", s.get("address"), "wedding_Coordinates", s.get("coordinates"),
				"wedding_version", s.get("version"), "wedding_downUrl", url(base, s.get("downUrl")),
				"wedding_weddingUrl", url(base, s.get("weddingUrl"))));
	}

	private static Map<String, Object> refused(String text) {
		return Json.obj("1", "0", "2", text);
	}

	private Object login(Req r, String base) {
		if (!widOk(r))
			return refused("影楼不存在");
		String name = r.get("usersName");
		Data.User u = data.userByPhone(name);
		if (u == null)
			for (Data.User x : data.users.values())
				if (!name.isEmpty() && name.equals(x.name))
					u = x;
		if (u == null || u.pass.isEmpty() || !u.pass.equals(r.get("usersPass")))
			return refused("用户名或密码错误");
		return loggedIn(u, base);
	}

	/** QQ (type 1) or Weibo (type 2) login; an id seen for the first time gets a new account. */
	private Object userLogin(Req r, String base) {
		String type = r.get("type"), id = r.get("id");
		if (!widOk(r))
			return refused("影楼不存在");
		if (id.isEmpty() || id.equals("null") || !(type.equals("1") || type.equals("2")))
			return refused("登录失败");
		Data.User u = data.userByBound(type, id);
		if (u == null) {
			u = new Data.User();
			u.uid = data.id();
			u.phone = "";
			u.pass = "";
			u.img = "";
			u.name = (type.equals("1") ? "QQ用户" : "微博用户") + u.uid;
			u.qq = type.equals("1") ? id : "";
			u.sina = type.equals("2") ? id : "";
			data.users.put(u.uid, u);
		}
		return loggedIn(u, base);
	}

	private Object register(Req r) {
		String phone = r.get("phone"), pass = r.get("usersPass");
		if (!widOk(r))
			return refused("影楼不存在");
		if (!PHONE.matcher(phone).matches())
			return refused("手机号格式不正确");
		if (data.userByPhone(phone) != null)
			return refused("该手机号已注册");
		if (!passOk(pass))
			return refused("密码须为6-32位，不能含中文");
		String code = pendingCode(phone);
		if (code == null || !code.equals(r.get("rand")))
			return refused(code == null ? "请先获取验证码" : "验证码错误");
		data.codes.remove(phone);
		Data.User u = new Data.User();
		u.uid = data.id();
		u.phone = phone;
		u.pass = pass;
		u.name = phone;
		u.img = "";
		u.qq = "";
		u.sina = "";
		data.users.put(u.uid, u);
		return Json.obj("1", "1", "2", "注册成功");
	}

	private Object findPass(Req r) {
		Data.User u = user(r, "uid");
		if (!widOk(r) || u == null)
			return Json.obj("states", "0", "message", "请先获取验证码");
		String code = pendingCode(u.phone);
		if (code == null || !code.equals(r.get("rand")))
			return Json.obj("states", "0", "message", "验证码错误");
		if (!passOk(r.get("pass")))
			return Json.obj("states", "0", "message", "密码须为6-32位，不能含中文");
		data.codes.remove(u.phone);
		u.pass = r.get("pass");
		return Json.obj("states", "1", "message", "密码修改成功");
	}

	// ---- SMS codes (made up and kept here, never in a reply; no SMS is sent, the console shows it)

	private String newCode(String phone) {
		Data.Code c = new Data.Code();
		c.value = String.format("%06d", random.nextInt(1000000));
		c.until = System.currentTimeMillis() + CODE_LIFE;
		data.codes.put(phone, c);
		System.out.println("SMS to " + phone + ": " + c.value);
		return "验证码已发送";
	}

	/** The code the SMS to this phone would carry, as its owner reads it; null when none is pending. */
	public String code(String phone) {
		return pendingCode(phone);
	}

	/** For registering or binding a phone: refused when the phone already has an account. */
	private Object codeForNewPhone(Req r) {
		String phone = r.get("phone");
		if (!widOk(r))
			return Json.obj("states", "0", "message", "影楼不存在");
		if (!PHONE.matcher(phone).matches())
			return Json.obj("states", "0", "message", "手机号格式不正确");
		if (data.userByPhone(phone) != null)
			return Json.obj("states", "0", "message", "该手机号已注册");
		return Json.obj("states", "1", "message", newCode(phone));
	}

	/** For a forgotten password: the phone must have an account, whose uid comes back. */
	private Object codeForUser(Req r) {
		Data.User u = data.userByPhone(r.get("phone"));
		if (!widOk(r))
			return Json.obj("states", "0", "message", "影楼不存在");
		if (u == null)
			return Json.obj("states", "0", "message", "该手机号未注册");
		return Json.obj("states", "1", "message", newCode(u.phone), "uid", u.uid);
	}

	// ---- binding

	private Object bind(Req r) {
		Data.User u = user(r, "uid");
		String type = r.get("type"), id = r.get("id");
		if (!widOk(r) || u == null || id.isEmpty() || id.equals("null"))
			return Json.obj("message", "2", "error", "");
		if (type.equals("1") || type.equals("2")) {
			Data.User other = data.userByBound(type, id);
			if (other != null && other != u)
				return Json.obj("message", "3", "error", type.equals("1") ? "该QQ已绑定其他账号" : "该微博已绑定其他账号");
			if (type.equals("1"))
				u.qq = id;
			else
				u.sina = id;
			return Json.obj("message", "1", "error", "");
		}
		if (type.equals("3")) {
			if (!PHONE.matcher(id).matches())
				return Json.obj("message", "3", "error", "手机号格式不正确");
			Data.User other = data.userByPhone(id);
			if (other != null && other != u)
				return Json.obj("message", "3", "error", "该手机号已绑定其他账号");
			if (other == u)
				return Json.obj("message", "1", "error", "");
			String code = pendingCode(id);
			if (code == null || !code.equals(r.get("rand")))
				return Json.obj("message", "3", "error", code == null ? "请先获取验证码" : "验证码错误");
			data.codes.remove(id);
			u.phone = id;
			return Json.obj("message", "1", "error", "");
		}
		return Json.obj("message", "2", "error", "");
	}

	/** Refused when it would leave the account with no way back in (no phone, no other binding). */
	private Object unbind(Req r) {
		Data.User u = user(r, "uid");
		String type = r.get("type");
		if (!widOk(r) || u == null)
			return msg("2");
		boolean qq = type.equals("1");
		if (!qq && !type.equals("2"))
			return msg("2");
		String bound = qq ? u.qq : u.sina, other = qq ? u.sina : u.qq;
		if (bound.isEmpty() || u.phone.isEmpty() && other.isEmpty())
			return msg("2");
		if (qq)
			u.qq = "";
		else
			u.sina = "";
		return msg("1");
	}

	// ---- albums

	private Object albums(String uid, String base, boolean friendView) {
		List<Object> list = new ArrayList<>();
		for (Data.Album a : data.albums.values()) {
			if (!a.uid.equals(uid) || friendView && a.yinsi.equals("1"))
				continue;
			byte[] music = data.media.get(a.music);
			list.add(Json.obj("wedding_titleId", a.tid, "wedding_inc", a.images.isEmpty() ? "0" : url(base, a.images.get(0)),
					"wedding_title", a.title, "wedding_nodeTitle", a.note.isEmpty() ? "0" : a.note,
					"wedding_music", a.music.isEmpty() ? "0" : url(base, a.music),
					"wedding_musicSize", music == null ? "0" : String.valueOf(music.length), "wedding_yinsi", a.yinsi));
		}
		return list.isEmpty() ? msg("2") : Json.obj("message", "1", "data", list);
	}

	private Object albumImages(Req r, String base) {
		Data.Album a = data.albums.get(r.get("titleId"));
		if (a == null || !a.uid.equals(r.get("uid")) || a.images.isEmpty())
			return msg("2");
		List<Object> img = new ArrayList<>();
		for (String i : a.images) {
			byte[] b = data.media.get(i);
			img.add(Json.obj("weeding_images", url(base, i), "wedding_size", String.valueOf(b == null ? 0 : b.length)));
		}
		return Json.obj("message", "1", "img", img);
	}

	private Object albumNameFree(Req r) {
		String title = r.get("title");
		boolean free = widOk(r) && data.users.containsKey(r.get("uid")) && !title.isEmpty()
				&& title.length() <= 10 && data.album(r.get("uid"), title) == null;
		return Json.obj("massage", free ? "1" : "0");
	}

	/** Adds the uploaded photos to the album (uid, title), made on the first call; repeats are skipped. */
	private Object uploadAlbum(Req r) {
		Data.User u = user(r, "uid");
		String title = r.get("title");
		if (!widOk(r) || u == null || u.phone.isEmpty() || title.isEmpty() || r.files.isEmpty())
			return msg("0");
		Data.Album a = data.album(u.uid, title);
		if (a == null) {
			a = new Data.Album();
			a.tid = data.id();
			a.uid = u.uid;
			a.title = title;
			a.note = "";
			a.music = r.get("music");
			a.yinsi = "0";
			data.albums.put(a.tid, a);
		}
		for (Req.Upload f : r.files) {
			if (f.bytes.length == 0 || !a.hashes.add(sha(f.bytes)))
				continue;
			String name = "u/album" + a.tid + "_" + data.id() + ".jpg";
			data.media.put(name, f.bytes);
			a.images.add(name);
		}
		return Json.obj("message", "1", "titleId", a.tid);
	}

	private Object renameAlbum(Req r) {
		Data.Album a = data.album(r.get("uid"), r.get("title"));
		String title = r.get("newTitle"), note = r.get("node");
		if (a == null || title.isEmpty() || title.length() > 10 || note.length() > 17)
			return msg("2");
		Data.Album other = data.album(a.uid, title);
		if (other != null && other != a)
			return msg("0");
		a.title = title;
		a.note = note;
		return msg("1");
	}

	private Object deleteAlbum(Req r) {
		Data.Album a = data.albums.get(r.get("titleid"));
		if (a == null || !a.uid.equals(r.get("uid")))
			return msg("2");
		data.albums.remove(a.tid);
		for (String i : a.images)
			if (i.startsWith("u/"))
				data.media.remove(i);
		return msg("1");
	}

	private Object albumPrivacy(Req r) {
		Data.Album a = data.albums.get(r.get("titleid"));
		String p = r.get("privacy");
		if (a == null || !a.uid.equals(r.get("uid")) || !(p.equals("0") || p.equals("1")))
			return msg("0");
		a.yinsi = p;
		return msg("1");
	}

	// ---- films

	private Object films(String uid, String base, boolean friendView) {
		List<Object> list = new ArrayList<>();
		for (Data.Film f : data.films.values()) {
			if (!f.uid.equals(uid) || friendView && f.yinsi.equals("1"))
				continue;
			byte[] b = data.media.get(f.file);
			list.add(Json.obj("weeding_uvid", f.vid, "wedding_title", f.title, "weeding_view", url(base, f.file),
					"wedding_status", f.status, "wedding_time", f.time,
					"wedding_size", String.valueOf(b == null ? 0 : b.length / 1024), "wedding_yinsi", f.yinsi));
		}
		return list.isEmpty() ? NONE : list;
	}

	private Data.Film film(Req r) {
		Data.Film f = data.films.get(r.get("vid"));
		return f != null && f.uid.equals(r.get("uid")) ? f : null;
	}

	private Object renameFilm(Req r) {
		Data.Film f = film(r);
		if (f == null || r.get("title").isEmpty())
			return msg("0");
		f.title = r.get("title");
		return msg("1");
	}

	private Object deleteFilm(Req r) {
		Data.Film f = film(r);
		if (f == null)
			return msg("0");
		data.films.remove(f.vid);
		return msg("1");
	}

	private Object filmPrivacy(Req r) {
		Data.Film f = film(r);
		String p = r.get("privacy");
		if (f == null || !(p.equals("0") || p.equals("1")))
			return msg("0");
		f.yinsi = p;
		return msg("1");
	}

	// ---- avatar

	/** The user id comes from the file name file{uid}.jpg (or a uid parameter). */
	private Object uploadAvatar(Req r) {
		for (Req.Upload f : r.files) {
			Matcher m = AVATAR.matcher(f.name);
			Data.User u = data.users.get(m.matches() ? m.group(1) : r.get("uid"));
			if (u == null || f.bytes.length == 0)
				continue;
			if (u.img.startsWith("u/"))
				data.media.remove(u.img);
			u.img = "u/avatar" + u.uid + "_" + data.id() + ".jpg";
			data.media.put(u.img, f.bytes);
			return msg("1");
		}
		return msg("0");
	}

	// ---- messages, friends, sharing

	private Object messages(Req r) {
		List<Object> list = new ArrayList<>();
		if (widOk(r))
			for (Data.Msg m : data.msgs.values())
				if (m.uid.equals(r.get("uid")))
					list.add(Json.obj("wedding_mid", m.mid, "wedding_content", m.content, "wedding_time", m.time));
		return list.isEmpty() ? NONE : list;
	}

	private Object deleteMessage(Req r) {
		Data.Msg m = data.msgs.get(r.get("mid"));
		if (m == null || !m.uid.equals(r.get("uid")))
			return msg("0");
		data.msgs.remove(m.mid);
		return msg("1");
	}

	private Object findUser(Req r, String base) {
		Data.User u = data.userByPhone(r.get("phone"));
		if (!widOk(r) || u == null)
			return msg("2");
		return Json.obj("message", "1", "data", Json.obj("weeding_img", url(base, u.img)));
	}

	private Map<String, Object> friendJson(Data.Friend f, String base) {
		Data.User u = data.users.get(f.fuid);
		return Json.obj("wedding_fid", f.fid, "wedding_uid", f.fuid, "wedding_fname", f.fname, "img", u == null ? "" : url(base, u.img));
	}

	private Object friendList(Req r, String base) {
		List<Object> list = new ArrayList<>();
		for (Data.Friend f : data.friends.values())
			if (f.uid.equals(r.get("fuid")) && data.users.containsKey(f.fuid))
				list.add(friendJson(f, base));
		return list.isEmpty() ? NONE : list;
	}

	private Object addFriend(Req r, String base) {
		Data.User me = user(r, "fuid");
		if (!widOk(r) || me == null)
			return msg("0");
		Data.User u = data.userByPhone(r.get("uname"));
		if (u == null)
			return msg("3");
		if (u == me)
			return msg("4");
		for (Data.Friend f : data.friends.values())
			if (f.uid.equals(me.uid) && f.fuid.equals(u.uid))
				return msg("2");
		Data.Friend f = new Data.Friend();
		f.fid = data.id();
		f.uid = me.uid;
		f.fuid = u.uid;
		f.fname = u.name.isEmpty() ? u.phone : u.name;
		data.friends.put(f.fid, f);
		return Json.obj("message", "1", "friend", friendJson(f, base));
	}

	private Object renameFriend(Req r) {
		Data.Friend f = data.friends.get(r.get("friendId"));
		if (f == null || r.get("fname").isEmpty())
			return msg("0");
		f.fname = r.get("fname");
		return msg("1");
	}

	private Object deleteFriend(Req r) {
		return msg(data.friends.remove(r.get("friendId")) == null ? "0" : "1");
	}

	private Object share(Req r, String base) {
		List<String> urls = new ArrayList<>();
		for (String u : r.get("url").split(","))
			if (!u.trim().isEmpty())
				urls.add(u.trim());
		if (!widOk(r) || !data.users.containsKey(r.get("uid")) || urls.isEmpty())
			return msg("0");
		Data.Share s = new Data.Share();
		s.uid = r.get("uid");
		s.title = r.get("title");
		s.urls = urls;
		String id = data.id();
		data.shares.put(id, s);
		return Json.obj("url", base + "/share/" + id);
	}

	private String sharePage(Data.Share s) {
		if (s == null)
			return null;
		Data.User u = data.users.get(s.uid);
		String title = s.title.isEmpty() ? data.studio.get("name") : s.title;
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
				.append(html(title)).append("</title></head><body>\n<h1>").append(html(title)).append("</h1>\n<p>")
				.append(html(u == null ? "" : u.name)).append(" · ").append(html(data.studio.get("name"))).append("</p>\n");
		for (String url : s.urls)
			sb.append("<p><img src=\"").append(html(url)).append("\" alt=\"\"></p>\n");
		return sb.append("</body></html>\n").toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
