/*
 * Stores per-user album records in a SQLite file under the activity's files directory, with one
 * file for each uid passed to the constructor. Callers must call openDB first, because every other
 * method uses db directly. On SQLiteException, each insert, query, update and delete runs createDB
 * and retries the same statement once, so the table need not exist beforehand. Queries return
 * nothing: they leave their rows in the public cursor field, which the caller reads and then
 * releases with closeCursor before closeDB.
 */
package com.dy.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class MicroAlbumsDB {
	/**
	 * Owner id used in the file name, in every inserted row, and in the filters of the query and
	 * delete methods.
	 */
	public String uid;
	public SQLiteDatabase db;
	public Cursor cursor;

	public MicroAlbumsDB(String userId){
		uid = userId;
	}

	/**
	 * Opens or creates the file only while db is null, so repeated calls reuse the open handle;
	 * for uid "42" the path is the files directory plus "/madb42_DB.db3".
	 */
	public void openDB(Activity activity) {
		if (db == null) {
			// 创建或打开数据库
			db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir()
					.toString() + "/madb" + uid + "_DB.db3", null);
		}
	}

	// 建库
	public void createDB() {
		db.execSQL("create table IF NOT EXISTS save_ma_db("
				+ "_id integer primary key autoincrement,"
				+ "uid varchar,"
				+ "id varchar,"
				+ "photourl varchar,"
				+ "name varchar,"
				+ "smallname varchar,"
				+ "musicurl varchar,"
				+ "musicsize varchar,"
				+ "isdownload varchar,"
				+ "privated varchar)");
	}

	// 添数
	public void insertData(String id, String photourl, String name,
			String smallname, String musicurl, String musicsize,String isdownload,String privated) {
		try{
		 // The insert names no columns, so the nine placeholders must follow createDB's column
		 // order after _id, which gets null so SQLite assigns the autoincrement key.
		 db.execSQL("insert into save_ma_db values(null,?,?,?,?,?,?,?,?,?)",
				new Object[] {uid, id, photourl, name,smallname, musicurl, musicsize, isdownload, privated });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("insert into save_ma_db values(null,?,?,?,?,?,?,?,?,?)",
					new Object[] {uid, id, photourl, name,smallname, musicurl, musicsize, isdownload, privated });
		}
	}

	// 查数
	public void queryDB() {
		try{
		 // Returns only rows whose uid column equals the field; when nothing matches, the cursor
		 // holds no rows.
		 cursor = db.rawQuery("select * from save_ma_db where uid=?", new String[] { String.valueOf(uid) });
		}catch(SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from save_ma_db where uid=?", new String[] { String.valueOf(uid) });
		}
	}

	// 查数
	public void queryDB_ID(String id) {
		try{
		 cursor = db.rawQuery("select * from save_ma_db where uid=? and id=?",
				new String[] { String.valueOf(uid), String.valueOf(id) });
		}catch(SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from save_ma_db where uid=? and id=?",
					new String[] { String.valueOf(uid), String.valueOf(id) });
		}
	}

	// 改数
	public void updateDB_isdownload(String uid,String id, String isdownload) {
		try{
		 // The uid parameter hides the field here and in the other update methods, so rows are
		 // matched on the caller's uid and id; String.valueOf turns a null argument into the text
		 // "null".
		 db.execSQL("update save_ma_db set isdownload=? where uid=? and id=?",
				new Object[] { String.valueOf(isdownload), String.valueOf(uid), String.valueOf(id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("update save_ma_db set isdownload=? where uid=? and id=?",
					new Object[] { String.valueOf(isdownload), String.valueOf(uid), String.valueOf(id) });
		}
	}

	// 改数
	public void updateDB_private(String uid,String id, String privated) {
		try{
		 db.execSQL("update save_ma_db set privated=? where uid=? and id=?",
				new Object[] { String.valueOf(privated), String.valueOf(uid), String.valueOf(id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("update save_ma_db set privated=? where uid=? and id=?",
					new Object[] { String.valueOf(privated), String.valueOf(uid), String.valueOf(id) });
		}
	}

	// 改数
	public void updateDB_title(String uid,String id, String title,String smallname) {
		try{
		 db.execSQL("update save_ma_db set name=?, smallname=? where uid=? and id=?",
				new Object[] { String.valueOf(title), String.valueOf(smallname), String.valueOf(uid), String.valueOf(id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("update save_ma_db set name=?, smallname=? where uid=? and id=?",
					new Object[] { String.valueOf(title), String.valueOf(smallname), String.valueOf(uid), String.valueOf(id) });
		}
	}

	// 改数
	public void updateDB_all(String uid,String id, String photourl, String title,String smallname, String musicurl,String musicsize,String privated) {
		try{
		 // The SET list is not in createDB order, so each array entry must stay aligned with it:
		 // title goes to name, then photourl, musicurl, musicsize, privated, and smallname last.
		 db.execSQL("update save_ma_db set name=?,photourl=?, musicurl=?,musicsize=?,privated=?,smallname=? where uid=? and id=?",
				new Object[] { String.valueOf(title), String.valueOf(photourl), String.valueOf(musicurl), String.valueOf(musicsize),
						String.valueOf(privated), String.valueOf(smallname), String.valueOf(uid), String.valueOf(id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("update save_ma_db set name=?,photourl=?, musicurl=?,musicsize=?,privated=?,smallname=? where uid=? and id=?",
					new Object[] { String.valueOf(title), String.valueOf(photourl), String.valueOf(musicurl), String.valueOf(musicsize),
							String.valueOf(privated), String.valueOf(smallname), String.valueOf(uid), String.valueOf(id) });
		}
	}

	// 删表
	public void deleteAllData() {
		try{
		 // Drops the whole table, including rows of every uid; the next insert or query then fails
		 // with SQLiteException and recreates the table through its catch path.
		 db.execSQL("DROP TABLE IF EXISTS save_ma_db");
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("DROP TABLE IF EXISTS save_ma_db");
		}
	}

	// 删数
	public void deletedata_item(String titleid) {
		try{
		 // Removes this object's rows whose id equals titleid; an unknown id deletes nothing.
		 db.execSQL("delete from save_ma_db where uid=? and id=?",
				new Object[] { String.valueOf(uid), String.valueOf(titleid) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("delete from save_ma_db where uid=? and id=?",
					new Object[] { String.valueOf(uid), String.valueOf(titleid) });
		}
	}

	/**
	 * Does nothing when no query has set cursor; nulling the field keeps a second call from
	 * closing it again.
	 */
	public void closeCursor() {
		if (cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
	}

	/**
	 * Clears db after closing so a later openDB opens the file again instead of keeping the closed
	 * handle.
	 */
	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
