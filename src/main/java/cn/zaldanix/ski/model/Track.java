/*
 * Holds one recorded ski session: its ordered TrackPoint list, statistics derived from those
 * points, ski-field labels and the upload time. The point list is null after construction, so
 * setPoints must come before addTrackPoint or the statistics methods. CalculateStat fills count,
 * duration and distance. calculateStatFull then uses distance and duration for pace and moving
 * speed, so the calls must come in that order. The inner classes hold per-circle and overall
 * statistics and need an enclosing Track, which the get factory methods supply.
 */
package cn.zaldanix.ski.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class Track implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at -999 until setId stores a real id.
	 */
	private long id=-999;
	private List<TrackPoint> points;
	private double distance; // meters
	private long endTime;
	private long startTime;
	private double maxSpeed;
	private double avgSpeed;
	private double avgPace;
	private double minEle;
	private double maxEle;
	private double altGap;
	/**
	 * Total of timestamp differences between points while moving, added by calculateStatFull.
	 */
	private int moveTime;
	private double avgMoveSpeed;
	/**
	 * Whole seconds between the first and last point, set by CalculateStat.
	 */
	private double duration;
	// ski only
	private int circle;
	/**
	 * Point count from CalculateStat; nothing reads it.
	 */
	private int count; // points count

	// skiField
	private long skifield_id;
	private String skifield_name;
	private long skifield_track_id;
	private String skifield_track_name;
	
	private long uploadTime;

	/**
	 * rise
	 */
	private double rise; // rise differ
	/**
	 * Sum of the downward altitude steps, added as negative values, so it is zero or negative.
	 */
	private double drop; // drop differ
	
	public double getRise() {
		return rise;
	}

	public void setRise(double rise) {
		this.rise = rise;
	}

	public double getDrop() {
		return drop;
	}

	public void setDrop(double drop) {
		this.drop = drop;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public double getDuration() {
		return duration;
	}

	public double getAltGap() {
		return altGap;
	}

	public Track() {

	}


	/**
	 * Throws NullPointerException unless setPoints has given a list first.
	 */
	public void addTrackPoint(TrackPoint point) {
		points.add(point);
	}

	public void addTrackPoints(List<TrackPoint> points) {
		for (TrackPoint point : points) {
			this.points.add(point);
		}
	}

	public void setAltGap(double altGap) {
		this.altGap = altGap;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public double getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(double avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public double getAvgPace() {
		return avgPace;
	}

	public void setAvgPace(double avgPace) {
		this.avgPace = avgPace;
	}

	public double getMinEle() {
		return minEle;
	}

	public void setMinEle(double minEle) {
		this.minEle = minEle;
	}

	public double getMaxEle() {
		return maxEle;
	}

	public void setMaxEle(double maxEle) {
		this.maxEle = maxEle;
	}

	public int getMoveTime() {
		return moveTime;
	}

	public void setMoveTime(int moveTime) {
		this.moveTime = moveTime;
	}

	public double getAvgMoveSpeed() {
		return avgMoveSpeed;
	}

	public void setAvgMoveSpeed(double avgMoveSpeed) {
		this.avgMoveSpeed = avgMoveSpeed;
	}

	

	public int getCircle() {
		return circle;
	}

	public void setCircle(int circle) {
		this.circle = circle;
	}

	

	public List<TrackPoint> getPoints() {
		return points;
	}

	public void setPoints(List<TrackPoint> points) {
		this.points = points;
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}


	public long getSkifield_id() {
		return skifield_id;
	}

	public void setSkifield_id(long skifield_id) {
		this.skifield_id = skifield_id;
	}

	public String getSkifield_name() {
		return skifield_name;
	}

	public void setSkifield_name(String skifield_name) {
		this.skifield_name = skifield_name;
	}

	public long getSkifield_track_id() {
		return skifield_track_id;
	}

	public void setSkifield_track_id(long skifield_track_id) {
		this.skifield_track_id = skifield_track_id;
	}

	public String getSkifield_track_name() {
		return skifield_track_name;
	}

	public void setSkifield_track_name(String skifield_track_name) {
		this.skifield_track_name = skifield_track_name;
	}

	/**
	 * Returns an empty Track without reading the parcel.
	 */
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		public Track createFromParcel(Parcel source) {
			Track track = new Track();
			return track;
		}

		public Track[] newArray(int size) {
			return null;
		}
	};

	public void readFromParcel(Parcel in) {
	}

	/**
	 * Each inner-class object is tied to this Track instance.
	 */
	public CircleStatistics getCircleStatistics(){
		return new CircleStatistics();
	}
	
	public TrackCircle getTrackCircle(){
		return new TrackCircle();
	}
	
	public TrackStatictics getTrackStatictics(){
		return new TrackStatictics();
	}
 
	/**
	 * Each timestamp is divided by 1000 before the subtraction, which gives duration in seconds.
	 * Distance is the sum of straight segments between points in order, in meters from
	 * Location.distanceBetween. A segment whose call throws is left out of the sum. An empty list
	 * gives 0 for both.
	 */
	public void CalculateStat() {
		count = points.size();
		duration = 0;
		if (points.size() > 0) {
			duration = points.get(points.size() - 1).getTimestamp() / 1000
					- points.get(0).getTimestamp() / 1000;
		}

		// calcualte the distinct of the track
		TrackPoint lastpt = null;
		// distanceBetween writes its result into this one-element array. It is reset to 0 before
		// each segment.
		float[] results = {0};
		distance = 0;
		for (TrackPoint pt : points) {
			if (lastpt != null) {
				results[0]= 0;
				try {
					Location.distanceBetween(lastpt.getLat(), lastpt.getLon(), pt.getLat(), pt.getLon(), results);
					distance += results[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lastpt = pt;
		}
	}

	public void calculateStatFull() {
		double totalSpeed = 0;
		TrackPoint lastpt = null;
		moveTime = 0;
		rise = 0;
		drop = 0;

		// Pace is in seconds per kilometer, for example 600 s over 2000 m gives 300. When distance
		// is 0, avgPace keeps its previous value.
		if (distance > 0) { // meters
			avgPace = duration / (distance / 1000.0); // seconds
		}

		for (TrackPoint pt : points) {
			// The first point seeds the start time, the extremes and the speed total.
			if (lastpt == null) {
				startTime = pt.getTimestamp();
				maxSpeed = pt.getSpeed();
				minEle = pt.getAlt();
				maxEle = pt.getAlt();
				totalSpeed = pt.getSpeed();
			} else {
				totalSpeed += pt.getSpeed();
				if (pt.getSpeed() > maxSpeed) {
					maxSpeed = pt.getSpeed();
				}

				if (pt.getAlt() > maxEle) {
					maxEle = pt.getAlt();
				}
				if (pt.getAlt() < minEle) {
					minEle = pt.getAlt();
				}

				// An interval counts as moving only when its earlier point's speed is above 0.5.
				if (lastpt.getSpeed() > 0.5) {
					moveTime += pt.getTimestamp() - lastpt.getTimestamp();
				}

				/**
				 * calculate the rise and drop
				 */
				altGap = lastpt.getAlt() - pt.getAlt();
				// For example, going from 1200 to 1180 gives -20 and lowers drop by 20. A step
				// with no change adds 0 to drop.
				double tempAlt = pt.getAlt()-lastpt.getAlt();
				if(tempAlt>0){
					rise+=tempAlt;
				}else{
					drop+=tempAlt;
				}
			}
			lastpt = pt;
		}

		// average speed
		avgSpeed = totalSpeed / points.size();

		if (lastpt != null) {
			endTime = lastpt.getTimestamp();
		}

		if (moveTime > 0) {
			// moveTime / 1000 is integer division, cutting the time to whole seconds before it is
			// turned into hours. The result is in km per hour. For example, 3000 m over 600000 ms
			// gives 3 km / (600 / 3600 h) = 18 km/h.
			avgMoveSpeed = (distance / 1000.0) / (moveTime / 1000 / 60.0 / 60.0);
		}
	}
	
	/**
	 * Fields match the trackID, count and start_time aliases of SELECT_CIRCLE_STATICTICS.
	 */
	public class CircleStatistics{
		private long trackID;
		private int count;
		private long start_time;		
		public long getTrackID() {
			return trackID;
		}

		public void setTrackID(long trackID) {
			this.trackID = trackID;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public long getStart_time() {
			return start_time;
		}

		public void setStart_time(long start_time) {
			this.start_time = start_time;
		}
		
	}
	
	/**
	 * Holds one trackCircles row; skiFieldName is read and written through getSkiField and
	 * setSkiField.
	 */
	public class TrackCircle{
		private long id;
		private long skiFieldTrackID;
		private long trackID;		
		private long skiFieldID;
		private long startDate;
		private String skiFieldName;		
		private double maxSpeed;
		private double avgSpeed;
		private double duration;
		private double distance;
		
		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public long getSkiFieldTrackID() {
			return skiFieldTrackID;
		}

		public void setSkiFieldTrackID(long skiFieldTrackID) {
			this.skiFieldTrackID = skiFieldTrackID;
		}

		public long getTrackID() {
			return trackID;
		}
		
		public long getSkiFleldID() {
			return skiFieldID;
		}

		public void setSkiFleldID(long skiFleldID) {
			this.skiFieldID = skiFleldID;
		}

		public void setTrackID(long trackID) {
			this.trackID = trackID;
		}
		
		public long getStartDate() {
			return startDate;
		}

		public void setStartDate(long startDate) {
			this.startDate = startDate;
		}

		public String getSkiField() {
			return skiFieldName;
		}

		public void setSkiField(String skiField) {
			this.skiFieldName = skiField;
		}

		public double getMaxSpeed() {
			return maxSpeed;
		}

		public void setMaxSpeed(double maxSpeed) {
			this.maxSpeed = maxSpeed;
		}

		public double getAvgSpeed() {
			return avgSpeed;
		}

		public void setAvgSpeed(double avgSpeed) {
			this.avgSpeed = avgSpeed;
		}

		public double getDuration() {
			return duration;
		}

		public void setDuration(double duration) {
			this.duration = duration;
		}

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}
		
	}
	
	/**
	 * Fields match the four aggregate aliases of SELECT_TRACK_STATICTICS: circle count, ski-field
	 * count, total distance and top speed.
	 */
	public class TrackStatictics{
		private int circles;
		private int skifields;
		private double totaldistance;
		private double maxSpeed;
		public int getCircles() {
			return circles;
		}
		public void setCircles(int circles) {
			this.circles = circles;
		}
		public int getSkifields() {
			return skifields;
		}
		public void setSkifields(int skifields) {
			this.skifields = skifields;
		}
		public double getTotaldistance() {
			return totaldistance;
		}
		public void setTotaldistance(double totaldistance) {
			this.totaldistance = totaldistance;
		}
		public double getMaxSpeed() {
			return maxSpeed;
		}
		public void setMaxSpeed(double maxSpeed) {
			this.maxSpeed = maxSpeed;
		}	
		
	}
}
