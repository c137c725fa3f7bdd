// Stand-in for andnav's org.andnav.osm.util, which no package registry serves.
package org.andnav.osm.util;

import android.location.Location;

public class TypeConverter {
	public static GeoPoint locationToGeoPoint(Location loc) {
		return new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
	}
}
