/*
 * Background service that records a GPS track and streams it to bound clients. onCreate posts a
 * persistent notification and starts GPS updates; each accepted fix gets running totals stored in
 * its extras by addInfo2LocBundle, is pushed to every registered ITrackWriterCallback, and is
 * appended to the written-points database. Clients bind through mBinder to register callbacks and
 * to ask for the latest enriched fix or the track begin time, which come back through the same
 * callbacks rather than as return values. onDestroy removes the notification and stops GPS
 * updates.
 */
package cn.zaldanix.ski.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.zaldanix.ski.MainTabActivity;
import cn.zaldanix.ski.R;
import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.db.DBManager;
import cn.zaldanix.ski.db.TrackManager;
import cn.zaldanix.ski.utils.Ut;

import com.obverio.maps.applib.trackwriter.WritedDatabaseManage;

import java.util.TimeZone;

public class TrackWriterService extends Service {

	private NotificationManager notificationManager;

	private String TAG = TrackWriterService.class.getSimpleName();

	private DBManager dbManager;
	private TrackManager trackManager;
	private CircleAnalysis mCircleAnalysis;

	private LocationManager mLocationManager;
	private WritedDatabaseManage writedDatabaseManage;
	private SampleLocationListener mLocationListener;

	private final String GPS = LocationManager.GPS_PROVIDER;

	/**
	 * RemoteCallbackList drops callbacks whose process has died, so a crashed client does not stay
	 * registered.
	 */
	private final RemoteCallbackList<ITrackWriterCallback> mCallbacks = new RemoteCallbackList<ITrackWriterCallback>();

	private float accuracy;
	/**
	 * Running totals for the service's lifetime; nothing here resets them, so they cover every
	 * accepted fix since the service was created.
	 */
	private double total_distance = 0.0;
	private double track_max_speed = 0.0;
	private double track_avg_speed = 0.0;
	private double track_max_altitude;
	private double track_min_altitude = Double.MAX_VALUE;
	private double track_rise = 0.0;
	private double track_drop = 0.0;
	private long total_point = 0;
	public double duration;

	private final String MINTIME = "minTime";
	private final String MINDISTANCE = "minDistance";
	private final int updateMinTimeMinDistance = 12012;

	private long startTime;
	/**
	 * Zero until getBeginTime runs; after that the cached value is put into each fix's extras.
	 */
	private long track_begin_time = 0;

	Location currentLocation = null;
	Location beginLocation = null;
	private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
		/**
		 * 注册回调
		 */
		@Override
		public void registerCallback(ITrackWriterCallback cb) {
			if (cb != null)
				mCallbacks.register(cb);
		}

		/**
		 * 注销回调
		 */
		@Override
		public void unregisterCallback(ITrackWriterCallback cb) {
			if (cb != null)
				mCallbacks.unregister(cb);
		}

		@Override
		public void getLastLocation() throws RemoteException {
			// The answer goes to every registered callback, not only the caller.
			sendAppMessageResultLastLocation();
		}

		@Override
		public void getTrackBeginTime() throws RemoteException {
			sendAppMessageResultTrackStartTime(getBeginTime());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The point database must exist before registeLocationManage below, because accepted fixes
		// are written to it.
		writedDatabaseManage = WritedDatabaseManage.getInstance(this,
				DataConstant.App.DB_WRITED_POINTS_PATH);
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		dbManager = DBManager.getInstensce(this);
		trackManager = TrackManager.getInstance(this);
		showNotification();
		registeLocationManage();

		mCircleAnalysis = CircleAnalysis.getInstance(this);
		startTime = System.currentTimeMillis();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (notificationManager != null) {
			// Same id as in showNotification, so this removes that notification.
			notificationManager.cancel(R.string.remote_service_started);
		}

		unRegisteLocationManage();
	}

