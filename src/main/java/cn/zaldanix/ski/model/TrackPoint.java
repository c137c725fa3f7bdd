/*
 * Serializable record of one GPS fix together with the ids of its track and run; getLocation turns
 * it into an android Location for code that needs one.
 */
package cn.zaldanix.ski.model;

import android.location.Location;

import java.io.Serializable;

/**
 * One recorded fix. timestamp is in milliseconds; speed in m/s.
 */
public class TrackPoint implements Serializable {
	/**
	 * Held fixed so that serialized points stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private long trackid;
	/**
	 * Identifies the run within its track that this fix belongs to.
	 */
	private long circleid;
	private double lat;
	private double lon;
	private double alt;
	private float speed;
	private long timestamp;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTrackid() {
		return trackid;
	}

	public void setTrackid(long trackid) {
		this.trackid = trackid;
	}

	public long getCircleid() {
		return circleid;
	}

	public void setCircleid(long circleid) {
		this.circleid = circleid;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getAlt() {
		return alt;
	}

	public void setAlt(double alt) {
		this.alt = alt;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Location getLocation() {
		// Builds a new Location on each call from the stored fields, so changing the result leaves
		// the point unchanged.
		Location loc = new Location("");
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAltitude(alt);
		loc.setSpeed(speed);
		loc.setTime(timestamp);
		return loc;
	}
}
