/*
 * Works the same way as DBManager but for snow.db, with its own static Context and handle, so the
 * two databases never share a connection. The file is always opened by bare name, so it lives in
 * the app's private database folder. DBHelper gives it the same three tables as data.db.
 * Transaction calls need getInstensce to have opened the handle first.
 */
package cn.zaldanix.ski.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SnowDBManager {
	private static Context                  context = null;
	
	private static SnowDBManager                dbManager = null;

	private static SQLiteDatabase            dataBase = null;
    
	private SnowDBManager(){
		
	}
    
	public static synchronized SnowDBManager getInstensce(Context con) {
		context = con;
		if (dbManager == null) {
			dbManager = new SnowDBManager();
		}
		if (dataBase == null) {
			dataBase = dbManager.getDatabase();
		}
		return dbManager; 
	}
	
	private SQLiteDatabase getDatabase(){		
		SQLiteDatabase db = null;
		String rtFileName =  DBContonst.DATABASE_SNOW ;
		db=new DBHelper( context, rtFileName ).getWritableDatabase();			
		return db;
	}
		
	public SQLiteDatabase getDataBase(){
		if (dataBase == null ) {
			dataBase = getDatabase();
		}
		if (!dataBase.isOpen() ) {
			dataBase = getDatabase();
		}
		return dataBase;
	}
	
	public void beginTransaction(){
		dataBase.beginTransaction();
	}
	
	/**
	 * Ending without setTransactionSuccessful discards the transaction's changes.
	 */
	public void rollbackTransaction() {
		dataBase.endTransaction();
	}
	
	public void commitTransaction() {
		dataBase.setTransactionSuccessful();
		dataBase.endTransaction();
	}
	
	public void freeDatabases(){
		 if (dataBase != null && dataBase.isOpen()) {
			 dataBase.close(); 
			 dataBase = null;
		 }
	}	
	
}
