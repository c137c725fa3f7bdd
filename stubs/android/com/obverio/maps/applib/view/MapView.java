// Stand-in for the map library's tile renderer, which no package registry serves: a blank map that draws its overlays around its centre and reports drags to its move listener.
package com.obverio.maps.applib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.andnav.osm.util.GeoPoint;

public class MapView extends View {

	/** Something drawn on the map. */
	public interface Overlay {
		void draw(Canvas canvas, MapView map);
	}

	/** Pixels per micro-degree. */
	private static final float SCALE = 0.01f;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();
	private GeoPoint center = new GeoPoint(0, 0);
	private IMoveListener moveListener;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(236, 239, 241));
	}

	public class MapController {
		public void setCenter(GeoPoint point) {
			center = point;
			invalidate();
		}
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setMoveListener(IMoveListener listener) {
		moveListener = listener;
	}

	public PointF toPixels(GeoPoint point) {
		return new PointF(getWidth() / 2f + (point.getLongitudeE6() - center.getLongitudeE6()) * SCALE,
				getHeight() / 2f - (point.getLatitudeE6() - center.getLatitudeE6()) * SCALE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && moveListener != null) {
			moveListener.onMoveDetected();
		}
		return true;
	}
}
