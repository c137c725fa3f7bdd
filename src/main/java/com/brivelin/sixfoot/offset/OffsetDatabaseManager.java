/*
 * Looks up coordinate-correction offsets for a longitude and latitude. fixOffset cuts both values
 * down to a 0.1-degree cell, checks the in-memory OffsetCache keyed on that cell, and on a miss
 * queries the offset table through the read handle. Rows that are found get cached. A miss returns
 * a zero-shift Offset and is not cached. getInstance must run before any other method, since it
 * sets up the static cache and the database handles they all share.
 */
package com.brivelin.sixfoot.offset;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zaldanix.ski.utils.Ut;
import com.brivelin.sixfoot.offset.cache.OffsetCache;
import com.brivelin.sixfoot.offset.model.Offset;

/**
 * 坐标矫正 服务 DatabaseManager
 * 使用单例模式
 */
public class OffsetDatabaseManager {

    public static OffsetDatabaseManager singleton = null;

    private static OffsetCache offsetCache = null;

    private SQLiteDatabase rsd = null;
    private SQLiteDatabase wsd = null;

    private final String TAG = getClass().getName();

    private OffsetDatabaseManager(){}

    /**
     * 获得单例对象
     * @param ctx 上下文
     * @return 实例化对象
     */
    public static OffsetDatabaseManager getInstance(Context ctx){
        if (singleton==null){
            // The static cache is created only together with the singleton, so it starts empty
            // once per process.
            offsetCache = new OffsetCache();

            OffsetDatabaseHelper offsetDatabaseHelper = OffsetDatabaseHelper.getInstance(ctx);
            SQLiteDatabase wsd = offsetDatabaseHelper.getWritableDatabase();
            SQLiteDatabase rsd = offsetDatabaseHelper.getReadableDatabase();
            singleton = new OffsetDatabaseManager();
            singleton.wsd = wsd;
            singleton.rsd = rsd;
        }
        return singleton;
    }

    /**
     * 坐标纠偏
     * @param lng 原始经度
     * @param lat 原始纬度
     * @return offsetrecord
     */
    public Offset fixOffset(double lng,double lat){
        // Truncation toward zero, e.g. 116.397 becomes (int)1163.97 = 1163, then 116.3; -33.87
        // becomes -338, then -33.8.
        lng = doubleSplit(lng);
        lat = doubleSplit(lat);

        // The key is the two cut values joined as text, e.g. lng 116.3 and lat 39.9 give
        // "116.339.9".
        Offset offset = offsetCache.get(convertLngLat2String(lng,lat));
        if (offset!=null){
            Ut.d(TAG+"use cache location offset");
        }else {
            Ut.d(TAG+"use offset from database");
            offset = SelectOffsetByLngLat(lng,lat);
        }
        return offset;
    }

    /**
     * 经纬度切分
     */
    private double doubleSplit(double pDouble) {
        int n1 = (int)(pDouble*10); //這裡切成0.1度的矩形，故乘以10
        return n1/10.0;
    }

    /**
     * 根据经纬度查询offset值
     * @param lng 原始经度
     * @param lat 原始纬度
     * @return offset对象
     */
    private Offset SelectOffsetByLngLat(double lng, double lat){
        Offset offset = new Offset();
        // The values are matched for exact equality as Java prints them, so stored rows must hold
        // the same one-decimal cell values.
        String sql = "select * from offset where lng="+lng+" and lat="+lat;
        Cursor mCursor =	rsd.rawQuery(sql, null);
        // Only the first matching row is read; any other rows for that cell are ignored.
        if (mCursor.moveToFirst()){
            offset.setLng(mCursor.getDouble(mCursor.getColumnIndex("lng")));
            offset.setLat(mCursor.getDouble(mCursor.getColumnIndex("lat")));
            offset.setOffset_x(mCursor.getDouble(mCursor.getColumnIndex("offset_x")));
            offset.setOffset_y(mCursor.getDouble(mCursor.getColumnIndex("offset_y")));
            offset.setOffset_lng(mCursor.getDouble(mCursor.getColumnIndex("offset_lng")));
            offset.setOffset_lat(mCursor.getDouble(mCursor.getColumnIndex("offset_lat")));

            // The key uses the cut values, so every point in the same cell hits this entry later.
            offsetCache.put(convertLngLat2String(lng,lat),offset); //缓存
        }else {
            // Misses are not cached, so each later call for this cell queries the database again.
            Ut.dd("no offset lan: " + lng + "   lat: " + lat);

            // On a miss the shift is 0, so the point stays where it is; offset_x and offset_y stay unset.
            offset.setLng(lng);
            offset.setLat(lat);
            offset.setOffset_lng(0);
            offset.setOffset_lat(0);
        }
        if (mCursor!=null){
            mCursor.close();
        }

        return offset;
    }

    /**
     * 经纬度改变为string
     * @param lng 经度
     * @param lat 纬度
     * @return 经纬度string
     */
    private String convertLngLat2String(double lng, double lat){
        // No separator is added between the two values.
        return String.valueOf(lng)+String.valueOf(lat);
    }
}
