/*
 * Opens a named SQLite file and, on its first creation only, runs the three CREATE statements. The
 * database is at version 1 and onUpgrade does nothing, so edited CREATE strings never reach a file
 * that already exists.
 */
package cn.zaldanix.ski.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	private final static int version=1;
	
	public DBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Fixes the schema version at 1 for callers that give only a file name.
	 */
	public DBHelper(Context context,String dbName){
		super(context,dbName,null,version);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {	
		db.execSQL(DBContonst.SQL_CREATE_TRACK);
		db.execSQL(DBContonst.SQL_CREATE_TRACK_CIRCLES);
		db.execSQL(DBContonst.SQL_CREATE_POINT);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		;//skipping
	}

}
