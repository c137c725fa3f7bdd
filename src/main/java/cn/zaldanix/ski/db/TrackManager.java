/*
 * Reads and writes ski tracks, their GPS points and their per-run circle rows in the app's SQLite
 * database through DBManager, mapping each cursor row by column name into a Track, TrackPoint or
 * Track nested object. saveTrack is the main write path. It pulls raw points from the recording
 * store managed by WritedDatabaseManage and stores a track row and its points. It then splits the
 * points into circles with CircleAnalysis, stores one trackCircles row per circle, tags the points
 * with that row's id, and rewrites the track totals. Queries come from DBContonst with positional
 * string arguments, so the argument order must match the placeholders. Every cursor-reading method
 * closes its own cursor before returning, except findUndisposedPointsWithCursor.
 */
package cn.zaldanix.ski.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.core.CircleAnalysis;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.model.TrackPoint;
import cn.zaldanix.ski.utils.Ut;

import com.obverio.maps.applib.trackwriter.WritedDatabaseManage;

import java.util.ArrayList;
import java.util.List;

public class TrackManager {
	/**
	 * Supplies getDataBase() for every query, insert, update and delete here, and the transaction
	 * calls used by writedPointsSaveToDB.
	 */
	private DBManager	dbManager	= null;
	/**
	 * Needed to open the recording store and to obtain CircleAnalysis; the SQL methods do not use
	 * it.
	 */
	private Context	mContext;
	private static TrackManager singleton;
	
	private TrackManager(Context con, DBManager dbManager){
		mContext = con;
		this.dbManager = dbManager;
	}
	/**
	 * Returns the instance held in the static field when there is one; otherwise it returns a new
	 * manager wired to DBManager.getInstensce(ctx). The field is only read here.
	 */
	public static TrackManager getInstance(Context ctx){
		return (singleton == null ? new TrackManager(ctx, DBManager.getInstensce(ctx)): singleton);
	}
	/**
	 * Maps each row of the no-upload query to a Track holding only the summary columns; points are
	 * not loaded. Returns an empty list when the query yields no rows.
	 */
	public List<Track> findNoUploadTrack()
	{
		List<Track> mTracks = new ArrayList<Track>();
		Cursor c = dbManager.getDataBase().rawQuery ( DBContonst.TrackSQL.SELLECT_NO_UPLOAD, null);
		// moveToFirst is false for an empty result, so the do-while body runs only when at least
		// one row exists.
		if ( (c != null) && c.moveToFirst() )
		{
			do
			{
				Track track = new Track();
				track.setId(c.getLong(c.getColumnIndex("id")));
				track.setSkifield_id(c.getLong(c.getColumnIndex("skifield_id")));
				track.setSkifield_name(c.getString(c.getColumnIndex("skifield_name")));
				track.setSkifield_track_id(c.getLong(c.getColumnIndex("skifield_track_id")));
				track.setSkifield_track_name(c.getString(c.getColumnIndex("skifield_track_name")));
				track.setStartTime(c.getLong(c.getColumnIndex("begin_time")));
				track.setEndTime(c.getLong(c.getColumnIndex("end_time")));
				track.setDuration(c.getLong(c.getColumnIndex("total_time")));
				track.setDistance(c.getDouble(c.getColumnIndex("total_distance")));
				track.setAvgSpeed(c.getDouble(c.getColumnIndex("avg_speed")));
				track.setMaxSpeed(c.getDouble(c.getColumnIndex("max_speed")));
				track.setCircle(c.getInt(c.getColumnIndex("total_circle")));
				mTracks.add(track);
				
			}while (c.moveToNext());
		}
		// The cursor is closed on every path that obtained one. A null cursor simply leaves the
		// result empty.
		if(c != null && ! c.isClosed()){
			c.close();
		}	
		return mTracks;
	}
	/**
	 * Always returns a Track, never null; when no row matches, the Track keeps its default field
	 * values.
	 */
	public Track findTrackById(Long id, boolean hasPoints)
	{	
		Track track = new Track();
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(id));
		String[] selectionArgs = new String[list.size()];
		Cursor c = dbManager.getDataBase().rawQuery ( DBContonst.TrackSQL.SELECT_TRACK_BY_ID, list.toArray(selectionArgs));
		if ( (c != null) && c.moveToFirst() )
		{
			// If the query returned several rows, each one overwrites the same Track, so the last
			// row's values win.
			do
			{
				track.setId(c.getLong(c.getColumnIndex("id")));
				track.setSkifield_id(c.getLong(c.getColumnIndex("skifield_id")));
				track.setSkifield_name(c.getString(c.getColumnIndex("skifield_name")));
				track.setSkifield_track_id(c.getLong(c.getColumnIndex("skifield_track_id")));
				track.setSkifield_track_name(c.getString(c.getColumnIndex("skifield_track_name")));
				track.setStartTime(c.getLong(c.getColumnIndex("begin_time")));
				track.setEndTime(c.getLong(c.getColumnIndex("end_time")));
				track.setDuration(c.getLong(c.getColumnIndex("total_time")));
				track.setDistance(c.getDouble(c.getColumnIndex("total_distance")));
				track.setAvgSpeed(c.getDouble(c.getColumnIndex("avg_speed")));
				track.setMaxSpeed(c.getDouble(c.getColumnIndex("max_speed")));
				track.setCircle(c.getInt(c.getColumnIndex("total_circle")));
			}while (c.moveToNext());
		}
		if(c != null && ! c.isClosed()){
			c.close();
		}
		// Runs after the cursor is closed and uses the id read from the row, or the default id
		// when nothing matched.
		if(hasPoints) track.setPoints(this.findPointsByTrackid(track.getId()));
		return track;
	}
