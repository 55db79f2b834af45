// Stand-in for the studio's server: its state, seeded from the data folder at start.
package studio;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Everything the server knows, in memory. The data folder holds studio.txt (sections of
 * "key=value" lines or "|"-separated rows, see the file) and media/, whose files are served under
 * /media/ by their relative name. Uploads are added to the same media map under "u/".
 */
final class Data {
	static final class User {
		String uid, phone, pass, name, img, qq, sina;
	}

	static final class Album {
		String tid, uid, title, note, music, yinsi;
		final List<String> images = new ArrayList<>();
		final Set<String> hashes = new HashSet<>();
	}

	static final class Film {
		String vid, uid, title, file, status, time, yinsi;
	}

	static final class Msg {
		String mid, uid, time, content;
	}

	static final class Friend {
		String fid, uid, fuid, fname;
	}

	static final class Share {
		String uid, title;
		List<String> urls;
	}

	static final class Code {
		String value;
		long until;
	}

	final Map<String, String> studio = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Album> albums = new LinkedHashMap<>();
	final Map<String, Film> films = new LinkedHashMap<>();
	final Map<String, Msg> msgs = new LinkedHashMap<>();
	final Map<String, Friend> friends = new LinkedHashMap<>();
	final Map<String, Share> shares = new HashMap<>();
	/** SMS codes by phone. */
	final Map<String, Code> codes = new HashMap<>();
	/** Media bytes by name under /media/. */
	final Map<String, byte[]> media = new HashMap<>();
	private int nextId = 1;

	/** A fresh id, larger than every id seeded or handed out before. */
	String id() {
		return String.valueOf(nextId++);
	}

	static Data load(File dir) {
		Data d = new Data();
		try {
			Path mediaDir = dir.toPath().resolve("media");
			if (Files.isDirectory(mediaDir)) {
				try (Stream<Path> s = Files.walk(mediaDir)) {
					for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator)
						d.media.put(mediaDir.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
				}
			}
			String section = "";
			for (String line : Files.readAllLines(dir.toPath().resolve("studio.txt"), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				if (line.startsWith("[")) {
					section = line.substring(1, line.indexOf(']'));
					continue;
				}
				if (section.equals("studio")) {
					int eq = line.indexOf('=');
					d.studio.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					continue;
				}
				String[] f = line.split("\\|", -1);
				for (int i = 0; i < f.length; i++)
					f[i] = f[i].trim();
				d.seed(section, f);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return d;
	}

	private void seed(String section, String[] f) {
		switch (section) {
		case "users": {
			User u = new User();
			u.uid = f[0]; u.phone = f[1]; u.pass = f[2]; u.name = f[3]; u.img = f[4]; u.qq = f[5]; u.sina = f[6];
			users.put(u.uid, u);
			break;
		}
		case "films": {
			Film v = new Film();
			v.vid = f[0]; v.uid = f[1]; v.title = f[2]; v.file = f[3]; v.status = f[4]; v.time = f[5]; v.yinsi = f[6];
			films.put(v.vid, v);
			break;
		}
		case "messages": {
			Msg m = new Msg();
			m.mid = f[0]; m.uid = f[1]; m.time = f[2]; m.content = f[3];
			msgs.put(m.mid, m);
			break;
		}
		case "friends": {
			Friend r = new Friend();
			r.fid = f[0]; r.uid = f[1]; r.fuid = f[2]; r.fname = f[3];
			friends.put(r.fid, r);
			break;
		}
		case "albums": {
			Album a = new Album();
			a.tid = f[0]; a.uid = f[1]; a.title = f[2]; a.note = f[3]; a.music = f[4]; a.yinsi = f[5];
			for (String img : f[6].split(","))
				if (!img.trim().isEmpty())
					a.images.add(img.trim());
			albums.put(a.tid, a);
			break;
		}
		default:
			throw new IllegalArgumentException("studio.txt: unknown section [" + section + "]");
		}
		try {
			nextId = Math.max(nextId, Integer.parseInt(f[0]) + 1);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("studio.txt: ids must be integers: " + f[0]);
		}
	}

	User userByPhone(String phone) {
		for (User u : users.values())
			if (!phone.isEmpty() && phone.equals(u.phone))
				return u;
		return null;
	}

	/** The user bound to a QQ (type 1) or Weibo (type 2) id. */
	User userByBound(String type, String id) {
		for (User u : users.values())
			if (!id.isEmpty() && id.equals(type.equals("1") ? u.qq : u.sina))
				return u;
		return null;
	}

	Album album(String uid, String title) {
		for (Album a : albums.values())
			if (a.uid.equals(uid) && a.title.equals(title))
				return a;
		return null;
	}
}