	private void showNotification() {
		CharSequence text = getString(R.string.remote_service_tracking);
		Notification notification = new Notification(R.drawable.icon_logo, text,
				System.currentTimeMillis());
		// FLAG_NO_CLEAR keeps the notification when the user clears notifications while the
		// service runs.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainTabActivity.class), 0);
		notification.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.remote_service_started), contentIntent);

		notificationManager.notify(R.string.remote_service_started,
				notification);
	}

	/**
	 * 注册位置监听并且采集点数据
	 */
	private void registeLocationManage() {
		mLocationListener = new SampleLocationListener();
		// Minimum interval 1 ms and distance 1 m, so nearly every fix from the GPS provider is
		// delivered.
		mLocationManager.requestLocationUpdates(GPS, 1, 1f, mLocationListener);
	}

	private void unRegisteLocationManage() {
		if (mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	private class SampleLocationListener implements LocationListener {
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		/**
		 * 过滤掉无效坐标和精度差于50米的位置，其余的记录下来并通知客户端
		 */
		@Override
		public void onLocationChanged(final Location loc) {
			// A fix is kept when latitude and longitude are both non-zero and its accuracy is
			// under 50 m or unknown; accuracy 30 passes, 60 is dropped.
			if (loc != null && loc.getLatitude() != 0
					&& loc.getLongitude() != 0
					&& ((loc.hasAccuracy() && loc.getAccuracy() < 50) || !loc
							.hasAccuracy())) {
				// Totals are added first so the location broadcast to clients already carries them
				// in its extras.
				addInfo2LocBundle(loc);
				sendAppMessage(loc);
				long current_time = Ut.getUtcTimeMinus(System
						.currentTimeMillis());
				writedDatabaseManage.addPoint(
						loc.getLatitude(), loc.getLongitude(),
						loc.getAltitude(), loc.getSpeed(), current_time);
			}
		}
	}

	double totalSpeed = 0.0;
	Bundle bundle = new Bundle();
	String timezone = "";

	// 总距离、总上升、总下降、平均速度等写入位置的附加信息
	private void addInfo2LocBundle(Location loc) {
		Bundle locBundle = new Bundle();
		if (mLastLocation != null) {
			// distanceTo returns metres, so total_distance is the summed straight-line distance
			// between successive accepted fixes.
			total_distance = total_distance + loc.distanceTo(mLastLocation);
			double tempAlt = loc.getAltitude() - mLastLocation.getAltitude();

			// Climbs add to track_rise and everything else to track_drop, so track_drop is a
			// negative sum: 100 m then 95 m adds -5.
			if (tempAlt > 0) {
				track_rise = track_rise + tempAlt;
			} else {
				track_drop = track_drop + tempAlt;
			}
		} else {
			// The first accepted fix becomes beginLocation, which duration is measured from, so
			// that first call gives a duration of zero.
			beginLocation = loc;
		}
		if (!timezone.equals(TimeZone.getDefault().getID())) {
			timezone = TimeZone.getDefault().getID();
		}
		total_point = total_point + 1;
		totalSpeed = totalSpeed + loc.getSpeed();
		track_max_speed = track_max_speed < loc.getSpeed() ? loc.getSpeed()
				: track_max_speed;
		track_max_altitude = track_max_altitude < loc.getAltitude() ? loc
				.getAltitude() : track_max_altitude;
		track_min_altitude = track_min_altitude > loc.getAltitude() ? loc
				.getAltitude() : track_min_altitude;
		duration = (loc.getTime() - beginLocation.getTime()) / 1000.0;
		// The average is the mean of per-fix speeds in m/s, not distance over time; speeds 2 and 4
		// give 3.
		track_avg_speed = totalSpeed / total_point;

		locBundle.putLong("track_begin_time", track_begin_time == 0 ? getBeginTime() : track_begin_time);

		locBundle.putDouble("total_distance", total_distance);
		locBundle.putDouble("track_max_speed", track_max_speed);
		locBundle.putDouble("track_avg_speed", track_avg_speed);
		locBundle.putDouble("track_max_altitude", track_max_altitude);
		locBundle.putDouble("track_min_altitude", track_min_altitude);
		locBundle.putDouble("track_rise", track_rise);
		locBundle.putDouble("track_drop", track_drop);

		// setExtras replaces any extras the provider attached to this fix.
		loc.setExtras(locBundle);
		currentLocation = loc;
		// mLastLocation moves on only now, after the differences above have used the previous fix.
		mLastLocation = loc;
	}

	public long getBeginTime() {
		// Falls back to the current time when the point database has no start location yet; either
		// way the result is cached in track_begin_time.
		long beginTime = Ut.getUtcTimeMinus(System.currentTimeMillis());
		Location loc = writedDatabaseManage.getStartLocation();
		if(loc != null){
			beginTime = loc.getTime();			
		}
		track_begin_time = beginTime;
		return beginTime;
	}

	private Location mLastLocation = null;

	private GpsStatus.Listener mGpsListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			GpsStatus mGpsStatus = mLocationManager.getGpsStatus(null);
			switch (event) {
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				accuracy = mGpsStatus.getMaxSatellites();
				break;
			default:
				break;
			}
		}
	};

	private void sendAppMessageResultTrackStartTime(long beginTime) {
		Ut.dd(TAG, "sendAppMessage Callbacks count:");
		// Broadcast to all clients the new value.

		final int N = mCallbacks.beginBroadcast();
		// beginBroadcast above must be paired with finishBroadcast, which releases its snapshot of
		// callbacks; a RemoteException from one client does not stop delivery to the rest.
		for (int i = 0; i < N; i++) {
			try {
				mCallbacks.getBroadcastItem(i).resultTrackBeginTime(beginTime);
				Ut.dd("resultTrack currentTrack.getId() = 0");
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
				Ut.dd("RemoteException: The RemoteCallbackList will take care of removing");
			}
		}
		mCallbacks.finishBroadcast();
	}

	private void sendAppMessageResultLastLocation() {
		Ut.dd(TAG, "sendAppMessage Callbacks count:");
		// Broadcast to all clients the new value.

		final int N = mCallbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				// currentLocation is null until the first accepted fix, and clients then receive
				// null.
				mCallbacks.getBroadcastItem(i).resultLastLocation(
						currentLocation);
				Ut.dd("resultTrack currentTrack.getId() = 0");
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
				Ut.dd("RemoteException: The RemoteCallbackList will take care of removing");
			}
		}
		mCallbacks.finishBroadcast();
	}

	private void sendAppMessage(final Location location) {
		Ut.dd(TAG, "sendAppMessage Callbacks count:");
		// Broadcast to all clients the new value.

		final int N = mCallbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				mCallbacks.getBroadcastItem(i).resultTrackPoint(location);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
				Ut.dd("RemoteException: The RemoteCallbackList will take care of removing");
			}
		}
		mCallbacks.finishBroadcast();
	}
}
