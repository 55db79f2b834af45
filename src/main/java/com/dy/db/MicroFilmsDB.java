/*
 * Keeps a per-user list of video records in a SQLite file named from the id given to the
 * constructor. Each record has columns for title, url, state, a change flag, date, size and a
 * private flag. openDB must be called before anything else. Each statement method catches
 * SQLiteException, runs createDB and retries once, so a missing table is created on first use.
 * Queries put their rows in the public cursor field, which the caller reads and then closes with
 * closeCursor.
 */
package com.dy.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class MicroFilmsDB {
	private String userId;
	public SQLiteDatabase db;
	public Cursor cursor;

	public MicroFilmsDB(String id) {
		userId = id;
	}

	/**
	 * Reuses an existing handle; for id "42" the path is the files directory plus
	 * "/MySpaceVideo42_DB.db3".
	 */
	public void openDB(Activity activity) {
		if (db == null) {
			// 创建或打开数据库
			db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir()
					.toString() + "/MySpaceVideo" + userId + "_DB.db3", null);
		}
	}

	// 建库
	public void createDB() {
		// SQLite does not enforce the varchar lengths; the declared types only give these columns
		// text affinity.
		db.execSQL("create table IF NOT EXISTS save_msv_db("
				+ "_id integer primary key autoincrement," + "userid varchar(100),"
				+ "video_id varchar(100)," + "video_title varchar(200),"
				+ "video_url varchar(200)," + "video_state varchar(200),"
				+ "video_change varchar(1)," + "video_date varchar(50),"
				+ "size varchar," + "privated varchar)");
	}

	// 添数
	public void insertData(String video_id, String video_title,
			String video_url, String video_state, String ischange, String date,
			int size,String privated) {
		try{
		 // Values are positional after the null _id, so their order must match createDB; size is
		 // bound as an integer, and the text affinity of its column stores it as text, so 2048
		 // becomes "2048".
		 db.execSQL(
				"insert into save_msv_db values(null,?,?,?,?,?,?,?,?,?)",
				new Object[] { userId, video_id, video_title, video_url,
						video_state, ischange, date, size,privated });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL(
					"insert into save_msv_db values(null,?,?,?,?,?,?,?,?,?)",
					new Object[] { userId, video_id, video_title, video_url,
							video_state, ischange, date, size,privated });
		}
	}

	// 查数
	public void queryDB() {
		try{
		 cursor = db.rawQuery("select * from save_msv_db where userid=?",
				new String[] { String.valueOf(userId) });
		}catch(SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from save_msv_db where userid=?",
					new String[] { String.valueOf(userId) });
		}
	}

	// 查数
	public void queryDB_id(String video_id) {
		try{
		 cursor = db.rawQuery("select * from save_msv_db where userid=? and video_id=?",
				new String[] { String.valueOf(userId), String.valueOf(video_id) });
		}catch(SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from save_msv_db where userid=? and video_id=?",
					new String[] { String.valueOf(userId), String.valueOf(video_id) });
		}
	}

	// 改数
	public void updateDB_state(String video_state, String video_change,
			String video_id) {
		try{
		 // Sets the state and the change flag together for one video of this user; a null state is
		 // written as the text "null" through String.valueOf.
		 db.execSQL("update save_msv_db set video_state=?,video_change=? where userid=? and video_id=?",
				new Object[] { String.valueOf(video_state), String.valueOf(video_change),
						String.valueOf(userId), String.valueOf(video_id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("update save_msv_db set video_state=?,video_change=? where userid=? and video_id=?",
					new Object[] { String.valueOf(video_state), String.valueOf(video_change),
							String.valueOf(userId), String.valueOf(video_id) });
		}
	}

	// 改数
	public void updateDB_name(String video_name, String video_id) {
		try{
		 db.execSQL("update save_msv_db set video_title=? where userid=? and video_id=?",
				new Object[] { String.valueOf(video_name), String.valueOf(userId), String.valueOf(video_id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("update save_msv_db set video_title=? where userid=? and video_id=?",
					new Object[] { String.valueOf(video_name), String.valueOf(userId), String.valueOf(video_id) });
		}
	}

	// 改数
	public void updateDB_privated(String privated, String video_id) {
		try{
		 db.execSQL("update save_msv_db set privated=? where userid=? and video_id=?",
				new Object[] { String.valueOf(privated), String.valueOf(userId), String.valueOf(video_id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("update save_msv_db set privated=? where userid=? and video_id=?",
					new Object[] { String.valueOf(privated), String.valueOf(userId), String.valueOf(video_id) });
		}
	}

	// 改数
	public void updateDB_all(String video_id, String video_title,
			String video_url, String video_date, String video_change, int size,String privated) {
		try{
		 // Converts size with String.valueOf, so 2048 is bound as "2048", the same text the insert
		 // path stores; video_state keeps its current value.
		 db.execSQL("update save_msv_db set video_title=?,video_url=?,video_date=?,size=?"
				+ ",video_change=?,privated=? where userid=? and video_id=?",
				new Object[] { String.valueOf(video_title), String.valueOf(video_url), String.valueOf(video_date),
						String.valueOf(size), String.valueOf(video_change), String.valueOf(privated),
						String.valueOf(userId), String.valueOf(video_id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("update save_msv_db set video_title=?,video_url=?,video_date=?,size=?"
					+ ",video_change=?,privated=? where userid=? and video_id=?",
					new Object[] { String.valueOf(video_title), String.valueOf(video_url), String.valueOf(video_date),
							String.valueOf(size), String.valueOf(video_change), String.valueOf(privated),
							String.valueOf(userId), String.valueOf(video_id) });
		}
	}

	// 删数
	public void deletedata(String video_id) {
		try{
		 // Unlike the other methods, this matches on video_id alone, so rows with that id are
		 // removed for every userid in the table.
		 db.execSQL("delete from save_msv_db where video_id = ?",
				new Object[] { String.valueOf(video_id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("delete from save_msv_db where video_id = ?",
					new Object[] { String.valueOf(video_id) });
		}
	}

	/**
	 * Does nothing when no query has run; nulling the field keeps a second call from closing the
	 * cursor again.
	 */
	public void closeCursor() {
		if (cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
	}

	/**
	 * Nulls db so that openDB will open the file again.
	 */
	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
