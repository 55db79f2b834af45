/*
 * Keeps one local SQLite table of saved login details (an id, name, photo url, phone number and
 * two login flags per row) in user_DB.db3 under the app's files directory. Every method uses the
 * shared db field, so openDB must come first. queryDB leaves its result in the public cursor field
 * for the caller to read and release with closeCursor. Each write and query catches
 * SQLiteException, calls createDB and retries once, so the table reappears after deleteAllData
 * drops it.
 */
package com.dy.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

// 用户登陆信息表
public class UserDB {

	/**
	 * Holds the result of the latest queryDB; queryDB replaces the reference and only closeCursor
	 * closes and clears it.
	 */
	public Cursor cursor;
	public SQLiteDatabase db;

	// 打开sqlite数据库实例
	public void openDB(Activity activity) {
		// The null check reuses an open handle; closeDB sets the field back to null so a later
		// openDB opens the file again.
		if (this.db == null) {
			this.db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir().toString() + "/" + "user_DB.db3", null);
		}
	}

	// 创建一个表
	public void createDB() {
		// 创建登陆表
		this.db.execSQL("create table IF NOT EXISTS save_user_db(" + "_id integer primary key autoincrement," + "id varchar," + "name varchar,"
				+ "photourl varchar," + "phonenumber varchar," + "qqlogin varchar," + "sinalogin varchar" + ")");
	}

	// 向表中加入数据
	public void insertData(String id, String name, String photourl, String phonenumber, String qqlogin, String sinalogin) {
		try {
			// The leading null lets SQLite assign the autoincrement _id, and the six values must
			// follow createDB's column order; a null argument is bound as SQL NULL here, unlike
			// the update methods.
			this.db.execSQL("insert into save_user_db values(null,?,?,?,?,?,?)", new Object[] { id, name, photourl, phonenumber, qqlogin, sinalogin });
		} catch (SQLiteException e) {
			// A failed insert is taken to mean the table is gone (for example after
			// deleteAllData()), so the table is created and the insert retried once. A second
			// failure propagates.
			createDB();
			this.db.execSQL("insert into save_user_db values(null,?,?,?,?,?,?)", new Object[] { id, name, photourl, phonenumber, qqlogin, sinalogin });
		}
	}

	// 表中数据查询
	public void queryDB(String uid) {
		try {
			// Rows match on the text id column, not _id; String.valueOf turns a null uid into the
			// text "null", so such a call looks for that literal.
			this.cursor = this.db.rawQuery("select * from save_user_db where id=?", new String[] { String.valueOf(uid) });
		} catch (SQLiteException e) {
			// createDB uses IF NOT EXISTS, so this call does no harm when the table already exists
			// and the retry runs whatever caused the first failure.
			createDB();
			this.cursor = this.db.rawQuery("select * from save_user_db where id=?", new String[] { String.valueOf(uid) });
		}
	}

	public void updateDB_all(String uid, String nick, String photo, String phone, String isqq, String issina) {
		try {
			this.db.execSQL("update save_user_db set name=?, photourl=?, phonenumber=?, qqlogin=?, sinalogin=? where id=?",
					new Object[] { String.valueOf(nick), String.valueOf(photo), String.valueOf(phone), String.valueOf(isqq),
							String.valueOf(issina), String.valueOf(uid) });
		} catch (SQLiteException e) {
			createDB();
			this.db.execSQL("update save_user_db set name=?, photourl=?, phonenumber=?, qqlogin=?, sinalogin=? where id=?",
					new Object[] { String.valueOf(nick), String.valueOf(photo), String.valueOf(phone), String.valueOf(isqq),
							String.valueOf(issina), String.valueOf(uid) });
		}
	}

	public void updateDB_isqq(String uid, String isqq) {
		try {
			this.db.execSQL("update save_user_db set qqlogin=? where id=?", new Object[] { String.valueOf(isqq), String.valueOf(uid) });
		} catch (SQLiteException e) {
			createDB();
			this.db.execSQL("update save_user_db set qqlogin=? where id=?", new Object[] { String.valueOf(isqq), String.valueOf(uid) });
		}
	}

	public void updateDB_issina(String uid, String issina) {
		try {
			this.db.execSQL("update save_user_db set sinalogin=? where id=?", new Object[] { String.valueOf(issina), String.valueOf(uid) });
		} catch (SQLiteException e) {
			createDB();
			this.db.execSQL("update save_user_db set sinalogin=? where id=?", new Object[] { String.valueOf(issina), String.valueOf(uid) });
		}
	}

	public void updateDB_phone(String uid, String phone) {
		try {
			this.db.execSQL("update save_user_db set phonenumber=? where id=?", new Object[] { String.valueOf(phone), String.valueOf(uid) });
		} catch (SQLiteException e) {
			createDB();
			this.db.execSQL("update save_user_db set phonenumber=? where id=?", new Object[] { String.valueOf(phone), String.valueOf(uid) });
		}
	}

	public void deleteAllData() {
		try {
			// Drops the whole table rather than deleting rows; IF EXISTS keeps a repeat call from
			// failing, and the next insert or query recreates it through its catch block.
			this.db.execSQL("DROP TABLE IF EXISTS save_user_db");
		} catch (SQLiteException e) {
			createDB();
			this.db.execSQL("DROP TABLE IF EXISTS save_user_db");
		}
	}

	public void deletedata_item(String uid) {
		try {
			this.db.execSQL("delete from save_user_db where id=?", new Object[] { String.valueOf(uid) });
		} catch (SQLiteException e) {
			createDB();
			this.db.execSQL("delete from save_user_db where id=?", new Object[] { String.valueOf(uid) });
		}
	}

	// 关闭cursor对象
	public void closeCursor() {
		if (this.cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
	}

	// 关闭数据库实例
	public void closeDB() {
		if (this.db != null && this.db.isOpen()) {
			this.db.close();
			this.db = null;
		}
	}
}
