// Stand-in for the map library's tile renderer, which no package registry serves: draws the position as a dot.
package com.obverio.maps.applib.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.util.TypeConverter;

public class MyLocationOverlay implements MapView.Overlay {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint last;

	public MyLocationOverlay() {
		paint.setColor(0xFF1565C0);
	}

	public void setLocation(GeoPoint point) {
		last = point;
	}

	public void setLocation(Location location) {
		setLocation(TypeConverter.locationToGeoPoint(location));
	}

	public GeoPoint getLastGeoPoint() {
		return last;
	}

	@Override
	public void draw(Canvas canvas, MapView map) {
		if (last != null) {
			PointF p = map.toPixels(last);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
