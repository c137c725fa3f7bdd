// Stand-in for the map library's tile renderer, which no package registry serves: draws the recorded track as a line.
package com.obverio.maps.applib.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.andnav.osm.util.GeoPoint;

public class TrackOverlay implements MapView.Overlay {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public TrackOverlay() {
		paint.setColor(0xFFD50000);
		paint.setStrokeWidth(4);
	}

	public void updateTrackLine(GeoPoint point) {
		points.add(point);
	}

	public List<GeoPoint> getPoints() {
		return points;
	}

	@Override
	public void draw(Canvas canvas, MapView map) {
		for (int i = 1; i < points.size(); i++) {
			PointF a = map.toPixels(points.get(i - 1));
			PointF b = map.toPixels(points.get(i));
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
