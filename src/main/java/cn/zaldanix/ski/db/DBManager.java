/*
 * Keeps one process-wide writable handle to data.db in static fields, shared by every caller.
 * getInstensce records the latest Context and opens the database on first use. getDataBase reopens
 * it when the handle is null or closed. The transaction methods act on the static handle directly,
 * so getInstensce must have run first. freeDatabases closes the handle and clears it so the next
 * call opens a new one.
 */
package cn.zaldanix.ski.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.zaldanix.ski.common.DataConstant;

import java.io.File;

public class DBManager {
	private static Context                  context = null;
	
	private static DBManager                dbManager = null;

	private static SQLiteDatabase            dataBase = null;
    
	private DBManager(){
		
	}
    
	/**
	 * The stored Context is replaced on every call; the latest one is used whenever the database
	 * is reopened.
	 */
	public static synchronized DBManager getInstensce(Context con) {
		context = con;
		if (dbManager == null) {
			dbManager = new DBManager();
		}
		if (dataBase == null) {
			dataBase = dbManager.getDatabase();
		}
		return dbManager; 
	}
	
	private SQLiteDatabase getDatabase(){		
		SQLiteDatabase db = null;
		File rt_DatabaseFile = null;
		// With external storage mounted, the file goes under DataConstant.App.Directory on that
		// storage, and missing folders are created. Otherwise the bare name puts it in the app's
		// private database folder. These are separate files, so a change in storage state switches
		// which data is seen.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	       File dir = Environment.getExternalStorageDirectory();
	       String dbPath = dir.getAbsolutePath() + "/";
	       rt_DatabaseFile = new File(dbPath + DataConstant.App.Directory);
	       if(!rt_DatabaseFile.exists()){
	    	   rt_DatabaseFile.mkdirs();
	       }
	       String rtFileName = rt_DatabaseFile.getAbsolutePath() + "/" + DBContonst.DATABASE;
	       db=new DBHelper( context, rtFileName ).getWritableDatabase();			
	       
		}else{
		   db = new DBHelper( context, DBContonst.DATABASE ).getWritableDatabase();
		}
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
	 * Ends the transaction without marking it successful, so SQLite discards its changes.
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
			 // The handle is set to null after closing so that getDataBase or getInstensce opens a
			 // fresh one.
			 dataBase.close(); 
			 dataBase = null;
		 }
	}	
	
}