/**
 * Same lookup as the two-argument version, but whatPoint chooses which points are attached when
 * hasPoints is true.
 */
public Track findTrackById(Long id, boolean hasPoints,  boolean whatPoint)
	{	
		Track track = new Track();
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(id));
		String[] selectionArgs = new String[list.size()];
		Cursor c = dbManager.getDataBase().rawQuery ( DBContonst.TrackSQL.SELECT_TRACK_BY_ID, list.toArray(selectionArgs));
		if ( (c != null) && c.moveToFirst() )
		{
			do
			{
				track.setId(c.getLong(c.getColumnIndex("id")));
				track.setSkifield_id(c.getLong(c.getColumnIndex("skifield_id")));
				track.setSkifield_name(c.getString(c.getColumnIndex("skifield_name")));
				track.setSkifield_track_id(c.getLong(c.getColumnIndex("skifield_track_id")));
				track.setSkifield_track_name(c.getString(c.getColumnIndex("skifield_track_name")));
				track.setStartTime(c.getLong(c.getColumnIndex("begin_time")));
				track.setEndTime(c.getLong(c.getColumnIndex("end_time")));
				track.setDuration(c.getLong(c.getColumnIndex("total_time")));
				track.setDistance(c.getDouble(c.getColumnIndex("total_distance")));
				track.setAvgSpeed(c.getDouble(c.getColumnIndex("avg_speed")));
				track.setMaxSpeed(c.getDouble(c.getColumnIndex("max_speed")));
				track.setCircle(c.getInt(c.getColumnIndex("total_circle")));
			}while (c.moveToNext());
		}
		if(c != null && ! c.isClosed()){
			c.close();
		}
		if(hasPoints){
			// When true, only this track's points whose circle id equals UNDISPOSED are loaded;
			// when false, all of its points are loaded.
			if(whatPoint)
			track.setPoints(this.findUndisposedPoints(track.getId()));
			else 	track.setPoints(this.findPointsByTrackid(track.getId()));
		}
		return track;
	}
	/**
	 * Same row mapping as findNoUploadTrack, applied to every track the all-tracks query returns.
	 */
	public List<Track> getAllTracks()
	{
		List<Track> mTracks = new ArrayList<Track>();
		Cursor c = dbManager.getDataBase().rawQuery(DBContonst.TrackSQL.SELECT_ALL_TRACKS, null);
		if ( (c != null) && c.moveToFirst() )
		{
			do
			{
				Track track = new Track();
				track.setId(c.getLong(c.getColumnIndex("id")));
				track.setSkifield_id(c.getLong(c.getColumnIndex("skifield_id")));
				track.setSkifield_name(c.getString(c.getColumnIndex("skifield_name")));
				track.setSkifield_track_id(c.getLong(c.getColumnIndex("skifield_track_id")));
				track.setSkifield_track_name(c.getString(c.getColumnIndex("skifield_track_name")));
				track.setStartTime(c.getLong(c.getColumnIndex("begin_time")));
				track.setEndTime(c.getLong(c.getColumnIndex("end_time")));
				track.setDuration(c.getLong(c.getColumnIndex("total_time")));
				track.setDistance(c.getDouble(c.getColumnIndex("total_distance")));
				track.setAvgSpeed(c.getDouble(c.getColumnIndex("avg_speed")));
				track.setMaxSpeed(c.getDouble(c.getColumnIndex("max_speed")));
				track.setCircle(c.getInt(c.getColumnIndex("total_circle")));
				mTracks.add(track);
				
			}while (c.moveToNext());
		}
		if(c != null && ! c.isClosed()){
			c.close();
		}	
		return mTracks;
	}
	/**
	 * Each row yields a CircleStatistics taken from a throwaway Track and filled from the count,
	 * trackID and start_time columns.
	 */
	public List<Track.CircleStatistics> getCircleStatistics()
	{
		List<Track.CircleStatistics> mCircleStat = new ArrayList<Track.CircleStatistics>();
		Cursor c = dbManager.getDataBase().rawQuery(DBContonst.TrackSQL.SELECT_CIRCLE_STATICTICS, null);
		if ( (c != null) && c.moveToFirst() )
		{
			do
			{
				Track.CircleStatistics statictics = new Track().getCircleStatistics();
				statictics.setCount(c.getInt(c.getColumnIndex("count")));
				statictics.setTrackID(c.getLong(c.getColumnIndex("trackID")));
				statictics.setStart_time(c.getLong(c.getColumnIndex("start_time")));
				mCircleStat.add(statictics);
				
			}while (c.moveToNext());
		}
		if(c != null && ! c.isClosed()){
			c.close();
		}	
		return mCircleStat;
	}
	/**
	 * Loads one track's points in query order, including each point's row id and circle id;
	 * updatePointCircleID and the update and delete methods below match rows by that id.
	 */
	public List<TrackPoint> findPointsByTrackid(long id)
	{		
		List<TrackPoint> points = new ArrayList<TrackPoint>();
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(id));
		String[] selectionArgs = new String[list.size()];
		Cursor c = dbManager.getDataBase().rawQuery ( DBContonst.TrackSQL.SELECT_POINTS_BY_TRACKID, list.toArray(selectionArgs));
		if ( (c != null) && c.moveToFirst() )
		{
			do
			{
				TrackPoint point = new TrackPoint();
				point.setId(c.getLong(c.getColumnIndex("id")));
				point.setTrackid(c.getLong(c.getColumnIndex("track_id")));
				point.setLat(c.getDouble(c.getColumnIndex("lat")));
				point.setLon(c.getDouble(c.getColumnIndex("lon")));
				point.setAlt(c.getDouble(c.getColumnIndex("alt")));
				point.setSpeed(c.getFloat(c.getColumnIndex("speed")));
				point.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
				point.setCircleid(c.getLong(c.getColumnIndex("circle_id")));
				points.add(point);
			}while (c.moveToNext());
		}	
		if(c != null && ! c.isClosed()){
			c.close();
		}
		return points;
	}
	/**
	 * Three arguments are bound in this order: the UNDISPOSED marker, the track id, then the
	 * limit. SELECT_POINTS_BY_UNDISPOSED_LIMIT must use its placeholders in the same order, and
	 * the limit is bound as a string like the others.
	 */
	public List<TrackPoint> findUndisposedPoints(long id, int limit)
	{		
		List<TrackPoint> points = new ArrayList<TrackPoint>();
		List<String> list = new ArrayList<String>();
		list.add(Integer.toString(DBContonst.TrackCircles.UNDISPOSED));
		list.add(Long.toString(id));
		list.add(Integer.toString(limit));
		String[] selectionArgs = new String[list.size()];
		Cursor c = dbManager.getDataBase().rawQuery ( DBContonst.TrackSQL.SELECT_POINTS_BY_UNDISPOSED_LIMIT, list.toArray(selectionArgs));
		if ( (c != null) && c.moveToFirst() )
		{
			do
			{
				TrackPoint point = new TrackPoint();
				point.setId(c.getLong(c.getColumnIndex("id")));
				point.setTrackid(c.getLong(c.getColumnIndex("track_id")));
				point.setLat(c.getDouble(c.getColumnIndex("lat")));
				point.setLon(c.getDouble(c.getColumnIndex("lon")));
				point.setAlt(c.getDouble(c.getColumnIndex("alt")));
				point.setSpeed(c.getFloat(c.getColumnIndex("speed")));
				point.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
				point.setCircleid(c.getLong(c.getColumnIndex("circle_id")));
				points.add(point);
			}while (c.moveToNext());
		}
		
		if(c != null && ! c.isClosed()){
			c.close();
		}
		return points;
	}
	/**
	 * Reads raw recorded points from the separate store at DB_WRITED_POINTS_PATH. These rows carry
	 * no id, track id or circle id, and their time comes from the date column. saveTrack fills in
	 * the track and circle ids when it copies them into the points table.
	 */
	public List<TrackPoint> getWritedDBAllPoints(){
		List<TrackPoint> points = new ArrayList<TrackPoint>();
		WritedDatabaseManage sp = WritedDatabaseManage.getInstance(mContext, DataConstant.App.DB_WRITED_POINTS_PATH);
		Cursor c = sp.getAllPoints();
		
		if ( (c != null) && c.moveToFirst() )
		{
			do
			{
				TrackPoint point = new TrackPoint();
				point.setLat(c.getDouble(c.getColumnIndex("lat")));
				point.setLon(c.getDouble(c.getColumnIndex("lon")));
				point.setAlt(c.getDouble(c.getColumnIndex("alt")));
				point.setSpeed(c.getFloat(c.getColumnIndex("speed")));
				point.setTimestamp(c.getLong(c.getColumnIndex("date")));
				points.add(point);
			}while (c.moveToNext());
		}
		
		if(c != null && ! c.isClosed()){
			c.close();
		}
		return points;
	}
	/**
	 * Same as the limited variant, binding only the UNDISPOSED marker and the track id, in that
	 * order.
	 */
	public List<TrackPoint> findUndisposedPoints(long id)
	{		
		List<TrackPoint> points = new ArrayList<TrackPoint>();
		List<String> list = new ArrayList<String>();
		list.add(Integer.toString(DBContonst.TrackCircles.UNDISPOSED));
		list.add(Long.toString(id));
		String[] selectionArgs = new String[list.size()];
		Cursor c = dbManager.getDataBase().rawQuery ( DBContonst.TrackSQL.SELECT_POINTS_BY_UNDISPOSED, list.toArray(selectionArgs));
		if ( (c != null) && c.moveToFirst() )
		{
			do
			{
				TrackPoint point = new TrackPoint();
				point.setId(c.getLong(c.getColumnIndex("id")));
				point.setTrackid(c.getLong(c.getColumnIndex("track_id")));
				point.setLat(c.getDouble(c.getColumnIndex("lat")));
				point.setLon(c.getDouble(c.getColumnIndex("lon")));
				point.setAlt(c.getDouble(c.getColumnIndex("alt")));
				point.setSpeed(c.getFloat(c.getColumnIndex("speed")));
				point.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
				point.setCircleid(c.getLong(c.getColumnIndex("circle_id")));
				points.add(point);
			}while (c.moveToNext());
		}
		
		if(c != null && ! c.isClosed()){
			c.close();
		}
		return points;
	}
	/**
	 * Returns the open cursor without reading or closing it, so the caller iterates it and is
	 * responsible for closing it.
	 */
	public Cursor findUndisposedPointsWithCursor(long id)
	{		
		List<String> list = new ArrayList<String>();
		list.add(Integer.toString(DBContonst.TrackCircles.UNDISPOSED));
		list.add(Long.toString(id));
		String[] selectionArgs = new String[list.size()];
		Cursor c = dbManager.getDataBase().rawQuery ( DBContonst.TrackSQL.SELECT_POINTS_BY_UNDISPOSED, list.toArray(selectionArgs));
	
		return c;
	}

	/**
	 * Reads only the first row of the totals query, using the column names in
	 * DBContonst.TrackStatistics. An empty result returns the object with its default values.
	 */
	public Track.TrackStatictics trackStatictics()
	{
		Cursor c = dbManager.getDataBase().rawQuery(DBContonst.TrackSQL.SELECT_TRACK_STATICTICS, null);
		Track.TrackStatictics trackStatictics = new Track().getTrackStatictics();
		if ( (c != null) && c.moveToFirst() )
		{
			trackStatictics.setCircles(c.getInt(c.getColumnIndex(DBContonst.TrackStatistics.STATISTICS_CIRCLE)));
			trackStatictics.setMaxSpeed(c.getDouble(c.getColumnIndex(DBContonst.TrackStatistics.STATISTICS_SPEED)));
			trackStatictics.setSkifields(c.getInt(c.getColumnIndex(DBContonst.TrackStatistics.STATISTICS_SKIFIELD)));
			trackStatictics.setTotaldistance(c.getDouble(c.getColumnIndex(DBContonst.TrackStatistics.STATISTICS_DISTANCE)));
		}
		if(c != null && ! c.isClosed()){
			c.close();
		}
		return trackStatictics;
	}
	/**
	 * Inserts the summary without an id so the database assigns one, and returns insert's row id,
	 * which is -1 on failure. upload_time is not written here; only updateTrack sets it.
	 */
	public long addTrack(Track track)
	{
		ContentValues cv = new ContentValues();

		cv.put("skifield_id", track.getSkifield_id());
		cv.put("skifield_name", track.getSkifield_name());
		cv.put("skifield_track_id", track.getSkifield_track_id());
		cv.put("skifield_track_name", track.getSkifield_track_name());
		cv.put("begin_time", track.getStartTime());
		cv.put("end_time", track.getEndTime());
		cv.put("total_time", track.getDuration());
		cv.put("total_distance", track.getDistance());
		cv.put("avg_speed", track.getAvgSpeed());
		cv.put("max_speed", track.getMaxSpeed());
		cv.put("total_circle", track.getCircle());
		
		return dbManager.getDataBase().insert("track",	null, cv);
	}
	/**
	 * Returns the id from the first row of the current-day query, or 0 when the query yields no
	 * row.
	 */
	public long getCurrentDayTrackID(){
		long trackID = 0;
		Cursor c = dbManager.getDataBase().rawQuery(DBContonst.TrackSQL.SELECT_TRACKID_BY_CURRENT_DAY, null);
		if ( (c != null) && c.moveToFirst())
		{
			trackID = c.getLong(c.getColumnIndex("id"));
		}
		if(c != null && ! c.isClosed()){
			c.close();
		}
		return trackID;	
	}
	
	/**
	 * Returns the saved track with its points, or null when there were no recorded points or no
	 * circles were found.
	 */
	public Track saveTrack(long _skiFieldId, String _skiFieldName	){
		List<TrackPoint> points = getWritedDBAllPoints();
		// Only an empty, non-null list stops here, and at this point nothing has been written yet.
		if( points != null && points.size() <= 0 ){
			return null;
		}
		Track mTrack = new Track();
		mTrack.setPoints(points);
		mTrack.setSkifield_id(_skiFieldId);
		mTrack.setSkifield_name(_skiFieldName);
		// Totals are computed from the raw points before the insert, so the new track row already
		// carries them.
		mTrack.CalculateStat();
		mTrack.calculateStatFull();		
		long trackID = this.addTrack(mTrack);
		// Reloads the stored row so mTrack carries the database id. Its points are not loaded yet.
		mTrack = this.findTrackById(trackID,false);
		// Points are inserted under the new track id and then read back, so each carries its own
		// row id. The raw list has no ids, and updatePointCircleID matches rows by id.
		this.writedPointsSaveToDB(mTrack,points);
		mTrack.setPoints(this.findPointsByTrackid(mTrack.getId()));
		// The recording store is emptied only after the copy, so an exception thrown earlier
		// leaves the recorded points in place.
		WritedDatabaseManage.getInstance(mContext, DataConstant.App.DB_WRITED_POINTS_PATH).deleteAllPoints();

		// The analysis receives the stored points, with their ids, and returns one Track per
		// detected circle.
		CircleAnalysis analysis = CircleAnalysis.getInstance(mContext);
		analysis.setTrackPoints(mTrack.getPoints());
		List<Track> circleTrack = analysis.getCircleTracks();
		if (circleTrack.size() > 0) {
			for (int j = 0; j < circleTrack.size(); j++) {
				
			
				// Each circle's totals are computed from its own points and copied into its
				// TrackCircle, which is linked to the saved track and ski field.
				Track track = circleTrack.get(j);
				track.CalculateStat();
				track.calculateStatFull();
				Track.TrackCircle trackCircle = track.getTrackCircle();
				trackCircle.setAvgSpeed(track.getAvgSpeed());
				trackCircle.setDistance(track.getDistance());
				trackCircle.setDuration(track.getDuration());
				trackCircle.setMaxSpeed(track.getMaxSpeed());
				trackCircle.setStartDate(track.getStartTime());
				trackCircle.setTrackID(trackID);
				trackCircle.setSkiFleldID(_skiFieldId);
				trackCircle.setSkiField(_skiFieldName);
				
				// The new trackCircles row id becomes circle_id for every point in this circle.
				long trackCircleID = this.insertTrackCircles(trackCircle);
				this.updatePointCircleID(track.getPoints(), trackCircleID);
			}
			
			Ut.dd("circleTrack size = " + circleTrack.size());
		}else{
			// Returning null here leaves the track row and its points stored and the recording
			// store already cleared.
			return null;
		}
		// Adds the number of circles to the count on the reloaded row, for example 0 + 3 = 3, then
		// recomputes totals from mTrack's points before updateTrack writes them back.
		mTrack.setCircle(mTrack.getCircle() + circleTrack.size());
		mTrack.CalculateStat();
		mTrack.calculateStatFull();
		// Any point of this track still marked UNDISPOSED is switched to DISPOSED before the track
		// row is rewritten.
		this.updatePointUndisponsed2disponsed(mTrack.getId());
		this.updateTrack(mTrack);
		return mTrack;
	}
	/**
	 * Returns only the last update's result, so an empty list gives false. Example: three points
	 * where the third update changes no row gives false even though two rows changed.
	 */
	public boolean updatePointCircleID(List<TrackPoint> _points, long _circleID){

		boolean res = false;
		for (TrackPoint trackPoint : _points) {
			res = this.updatePointCircleID(trackPoint, _circleID);
			Ut.dd("update point _circleID = " + _circleID + "trackPoint id =" + trackPoint.getId());
		}
		return res;
	}
	
	/**
	 * The track must already have its database id. Each point object is changed in place to carry
	 * that track id and the DISPOSED circle id before its insert. An empty list starts no
	 * transaction.
	 */
	public  void writedPointsSaveToDB(Track track, List<TrackPoint> points){

		if(points.size() > 0){
			dbManager.beginTransaction();
			
			for (TrackPoint trackPoint : points) {
				trackPoint.setTrackid(track.getId());
				trackPoint.setCircleid(DBContonst.TrackCircles.DISPOSED);
				addTrackPoint(trackPoint);
			}
			dbManager.commitTransaction();
		}
		
	}
	/**
	 * Bulk update that binds UNDISPOSED and then the track id for ARG_POINT_UNDISPONSED2DISPONSED.
	 * It returns false when no row was UNDISPOSED.
	 */
	public boolean updatePointUndisponsed2disponsed(long trackId)
	{
		List<String> list = new ArrayList<String>();
		list.add(Integer.toString(DBContonst.TrackCircles.UNDISPOSED));
		list.add(Long.toString(trackId));
		String[] args = new String[list.size()];
		ContentValues cv = new ContentValues();
		cv.put("circle_id", DBContonst.TrackCircles.DISPOSED);
		return dbManager.getDataBase().update("points", cv, DBContonst.ARG_POINT_UNDISPONSED2DISPONSED, list.toArray(args)) > 0;
	}
	/**
	 * Sets circle_id on the single row matching the point's id; true when a row changed.
	 */
	public boolean updatePointCircleID(TrackPoint _point, long _circleID){
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(_point.getId()));
		String[] args = new String[list.size()];
		ContentValues cv = new ContentValues();
		cv.put("circle_id", _circleID);
		return dbManager.getDataBase().update("points", cv, DBContonst.ARG_POINT_ID, list.toArray(args)) > 0;
	}
	
	/**
	 * Returns the new row id, which saveTrack uses as circle_id for that circle's points.
	 */
	public long insertTrackCircles(Track.TrackCircle circle){
		Ut.dd("insert trackCircle trackid = " + circle.getTrackID());
		ContentValues cv = new ContentValues();

		cv.put("trackid", circle.getTrackID());
		cv.put("skifield_id", circle.getSkiFleldID());
		cv.put("skifield_name", circle.getSkiField());
		cv.put("skifield_track_id", circle.getSkiFieldTrackID());
		cv.put("begin_time", circle.getStartDate());
		cv.put("distance", circle.getDistance());
		cv.put("avg_speed", circle.getAvgSpeed());
		cv.put("max_speed", circle.getMaxSpeed());
		cv.put("total_time", circle.getDuration());
		
		return dbManager.getDataBase().insert("trackCircles", null, cv);
	}
	/**
	 * Reads the first column of the first row as the count, or 0 when the query returns no row.
	 */
	public long getTrackCircleCountByTrackID(long trackID){
		long count = 0;
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(trackID));
		String[] selectionArgs = new String[list.size()];
		Cursor c = dbManager.getDataBase().rawQuery	(DBContonst.TrackSQL.SELECT_COUNT_CIRCLES, list.toArray(selectionArgs));
		if((c != null) && c.moveToFirst()){
			count = c.getLong(0);
		}	
		if(c != null && ! c.isClosed()){
			c.close();
		}	
		return count;		
	}
	 /**
	  * Maps each circle row for the track. StartDate holds Ut.getUtcTimePlus of the stored
	  * begin_time, not the raw column value.
	  */
	 public List<Track.TrackCircle> getTrackCircleByTrackID(long trackID){
		  List<Track.TrackCircle> circles = new ArrayList<Track.TrackCircle>();
		  List<String> list = new ArrayList<String>();
			list.add(Long.toString(trackID));
			String[] selectionArgs = new String[list.size()];
			Cursor c = dbManager.getDataBase().rawQuery	(DBContonst.TrackSQL.SELECT_CIRCLES_BY_TRACKID, list.toArray(selectionArgs));
			if((c != null) && c.moveToFirst()){
				do{
					Track.TrackCircle circle = new Track().getTrackCircle();
					circle.setId(c.getLong(c.getColumnIndex("id")));
					circle.setAvgSpeed(c.getDouble(c.getColumnIndex("avg_speed")));
					circle.setDistance(c.getDouble(c.getColumnIndex("distance")));
					circle.setDuration(c.getDouble(c.getColumnIndex("total_time")));
					circle.setMaxSpeed(c.getDouble(c.getColumnIndex("max_speed")));
					circle.setSkiField(c.getString(c.getColumnIndex("skifield_name")));
					circle.setSkiFieldTrackID(c.getLong(c.getColumnIndex("skifield_track_id")));
					circle.setSkiFleldID(c.getLong(c.getColumnIndex("skifield_id")));
					circle.setStartDate(Ut.getUtcTimePlus(c.getLong(c.getColumnIndex("begin_time"))));
					circle.setTrackID(c.getLong(c.getColumnIndex("trackid")));
					circles.add(circle);
				}while(c.moveToNext());
			}
			
			if(c != null && ! c.isClosed()){
				c.close();
			}
			return circles;
		  
	  }
	/**
	 * Rewrites every summary column plus upload_time on the row whose id matches; true when at
	 * least one row changed.
	 */
	public boolean updateTrack(Track track)
	{
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(track.getId()));
		String[] args = new String[list.size()];
		
		ContentValues cv = new ContentValues();
		
		cv.put("skifield_id", track.getSkifield_id());
		cv.put("skifield_name", track.getSkifield_name());
		cv.put("skifield_track_id", track.getSkifield_track_id());
		cv.put("skifield_track_name", track.getSkifield_track_name());
		cv.put("begin_time", track.getStartTime());
		cv.put("end_time", track.getEndTime());
		cv.put("total_time", track.getDuration());
		cv.put("total_distance", track.getDistance());
		cv.put("avg_speed", track.getAvgSpeed());
		cv.put("max_speed", track.getMaxSpeed());
		cv.put("total_circle", track.getCircle());
		cv.put("upload_time", track.getUploadTime());
		
		return dbManager.getDataBase().update("track", cv, DBContonst.UPDATE_TRACKS, list.toArray(args)) > 0;
	}
	/**
	 * Changes only total_circle on the matching track row.
	 */
	public boolean updateTrackTotalCircle(long trackID, long circles)
	{
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(trackID));
		String[] args = new String[list.size()];
		
		ContentValues cv = new ContentValues();
		cv.put("total_circle", circles);
		return dbManager.getDataBase().update("track", cv, DBContonst.UPDATE_TRACKS, list.toArray(args)) > 0;
	}
	/**
	 * Delegates to the Long overload and discards its result. Points and circle rows of the track
	 * are left untouched.
	 */
	public void deleteTrack(Track track)
	{
		deleteTrack(Long.valueOf(track.getId()));
	}
	/**
	 * Deletes every point carrying this circle id; true when any row was removed.
	 */
	public boolean deletePointByCircleID(long _circleID){
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(_circleID));
		String[] arg = new String[list.size()];
		return dbManager.getDataBase().delete("points", DBContonst.ARG_POINT_CIRCLE_ID, list.toArray(arg)) > 0;	
	}
	/**
	 * Deletes every point of the track; true when any row was removed.
	 */
	public boolean deletePointByTrackID(long _trackID){
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(_trackID));
		String[] arg = new String[list.size()];
		return dbManager.getDataBase().delete("points", DBContonst.ARG_POINT_TRACKID, list.toArray(arg)) > 0;	
	}
	public boolean deleteTrack(Long id)
	{
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(id));
		String[] arg = new String[list.size()];
		// @1 is an SQLite numbered parameter, bound to the single argument.
		return dbManager.getDataBase().delete("track", "id = @1", list.toArray(arg)) > 0;	
	}
	/**
	 * Removes all circle rows of a track, leaving their points and circle ids as they are.
	 */
	public boolean deleteTrackCircleByTrackID(long trackId)
	{
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(trackId));
		String[] arg = new String[list.size()];
		
		return dbManager.getDataBase().delete("trackCircles", DBContonst.ARG_TRACKID, list.toArray(arg)) > 0;	
	}
	/**
	 * Removes one circle row by its id; points that reference it are not changed.
	 */
	public boolean deleteTrackCircleByID(long circleId)
	{
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(circleId));
		String[] arg = new String[list.size()];
		
		return dbManager.getDataBase().delete("trackCircles", DBContonst.ARG_CIRCLEID, list.toArray(arg)) > 0;	
	}
	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long  addTrackPoint( TrackPoint trackPoint)
	{
		return dbManager.getDataBase().insert("points", null, pointValues(trackPoint));
	}
	/**
	 * Writes every column of the point to the row with its id. Returns the number of rows changed.
	 */
	public long updateTrackPoint(TrackPoint trackPoint)
	{
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(trackPoint.getId()));
		String[] args = new String[list.size()];
		return dbManager.getDataBase().update("points", pointValues(trackPoint), DBContonst.ARG_POINT_ID, list.toArray(args));
	}
	/**
	 * The number of deleted rows is discarded, so callers cannot tell whether the point existed.
	 */
	public void deleteTrackPoint(TrackPoint trackPoint)
	{
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(trackPoint.getId()));
		String[] arg = new String[list.size()];
		dbManager.getDataBase().delete("points", DBContonst.ARG_POINT_ID, list.toArray(arg));
	}
	/**
	 * Shared by add and update so both write the same seven columns. The id is left out, so an
	 * insert lets the database assign it and an update keeps the existing one.
	 */
	private ContentValues pointValues(TrackPoint trackPoint)
	{
		ContentValues cv = new ContentValues();
		cv.put("track_id", trackPoint.getTrackid());
		cv.put("lat", trackPoint.getLat());
		cv.put("lon", trackPoint.getLon());
		cv.put("alt", trackPoint.getAlt());
		// The float speed is widened to double before it is stored.
		cv.put("speed", (double) trackPoint.getSpeed());
		cv.put("timestamp", trackPoint.getTimestamp());
		cv.put("circle_id", trackPoint.getCircleid());
		return cv;
	}
	/**
	 * Collects skifield_id from every row of the query, keeping duplicates and query order as
	 * returned.
	 */
	public List<Long> getSnowPack(){
		List<Long> snowPark = new ArrayList<Long>();
		Cursor c = dbManager.getDataBase().rawQuery(DBContonst.TrackSQL.SELECT_ALL_SNOWPACK, null);
		if ( (c != null) && c.moveToFirst() )
		{
			do
			{
				long id = c.getLong(c.getColumnIndex("skifield_id"));
				snowPark.add(id);
			}
			while (c.moveToNext());
		}
		if(c != null && ! c.isClosed()){
			c.close();
		}
			
		return snowPark;
		
	}

}
