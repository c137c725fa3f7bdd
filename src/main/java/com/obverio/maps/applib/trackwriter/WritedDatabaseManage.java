/*
 * Keeps one shared pair of readable and writable SQLite handles on the trackpoints table, used to
 * add, clear and read recorded track points. getInstance must be called first: it opens both
 * handles once, and later calls return that same object until freeDatabase closes everything and
 * clears it. The first stored row can be read back as a Location, or as a one-item PoiPoint list
 * whose coordinates may be shifted by an offset looked up for that point.
 */
package com.obverio.maps.applib.trackwriter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.obverio.maps.applib.kml.PoiPoint;
import com.brivelin.sixfoot.offset.OffsetDatabaseManager;
import com.brivelin.sixfoot.offset.model.Offset;

import java.util.ArrayList;
import java.util.List;

import org.andnav.osm.util.GeoPoint;

/**
 * 本类用于管理轨迹数据库,使用一个Helper实例并管理其readdb和writedb
 */
public class WritedDatabaseManage {
	
	private static WritedDatabaseHelper writedDatabaseHelper;
	private SQLiteDatabase rsd = null;
	private SQLiteDatabase wsd = null;
	private final String TAG = this.getClass().getName();

	private static WritedDatabaseManage singleton;   

	private WritedDatabaseManage() 
	{
    }

	public static WritedDatabaseManage getInstance(Context context,String dbName) 
	{
        // The context and dbName only matter on the first call; later calls with a different name
        // still get the database opened first.
        if (singleton == null) 
        {
    		writedDatabaseHelper = WritedDatabaseHelper.getInstance(context,dbName);
    		SQLiteDatabase wsd = writedDatabaseHelper.getWritableDatabase();
    		SQLiteDatabase rsd = writedDatabaseHelper.getReadableDatabase();
    		singleton = new WritedDatabaseManage();
    		singleton.wsd = wsd;
    		singleton.rsd = rsd;
        }

        return singleton;
	}
	
	public void freeDatabase()
	{
		if (rsd.isOpen())
			rsd.close();
		if (wsd.isOpen())
			wsd.close();
		if (writedDatabaseHelper!=null)
			writedDatabaseHelper.close();
			
		// Clearing the instance makes the next getInstance reopen the helper and both handles.
		singleton = null;
	}
	
	/**
	 * 获取数据库中的轨迹点信息 
	 * @return Cursor
	 */
	public Cursor getAllPoints() 
	{
		// The caller owns the returned cursor and must close it.
		return rsd.rawQuery("select * from trackpoints", null);
	}
	
	/**
	 * 添加一条轨迹信息
	 */
	public void addPoint(final double lat,final double lon,final double alt,final float speed,final long date)
	{
		ContentValues cv = new ContentValues();
		// trackid is always 0, so every point belongs to the same track.
		cv.put("trackid", 0);
		cv.put("lat", lat);
		cv.put("lon", lon);
		cv.put("alt", alt);
		cv.put("speed", speed);
		cv.put("date", date);
		
		wsd.insert("trackpoints", null, cv) ;
	}
	
	/**
	 * 删除全部轨迹点
	 * @return 删除的行数
	 */
	public int deleteAllPoints()
	{
		return wsd.delete("trackpoints", null, null) ;
	}
	
	/**
	 * 获取轨迹起点位置
	 */
	public Location getStartLocation()
	{
		// limit 1 with no ordering takes whichever row SQLite yields first.
		String sql = "select * from trackpoints  limit 1";
		
		// On an empty table this Location is returned with its default zero fields rather than
		// null.
		Location tempPt = new Location("");
		
		Cursor cur =  rsd.rawQuery(sql, null) ;
		
		if (cur!=null)
		{
			if (cur.moveToFirst())
			{
				tempPt.setLatitude(cur.getDouble(cur.getColumnIndex("lat")));
				tempPt.setLongitude(cur.getDouble(cur.getColumnIndex("lon")));
				tempPt.setTime(cur.getLong(cur.getColumnIndex("date")));
			}
			
			cur.close();
		}
		
		return tempPt;
	}
	
	public List<PoiPoint> getStartPoint()
	{
		String sql = "select * from trackpoints  limit 1";
		
		return doCreatePoiListFromCursor(rsd.rawQuery(sql, null));
	}
	
	/**
	 * Reads the same row as getStartPoint, but its coordinates pass through the offset lookup.
	 */
	public List<PoiPoint> getStartPointWithOffset(Context mCtx,int zoom,GeoPoint centerpoint,double deltax,double deltay)
	{
		String sql = "select * from trackpoints  limit 1";
		
		return doCreatePoiListFromCursor(mCtx,rsd.rawQuery(sql, null));
	}
	
	private List<PoiPoint> doCreatePoiListFromCursor(Cursor cur)
	{
		ArrayList<PoiPoint> items = new ArrayList<PoiPoint>();
		
		if (cur!=null)
		{
			if (cur.moveToFirst())
			{					
				do{
					// Degrees are scaled to integer microdegrees and truncated, so 39.9087654
					// becomes 39908765.
					PoiPoint tempPt = new PoiPoint(
							0,
							"起点",
							"",
							new GeoPoint(
									(int) (cur.getDouble(cur.getColumnIndex("lat")) * 1E6), 
									(int) (cur.getDouble(cur.getColumnIndex("lon")) * 1E6)),
							0,0
							);
					
					items.add(tempPt);
				}while(cur.moveToNext());
			}
			
			// The cursor is closed here, so callers only ever receive the list.
			cur.close();
		}
		
		return items;
	}
	
	private List<PoiPoint> doCreatePoiListFromCursor(Context mCtx,Cursor cur)
	{
		ArrayList<PoiPoint> items = new ArrayList<PoiPoint>();
		
		if (cur!=null)
		{
			if (cur.moveToFirst())
			{					
				do{
					//纠偏
					Offset offset = OffsetDatabaseManager.getInstance(mCtx).fixOffset(cur.getDouble(cur.getColumnIndex("lon")),cur.getDouble(cur.getColumnIndex("lat"))); 

					// fixOffset takes longitude first; the returned deltas are added in degrees
					// before the 1E6 scaling.
					PoiPoint tempPt = new PoiPoint(
							0,
							"起点",
							"",
							new GeoPoint(
									(int) ((cur.getDouble(cur.getColumnIndex("lat")) + offset.getOffset_lat()) * 1E6), 
									(int) ((cur.getDouble(cur.getColumnIndex("lon")) + offset.getOffset_lng()) * 1E6)),
							0,0
							);
					
					items.add(tempPt);
				}while(cur.moveToNext());
			}
			
			cur.close();
		}
		
		return items;
	}
}
