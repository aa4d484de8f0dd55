/*
 * Shares one writable SQLite connection through a lazily created singleton. It counts opens so
 * that the connection closes only after every openDatabase call has been matched by a
 * closeDatabase call.
 */
package com.dorrovik.pose.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao {
	private static BaseDao baseDao = null;
	private SQLiteDatabase db = null;
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; reset to 0 whenever a new
	 * connection is opened.
	 */
	private int dbCount;
	private Context context;

	private BaseDao(Context context) {
		this.context = context;
	}

	protected synchronized SQLiteDatabase openDatabase() {
		if (db == null || !db.isOpen()) {
			db = (new DataBaseHelper(context)).getWritableDatabase();
			dbCount = 0;
		}
		dbCount++;
		return db;
	}

	protected synchronized void closeDatabase() {
		if (db != null && db.isOpen()) {
			dbCount--;
			if (dbCount <= 0) {
				dbCount = 0;
				db.close();
			}
		}
	}

	public static BaseDao newInstance(Context context) {
		if (baseDao == null) {
			baseDao = new BaseDao(context);
		}
		return baseDao;
	}
}
