/*
 * Caches one studio's contact details (phone, name, address, location, version, version url, web
 * url) in a SQLite file keyed by the id given to the constructor. openDB must come first. Each
 * statement method catches SQLiteException, runs createDB and retries once, and queryDB leaves its
 * rows in the public cursor field. updateDB_all rewrites every detail column for this id, while
 * deleteAllData drops the table so that the next statement recreates it.
 */
package com.dy.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class PhotoStudioDB {
	public SQLiteDatabase db;
	public Cursor cursor;
	public String wid;

	public PhotoStudioDB(String id) {
		wid = id;
	}

	/**
	 * The name includes a literal plus sign: for id "7" the file is "/photostudio+7_DB.db3".
	 */
	public void openDB(Activity activity) {
		if (db == null) {
			// 创建或打开数据库
			db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir()
					.toString() + "/photostudio+" + wid + "_DB.db3", null);
		}
	}

	// 建库
	public void createDB() {
		db.execSQL("create table IF NOT EXISTS save_pstudio_db("
				+ "_id integer primary key autoincrement," + "wid varchar,"
				+ "phone varchar," + "name varchar," + "address varchar,"
				+ "lotlat varchar," + "version varchar,"
				+ "version_Url varchar," + "weburl varchar)");
	}

	// 添数
	public void insertData(String phone, String name, String address,
			String lotlat, String version, String version_url, String weburl) {
		try {
			// Takes eight positional values after the null _id, in createDB order; version_url
			// fills the version_Url column.
			db.execSQL("insert into save_pstudio_db values(null,?,?,?,?,?,?,?,?)",
					new Object[] { wid, phone, name, address, lotlat, version,
							version_url, weburl });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("insert into save_pstudio_db values(null,?,?,?,?,?,?,?,?)",
					new Object[] { wid, phone, name, address, lotlat, version,
							version_url, weburl });
		}
	}

	// 查数
	public void queryDB() {
		try {
			cursor = db.rawQuery("select * from save_pstudio_db where wid=?",
					new String[] { String.valueOf(wid) });
		} catch (SQLiteException e) {
			createDB();
			cursor = db.rawQuery("select * from save_pstudio_db where wid=?",
					new String[] { String.valueOf(wid) });
		}
	}

	// 改数
	public void updateDB_all(String phone, String name, String address,
			String lotlat, String version, String version_url, String weburl) {
		try {
			// Changes only rows already stored for this wid; if none exists the update changes
			// nothing, so an insert has to come first.
			db.execSQL("update save_pstudio_db set phone=?, name=?, address=?"
					+ ", lotlat=?, version=?, version_Url=? , weburl=? where wid=?",
					new Object[] { String.valueOf(phone), String.valueOf(name), String.valueOf(address),
							String.valueOf(lotlat), String.valueOf(version), String.valueOf(version_url),
							String.valueOf(weburl), String.valueOf(wid) });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("update save_pstudio_db set phone=?, name=?, address=?"
					+ ", lotlat=?, version=?, version_Url=? , weburl=? where wid=?",
					new Object[] { String.valueOf(phone), String.valueOf(name), String.valueOf(address),
							String.valueOf(lotlat), String.valueOf(version), String.valueOf(version_url),
							String.valueOf(weburl), String.valueOf(wid) });
		}
	}

	// 删表
	public void deleteAllData() {
		try {
			// Removes the table with all its rows; the next insert or query fails with
			// SQLiteException, and its catch path recreates the table.
			db.execSQL("DROP TABLE IF EXISTS save_pstudio_db");
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("DROP TABLE IF EXISTS save_pstudio_db");
		}
	}

	// 删数
	public void deletedata_item() {
		try {
			// Deletes this wid's rows but keeps the table, unlike deleteAllData.
			db.execSQL("delete from save_pstudio_db where wid=?",
					new Object[] { String.valueOf(wid) });
		} catch (SQLiteException e) {
			createDB();
			db.execSQL("delete from save_pstudio_db where wid=?",
					new Object[] { String.valueOf(wid) });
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
