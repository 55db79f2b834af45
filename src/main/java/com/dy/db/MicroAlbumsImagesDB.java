/*
 * Stores image url and size rows for one album of one user, in a SQLite file named from both ids
 * given to the constructor. openDB must run before any other method. Each statement method creates
 * the table and retries once on SQLiteException, and the query leaves its rows in the public
 * cursor field for the caller to read and close.
 */
package com.dy.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class MicroAlbumsImagesDB {
	private String uid, titleid;
	public SQLiteDatabase db;
	public Cursor cursor;

	/**
	 * Both ids stay fixed for the object's life and fill the uid and id columns of every insert,
	 * query and delete.
	 */
	public MicroAlbumsImagesDB(String userId, String id) {
		uid = userId;
		titleid = id;
	}

	/**
	 * The ids are joined with no separator; for user "5" and album "9" the file is "/mai59_DB.db3"
	 * under the files directory.
	 */
	public void openDB(Activity activity) {
		if (db == null) {
			// 创建或打开数据库
			db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir()
					.toString() + "/mai" + uid + titleid + "_DB.db3", null);
		}
	}

	// 建库
	public void createDB() {
		db.execSQL("create table IF NOT EXISTS save_mai_db("
				+ "_id integer primary key autoincrement," + "uid varchar,"
				+ "id varchar," + "image_url varchar," + "image_size varchar)");
	}

	// 添数
	public void insertData(String image_url, String image_size) {
		try {
			db.execSQL("insert into save_mai_db values(null,?,?,?,?)",
					new Object[] { uid, titleid, image_url, image_size });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("insert into save_mai_db values(null,?,?,?,?)",
					new Object[] { uid, titleid, image_url, image_size });
		}
	}

	// 查数
	public void queryDB_Id() {
		try {
			cursor = db.rawQuery("select * from save_mai_db where id=? and uid=?",
					new String[] { String.valueOf(titleid), String.valueOf(uid) });
		} catch (SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from save_mai_db where id=? and uid=?",
					new String[] { String.valueOf(titleid), String.valueOf(uid) });
		}
	}

	// 删数
	public void deletedata_item() {
		try {
			// Deletes every image row of this album for this user, not a single image.
			db.execSQL("delete from save_mai_db where uid=? and id=?",
					new Object[] { String.valueOf(uid), String.valueOf(titleid) });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("delete from save_mai_db where uid=? and id=?",
					new Object[] { String.valueOf(uid), String.valueOf(titleid) });
		}
	}

	public void closeCursor() {
		if (cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
	}

	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
