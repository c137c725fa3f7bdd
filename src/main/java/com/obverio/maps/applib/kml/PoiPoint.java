/*
 * Plain map point with public fields. The constructor stores all six values as given, keeping the
 * same GeoPoint object rather than a copy.
 */
package com.obverio.maps.applib.kml;

import org.andnav.osm.util.GeoPoint;

/**
 * A named point on the map.
 */
public class PoiPoint {
	public int id;
	public String title;
	public String descr;
	public GeoPoint geoPoint;
	public int iconId;
	public int categoryId;

	public PoiPoint(int id, String title, String descr, GeoPoint point, int iconId, int categoryId) {
		this.id = id;
		this.title = title;
		this.descr = descr;
		this.geoPoint = point;
		this.iconId = iconId;
		this.categoryId = categoryId;
	}
}
