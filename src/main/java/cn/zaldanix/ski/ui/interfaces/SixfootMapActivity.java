/*
 * Base for the map screens. onCreate builds the map view and adds the track overlay and the
 * my-location overlay, and subclasses reach them through the protected fields or getMapArea. A
 * drag reported through IMoveListener switches off following the current position.
 */
package cn.zaldanix.ski.ui.interfaces;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import cn.zaldanix.ski.BaseActivity;

import com.obverio.maps.applib.view.IMoveListener;
import com.obverio.maps.applib.view.MapView;
import com.obverio.maps.applib.view.MyLocationOverlay;
import com.obverio.maps.applib.view.TrackOverlay;

/**
 * Base of the map screens: creates the map view with the position and track overlays. Dragging
 * the map turns auto-follow off.
 */
public class SixfootMapActivity extends BaseActivity implements IMoveListener {
	protected MapView mMap;
	protected MyLocationOverlay mMyLocationOverlay;
	protected TrackOverlay myCurrentTrackOverlay;
	/**
	 * True until the map is dragged; nothing here turns it back on except a call to setAutoFollow.
	 */
	protected boolean mAutoFollow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is created here but not placed on screen by this class.
		mMap = new MapView(this);
		mMap.setMoveListener(this);
		myCurrentTrackOverlay = new TrackOverlay();
		mMyLocationOverlay = new MyLocationOverlay();
		mMap.getOverlays().add(myCurrentTrackOverlay);
		mMap.getOverlays().add(mMyLocationOverlay);
	}

	public MapView getMapArea() {
		return mMap;
	}

	public void setAutoFollow(boolean autoFollow) {
		mAutoFollow = autoFollow;
	}

	public boolean isGPSEnable() {
		// Asks the system location service on every call whether the GPS provider is on.
		return ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onMoveDetected() {
		setAutoFollow(false);
	}

	@Override
	public void onZoomDetected() {
	}
}
