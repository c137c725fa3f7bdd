/*
 * Opens the SQLite file that buffers track points. onCreate adds the trackpoints table when the
 * file is new, and onUpgrade does nothing at version 1.
 */
package com.obverio.maps.applib.trackwriter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 轨迹缓存数据库的helper，单例模式；数据库文件放在给定的路径
 */
public class WritedDatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	/**
	 * IF NOT EXISTS makes this statement do nothing on a file that already has the table.
	 */
	private static final String CREATE_TABLE_TRACKPOINTS = "CREATE TABLE IF NOT EXISTS trackpoints ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, trackid INTEGER, lat DOUBLE, lon DOUBLE, "
			+ "alt DOUBLE, speed FLOAT, date INTEGER)";

	private static WritedDatabaseHelper singleton = null;

	private WritedDatabaseHelper(Context context, String path) {
		super(context, path, null, DATABASE_VERSION);
	}

	/**
	 * The folder of the path is created on every call, so the file can be opened again after the
	 * folder was removed.
	 */
	public static WritedDatabaseHelper getInstance(Context context, String path) {
		new File(path).getParentFile().mkdirs();
		// Only the first call creates the helper. Later calls get that same instance, with the
		// first call's context and path, whatever path they pass.
		if (singleton == null) {
			singleton = new WritedDatabaseHelper(context, path);
		}
		return singleton;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_TRACKPOINTS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
