/*
 * Runs each local store class against a set-up Activity: a test opens the store, inserts, applies
 * its update methods, queries, flattens the public cursor with rows() and compares the text, then
 * deletes and checks for an empty result. Stores built with an owner id, and for images an album
 * id as well, write those ids as the first columns of every row, and their queries and deletes
 * keep to those ids.
 */
package com.dy.db;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The local stores the screens keep their lists in: each class inserts, queries, updates and deletes its own rows. */
@RunWith(RobolectricTestRunner.class)
public class DbTest {
	private final Activity act = Robolectric.setupActivity(Activity.class);

	/** Row i of the cursor as "col1|col2|…" (column 0, the row id, left out); the cursor is closed. */
	private static String rows(Cursor c) {
		// A null column comes out as "null", since appending a null String writes that word; this
		// is how the null picture shows in userDb.
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			// Starting at 1 skips the row id; the separator goes before every column but the
			// first, so rows ("a","b") and ("c","d") give "a|b;c|d;" and no rows give "".
			for (int i = 1; i < c.getColumnCount(); i++)
				sb.append(i > 1 ? "|" : "").append(c.getString(i));
			sb.append(";");
		}
		// The cursor is closed here, so each check must run a fresh query before reading db.cursor
		// again.
		c.close();
		return sb.toString();
	}

	@Test
	public void userDb() {
		UserDB db = new UserDB();
		db.openDB(act);
		db.insertData("7", "n", "p.png", "13800000000", "0", "0");
		db.updateDB_isqq("7", "1");
		db.updateDB_issina("7", "1");
		db.updateDB_phone("7", "13900000000");
		db.queryDB("7");
		assertEquals("7|n|p.png|13900000000|1|1;", rows(db.cursor));
		// updateDB_all rewrites every column, including the phone and both flags the partial
		// updates set just before.
		db.updateDB_all("7", "m", null, "1", "0", "0");
		db.queryDB("7");
		assertEquals("7|m|null|1|0|0;", rows(db.cursor));
		db.deletedata_item("7");
		db.queryDB("7");
		assertEquals("", rows(db.cursor));
		db.deleteAllData();
		// the table is made again on the next insert
		db.insertData("8", "a", "", "", "0", "0");
		db.queryDB("8");
		assertEquals("8|a|||0|0;", rows(db.cursor));
		db.closeDB();
	}

	@Test
	public void photoStudioDb() {
		PhotoStudioDB db = new PhotoStudioDB("1");
		db.openDB(act);
		db.insertData("010", "影楼", "地址", "116.4,39.9", "3.0", "http://x/a.apk", "http://x/");
		// The row keeps the constructor's "1" and only its fields change, so updates select by
		// that id, not by the studio code "010".
		db.updateDB_all("011", "影楼", "地址2", "1,2", "3.1", "", "w");
		PhotoStudioDB other = new PhotoStudioDB("2");
		// other shares db's open handle instead of opening its own, so its row lands in the same
		// table under id "2" and must survive db's delete.
		other.db = db.db;
		other.insertData("9", "b", "c", "d", "e", "f", "g");
		db.queryDB();
		assertEquals("1|011|影楼|地址2|1,2|3.1||w;", rows(db.cursor));
		db.deletedata_item();
		db.queryDB();
		assertEquals("", rows(db.cursor));
		other.queryDB();
		assertEquals(1, other.cursor.getCount());
		db.closeDB();
	}

	@Test
	public void microAlbumsDb() {
		MicroAlbumsDB db = new MicroAlbumsDB("5");
		db.openDB(act);
		db.insertData("1", "u", "相册", "小", "m.mp3", "10", "0", "0");
		db.insertData("2", "u2", "b", "s", "m2", "20", "1", "1");
		db.updateDB_isdownload("5", "1", "1");
		db.updateDB_private("5", "1", "1");
		db.updateDB_title("5", "1", "新名", "注");
		db.queryDB_ID("1");
		assertEquals("5|1|u|新名|注|m.mp3|10|1|1;", rows(db.cursor));
		// updateDB_all writes its last argument to the last column and leaves the column before it
		// at 1, as the earlier update set it.
		db.updateDB_all("5", "1", "u3", "t", "s", "m3", "30", "0");
		db.queryDB_ID("1");
		assertEquals("5|1|u3|t|s|m3|30|1|0;", rows(db.cursor));
		db.deletedata_item("1");
		db.queryDB();
		assertEquals("5|2|u2|b|s|m2|20|1|1;", rows(db.cursor));
		db.closeDB();
	}

	@Test
	public void microAlbumsImagesDb() {
		MicroAlbumsImagesDB db = new MicroAlbumsImagesDB("5", "3");
		db.openDB(act);
		db.insertData("a.png", "100");
		db.insertData("b.png", "200");
		db.queryDB_Id();
		assertEquals("5|3|a.png|100;5|3|b.png|200;", rows(db.cursor));
		db.deletedata_item();
		db.queryDB_Id();
		assertEquals("", rows(db.cursor));
		db.closeDB();
	}

	@Test
	public void microFilmsDb() {
		MicroFilmsDB db = new MicroFilmsDB("5");
		db.openDB(act);
		// The size goes in as an int and reads back as the text "1024". In this store's updates
		// the film id comes last, whereas MicroAlbumsDB takes its ids first.
		db.insertData("9", "片", "http://x/9.mp4", "1", "1", "2014", 1024, "0");
		db.updateDB_state("2", "0", "9");
		db.updateDB_name("新片", "9");
		db.updateDB_privated("1", "9");
		db.queryDB_id("9");
		assertEquals("5|9|新片|http://x/9.mp4|2|0|2014|1024|1;", rows(db.cursor));
		db.deletedata("9");
		db.queryDB();
		assertEquals("", rows(db.cursor));
		db.closeDB();
	}

	@Test
	public void microPushDb() {
		MicroPushDB db = new MicroPushDB("5");
		db.openDB(act);
		db.insertData("1", "消息", "2014-01-01");
		db.insertData("2", "b", "d");
		db.queryDB_id("1");
		assertEquals("5|1|消息|2014-01-01;", rows(db.cursor));
		db.deletedata("1");
		db.queryDB();
		assertEquals("5|2|b|d;", rows(db.cursor));
		db.closeDB();
	}

	@Test
	public void microQuanZiDb() {
		MicroQuanZiDB db = new MicroQuanZiDB("5");
		db.openDB(act);
		db.insertData("1", "好友", "6", "a.png");
		db.updateDB_name("1", "备注");
		db.queryDB_id("1");
		assertEquals("5|1|备注|6|a.png;", rows(db.cursor));
		db.updateDB_all("1", "c", "7", "b.png");
		db.queryDB();
		assertEquals("5|1|c|7|b.png;", rows(db.cursor));
		db.deletedata("1");
		db.queryDB();
		assertEquals("", rows(db.cursor));
		db.closeDB();
	}
}
