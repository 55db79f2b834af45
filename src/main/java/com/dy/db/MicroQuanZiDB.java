/*
 * Holds one user's circle posts in a SQLite file named from the constructor's id, each with
 * content, friend ids and an image url. openDB must run before any other call. Each statement
 * method catches SQLiteException, creates the table and repeats the statement once, so the table
 * need not exist beforehand. Queries store their rows in the public cursor field, which the caller
 * closes with closeCursor.
 */
package com.dy.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class MicroQuanZiDB {
	private String uid;
	public SQLiteDatabase db;
	public Cursor cursor;

	public MicroQuanZiDB(String userId) {
		uid = userId;
	}

	/**
	 * For id "42" the file is "/quanzi42_DB.db3" in the files directory; a second call keeps the
	 * open handle.
	 */
	public void openDB(Activity activity) {
		if (db == null) {
			// 创建或打开数据库
			db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir()
					.toString() + "/quanzi" + uid + "_DB.db3", null);
		}
	}

	// 建库
	public void createDB() {
		db.execSQL("create table IF NOT EXISTS save_mqz_db("
				+ "_id integer primary key autoincrement," + "userid varchar,"
				+ "id varchar," + "content varchar," + "friendsid varchar,"
				+ "img_url varchar)");
	}

	// 添数
	public void insertData(String id, String content, String friendsid,
			String img_url) {
		try{
		// After the null _id the column order is userid, id, content, friendsid, img_url, matching
		// createDB.
		db.execSQL("insert into save_mqz_db values(null,?,?,?,?,?)",
				new Object[] { uid, id, content, friendsid,img_url });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("insert into save_mqz_db values(null,?,?,?,?,?)",
					new Object[] { uid, id, content, friendsid,img_url });
		}
	}

	// 查数
	public void queryDB() {
		try{
		// Returns every post of this user; when there are none, the cursor holds no rows.
		cursor = db
				.rawQuery("select * from save_mqz_db where userid=?",
						new String[] { String.valueOf(uid) });
		}catch(SQLiteException e) {
			createDB();
			cursor = db
					.rawQuery("select * from save_mqz_db where userid=?",
							new String[] { String.valueOf(uid) });
		}
	}

	// 查数
	public void queryDB_id(String id) {
		try{
		// If the same id was inserted twice, both rows come back, because id has no unique
		// constraint.
		cursor = db.rawQuery("select * from save_mqz_db where userid=? and id=?",
				new String[] { String.valueOf(uid), String.valueOf(id) });
		}catch(SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from save_mqz_db where userid=? and id=?",
					new String[] { String.valueOf(uid), String.valueOf(id) });
		}
	}
	
	// 改数
	public void updateDB_name(String id,String name) {
		try{
		// Despite the parameter name, this writes only the content column; the other columns keep
		// their values.
		db.execSQL("update save_mqz_db set content=? where userid=? and id=?",
				new Object[] { String.valueOf(name), String.valueOf(uid), String.valueOf(id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("update save_mqz_db set content=? where userid=? and id=?",
					new Object[] { String.valueOf(name), String.valueOf(uid), String.valueOf(id) });
		}
	}

	// 改数
	public void updateDB_all(String id,String content,String friendsid,String img_url) {
		try{
		// String.valueOf binds nulls as the text "null".
		db.execSQL("update save_mqz_db set content=?,friendsid=?,img_url=? where userid=? and id=?",
				new Object[] { String.valueOf(content), String.valueOf(friendsid), String.valueOf(img_url),
						String.valueOf(uid), String.valueOf(id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("update save_mqz_db set content=?,friendsid=?,img_url=? where userid=? and id=?",
					new Object[] { String.valueOf(content), String.valueOf(friendsid), String.valueOf(img_url),
							String.valueOf(uid), String.valueOf(id) });
		}
	}

	// 删数
	public void deletedata(String id) {
		try{
		// Removes only this user's rows with the given id.
		db.execSQL("delete from save_mqz_db where id = ? and userid=?",
				new Object[] { String.valueOf(id), String.valueOf(uid) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("delete from save_mqz_db where id = ? and userid=?",
					new Object[] { String.valueOf(id), String.valueOf(uid) });
		}
	}

	public void closeCursor() {
		if (cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
	}

	public void closeDB() {
		// Nulling db lets a later openDB reopen the file.
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
