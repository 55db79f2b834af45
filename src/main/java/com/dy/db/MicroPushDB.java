/*
 * Saves push messages per user in a SQLite file named from the constructor's id, with message id,
 * content and date columns. openDB must come first. Each statement method creates the table on
 * SQLiteException and retries once, and the two queries leave their rows in the public cursor
 * field for the caller to read and close.
 */
package com.dy.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class MicroPushDB {
	private String userId;
	public SQLiteDatabase db;
	public Cursor cursor;

	public MicroPushDB(String id) {
		userId = id;
	}

	/**
	 * Opens the file only while db is null; for id "42" it is "/Push_DB42_DB.db3" under the files
	 * directory.
	 */
	public void openDB(Activity activity) {
		if (db == null) {
			// 创建或打开数据库
			db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir()
					.toString() + "/Push_DB" + userId + "_DB.db3", null);
		}
	}

	// 建库
	public void createDB() {
		db.execSQL("create table IF NOT EXISTS save_msp_db("
				+ "_id integer primary key autoincrement,"
				+ "userid varchar(100)," + "push_id varchar(100),"
				+ "push_content varchar(2000)," + "push_date varchar(50))");
	}

	// 添数
	public void insertData(String id, String content,String date) {
		try{
		 // The value order follows createDB. On
		 // SQLiteException the table is created and the insert retried once.
		 db.execSQL("insert into save_msp_db values(null,?,?,?,?)",new Object[] { userId, id, content, date });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("insert into save_msp_db values(null,?,?,?,?)",new Object[] { userId, id, content, date });
		}
	}

	// 查数
	public void queryDB() {
		try{
		 // Returns all messages of this user in whatever order SQLite yields them, since the query
		 // has no ORDER BY.
		 cursor = db.rawQuery("select * from save_msp_db where userid=?", new String[] { String.valueOf(userId) });
		}catch(SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from save_msp_db where userid=?", new String[] { String.valueOf(userId) });
		}
	}

	// 查数
	public void queryDB_id(String id) {
		try{
		 cursor = db.rawQuery("select * from save_msp_db where userid=? and push_id=?",
				new String[] { String.valueOf(userId), String.valueOf(id) });
		}catch(SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from save_msp_db where userid=? and push_id=?",
					new String[] { String.valueOf(userId), String.valueOf(id) });
		}
	}

	// 删数
	public void deletedata(String push_id) {
		try{
		 // Removes only this user's rows with the given push_id; an unknown id deletes nothing.
		 db.execSQL("delete from save_msp_db where userid=? and push_id=?",
				new Object[] { String.valueOf(userId), String.valueOf(push_id) });
		}catch(SQLiteException e) {
			createDB();
			db.execSQL("delete from save_msp_db where userid=? and push_id=?",
					new Object[] { String.valueOf(userId), String.valueOf(push_id) });
		}
	}

	public void closeCursor() {
		if (cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
	}

	public void closeDB() {
		// Clears db after closing so that openDB can reopen the file.
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
