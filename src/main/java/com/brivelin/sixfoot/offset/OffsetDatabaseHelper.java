/*
 * Opens an SQLite database at a file path taken from PathUtils instead of the app's default
 * database folder, and hands out one shared helper through getInstance. onCreate and onUpgrade do
 * nothing, so the schema already in that file is used as found, and a version bump runs no
 * migration.
 */
package com.brivelin.sixfoot.offset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivelin.sixfoot.path.utils.PathUtils;

/**
 * 坐标矫正 sqlite 的helper
 * 单例模式
 */
public class OffsetDatabaseHelper extends SQLiteOpenHelper {

    private static final String OFFSET_DATABASE_NAME = "offset.db";
    private static final int DATABASE_VERSION = 1;

    public static OffsetDatabaseHelper singleton = null;

    private static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS offset ("
            + "lat DOUBLE DEFAULT '0', "
            + " lng DOUBLE DEFAULT '0', "
            + " offset_x DOUBLE DEFAULT '0', "
            + " offset_y DOUBLE DEFAULT '0', "
            + " offset_lng DOUBLE DEFAULT '0', "
            + " offset_lat DOUBLE DEFAULT '0')  ";

    /**
     * 构造函数
     */
    private OffsetDatabaseHelper(Context context) {
        // Passing an absolute path as the name puts the database file where PathUtils says, not in
        // the context's own database directory.
        super(context, PathUtils.getOffsetDBFile(OFFSET_DATABASE_NAME).getAbsolutePath(), null, DATABASE_VERSION);
    }

    /**
     * 单例模式
     */
    public static OffsetDatabaseHelper getInstance(Context ctx){
        // Only the first caller's context is used; ctx is ignored on every later call.
        if (singleton==null){
            singleton = new OffsetDatabaseHelper(ctx);
        }
        return singleton;
    }

    /**
     * 创建回调
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //no need
    }

    /**
     * 更新
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //no need
    }
}
