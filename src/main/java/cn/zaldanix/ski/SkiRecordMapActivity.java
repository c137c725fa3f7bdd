/*
 * Runs the ski recording screen: a map, a two-page statistics pager, a chart panel, and start and
 * stop controls for a background recording service reached through IRemoteService. While
 * recording, the service pushes fixes through mCallback, and the screen updates the map and the
 * overall figures from each fix's extras. Every 5 seconds circleAnalysisRunable may start
 * TaskGetCurrentTrack, which splits the stored points into runs, refreshes the current-run page
 * and chart, and uploads each newly finished run through TaskGetMyScore to get a rank. When not
 * recording, SampleLocationListener feeds the map directly. The first fix triggers a nearby
 * ski-field lookup, and the chosen field, the ISRECORDING flag and the run count live in shared
 * preferences so that a recreated screen can reattach to a running service. Stopping saves the
 * whole track in TaskUpdateTrackClearPoi and offers to share a summary.
 */
package cn.zaldanix.ski;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.common.PreferenceUtils;
import cn.zaldanix.ski.core.CircleAnalysis;
import cn.zaldanix.ski.core.IRemoteService;
import cn.zaldanix.ski.core.ITrackWriterCallback;
import cn.zaldanix.ski.db.DBManager;
import cn.zaldanix.ski.db.TrackManager;
import cn.zaldanix.ski.http.HttpUtils;
import cn.zaldanix.ski.http.Response;
import cn.zaldanix.ski.model.Snows;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.ui.LightProgressDialog;
import cn.zaldanix.ski.ui.interfaces.SixfootMapActivity;
import cn.zaldanix.ski.utils.DateUtils;
import cn.zaldanix.ski.utils.DeviceInfoUtil;
import cn.zaldanix.ski.utils.General;
import cn.zaldanix.ski.utils.JsonUtils;
import cn.zaldanix.ski.utils.ScreenShot;
import cn.zaldanix.ski.utils.SystemUtils;
import cn.zaldanix.ski.utils.Ut;
import cn.zaldanix.ski.view.CharViewUtils;
import cn.zaldanix.ski.view.MyDialog;
import cn.zaldanix.ski.view.SliderRelativeLayout;
import cn.zaldanix.ski.view.SnowPackDiloag;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.util.TypeConverter;

/**
 * 
 * 滑行记录主界面
 * 
 */
public class SkiRecordMapActivity extends SixfootMapActivity implements View.OnClickListener, SliderRelativeLayout.SliderCallBack, ViewPager.OnPageChangeListener {

	public static final String SHOWSCORE = "isShowScore";

	private String TAG = SkiRecordMapActivity.class.getSimpleName();

	final int INITIALLAT = 39980336;
	final int INITIALLNG = 116308241;
	final int INITIALZOOM = 15;

	/**
	 * Obtained from the managers' getInstance-style factories in onCreate; dbManager's databases
	 * are freed in onDestroy.
	 */
	private DBManager dbManager;
	private TrackManager trackManager;
	private CircleAnalysis circleAnalysis;

	/**
	 * Latest fix from either the service callback or the local listener; the locate button centres
	 * on it and the total rise distance reads its total_distance extra.
	 */
	protected Location mLastLocation;

	/**
	 * mLocationListener receives the main provider's updates; mNetListener exists only while both
	 * GPS and network are enabled, and is dropped once the first GPS fix arrives.
	 */
	protected SampleLocationListener mLocationListener;
	protected SampleLocationListener mNetListener;

	/**
	 * Created in onCreate to disable the keyguard while this screen lives; onDestroy re-enables
	 * it.
	 */
	private KeyguardManager.KeyguardLock lock;

	private CharViewUtils chartViewUtils;
	private Button btnPanelLast;
	private Button btnPanelTotal;

	private Button changePanel;

	private Button starTrack;
	private Button endTrack;
	private ImageView iv_dingwei;
	private RelativeLayout screen;
	private RelativeLayout buttons;
	private RelativeLayout myLocation;
	private ImageView showMoreSnow;
	private ProgressBar loadMylocation;
	private TextView mylocationtext;

	private RelativeLayout mapArea;

	TextView txtCircleAll;

	TextView txtSpeedAll;
	TextView txtMaxSpeedAll;
	TextView txtAvgSpeedAll;

	TextView txt_altAll;
	TextView txt_maxAltAll;
	TextView txt_minAltAll;

	TextView txt_distanceAll;
	TextView txt_rase_distanceAll;
	TextView txt_drop_distanceAll;

	TextView txt_durationAll;

	TextView txt_sliding_duration;
	TextView txt_slide_duration;

	TextView txtSpeed;
	TextView txtMaxSpeed;
	TextView txtAvgSpeed;

	TextView txt_alt;
	TextView txt_minAlt;
	TextView txt_maxAlt;

	TextView txt_rise_drop_distance;
	TextView txt_rase_distance;
	TextView txt_drop_distance;

	private ViewPager statsPager;
	private StatsPagerAdapter statsPagerAdapter;

	private LinearLayout changeViewPagerPanel;

	private LinearLayout chartView;
	private RelativeLayout snowPack;
	private TextView snowName;

	private SharedPreferences mPreferences;

	/**
	 * Last location the service reported through resultLastLocation; page 0 of the pager uses it
	 * to fill freshly inflated views.
	 */
	private Location lastLocation;

	private ImageView accuracy;
	private SliderRelativeLayout sliderRelativeLayout;

	/**
	 * Sum in metres of all run distances found by circle analysis; recomputed from zero on every
	 * analysis pass.
	 */
	private double totalDropDistance = 0d;

	/**
	 * Number of runs already counted. TaskGetCurrentTrack uploads a score only when analysis finds
	 * more runs than this. It is kept in preferences and reset to 1 when recording starts.
	 */
	private int currentCircleNum = 1;

	private SnowPackDiloag diloag;
	/**
	 * Dirty flag for circle analysis. A new track point or reopening the stats panel sets it, and
	 * the periodic runnable clears it before starting a task, so analysis runs at most once per
	 * batch of new data.
	 */
	private boolean needCircleAnalysis = true;
	private Dialog dialogShowInputNickName;

	private IRemoteService mService = null;

	private String textMessage;
	private String shareMessage;

	/**
	 * On connect, the callback is registered before the last location and begin time are
	 * requested, because the answers come back only through mCallback's resultLastLocation and
	 * resultTrackBeginTime.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IRemoteService.Stub.asInterface(service);
			try {
				Ut.dd("mService.registerCallback(mCallback)");
				mService.registerCallback(mCallback);
				mService.getLastLocation();
				mService.getTrackBeginTime();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	
	// 当前雪场信息
	private Snows.Snow snow;
	/**
	 * 0 means no field is chosen yet; the value is mirrored in preferences under SKI_FIELD_ID and
	 * sent as the field code in score uploads.
	 */
	private long skiFieldID;
	private String skiFieldName;
	private String skiFieldShortName;
	private long skiLocationCode;
	
	Drawable startDrawable;
	Drawable endDrawable;
	
	
	/**
	 * Called from the binder thread, so the icon change is posted to the UI thread. Example:
	 * accuracy 15 shows gps_button_3, and 5 shows gps_button_1. Values of 3 or less leave the icon
	 * unchanged.
	 */
	private void setTrackStatus(final float GPSaccuracy) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (GPSaccuracy > 10) {
					accuracy.setImageResource(R.drawable.gps_button_3);
				} else if (GPSaccuracy > 10) {
					accuracy.setImageResource(R.drawable.gps_button_2);
				} else if (GPSaccuracy > 3) {
					accuracy.setImageResource(R.drawable.gps_button_1);
				}
			}
		});
	}

	/**
	 * Recording start in seconds; 0 means not yet known, and showCurrentTime then falls back to
	 * the current time.
	 */
	private long trackingStartTime = 0;

	/**
	 * The service calls these methods on a binder thread, so anything that touches views is posted
	 * with runOnUiThread.
	 */
	private ITrackWriterCallback mCallback = new ITrackWriterCallback.Stub() {

		@Override
		public void resultTrackPoint(final Location loc) throws RemoteException {
			// The overlay location and the track line are updated here on the binder thread,
			// before the UI post that recentres or invalidates the map.
			mLastLocation = loc;
			GeoPoint gp = TypeConverter.locationToGeoPoint(loc);
			mMyLocationOverlay.setLocation(gp);
			myCurrentTrackOverlay.updateTrackLine(gp);
			setTrackStatus(loc.getAccuracy());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Marks new data so the next tick of circleAnalysisRunable starts an analysis.
					needCircleAnalysis = true;
					updateUIValue(loc);
					if (mAutoFollow) {
						mMap.getController().setCenter(TypeConverter.locationToGeoPoint(loc));
					} else {
						mMap.invalidate();
					}
				}
			});

			// Only the first point starts the nearby-field lookup. The flag is cleared before the
			// thread starts, so later points cannot start a second request. The network call runs
			// off both the binder and UI threads.
			if (needGetSkifield) {
				needGetSkifield = false;
				new Thread(new Runnable() {

					@Override
					public void run() {
						getSkiPark(loc);
					}
				}).start();
			}
		}

		@Override
		public void resultLastLocation(final Location location) throws RemoteException {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					SkiRecordMapActivity.this.updateUIValue(location);
					lastLocation = location;
					// The first analysis tick is scheduled 5 seconds after the service reports its
					// last location. From then on, circleAnalysisRunable reposts itself.
					circleAnalysisHandler.postDelayed(circleAnalysisRunable, postDelayedCircleAnalysis);
				}
			});
		}

		@Override
		public void resultTrackBeginTime(long time) throws RemoteException {
			// The begin time arrives in milliseconds and is stored as seconds, then the one-second
			// duration timer starts.
			trackingStartTime = time / 1000;
			timerHandler.postDelayed(timerRunnable, 1000);
		}

	};

	/**
	 * Both handlers are created when the activity is constructed on the main thread, so their
	 * runnables run on the UI thread.
	 */
	private Handler timerHandler = new Handler();
	private Handler circleAnalysisHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first because it assigns statsPager, which the adapter is attached to
		// next.
		initView();

		statsPagerAdapter = new StatsPagerAdapter();
		statsPager.setAdapter(statsPagerAdapter);

		mPreferences = PreferenceUtils.getCodePreferences(this);

		mLocationListener = new SampleLocationListener();

		dbManager = DBManager.getInstensce(this);
		trackManager = TrackManager.getInstance(this);
		circleAnalysis = CircleAnalysis.getInstance(this);

		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		lock = mKeyguardManager.newKeyguardLock("keyguard");
		// 解锁
		lock.disableKeyguard();

		// If a recording was left running, for example when the screen is recreated, the service
		// is started again and rebound so callbacks resume. The button shows the stop state.
		if (mPreferences.getBoolean(PreferenceUtils.ISRECORDING, false)) {
			starTrack.setBackgroundResource(R.drawable.selector_stop_button);
			startService(new Intent(service));
			bindServie();
		} else {
			starTrack.setBackgroundResource(R.drawable.selector_start_button);
		}
		
		// Restores the chosen field and run count. The placeholder name 未知雪场 is the default when
		// no field was stored.
		currentCircleNum = mPreferences.getInt(PreferenceUtils.CURRENT_CIRCLE_NUM, 1);
		skiFieldID = mPreferences.getLong(PreferenceUtils.SKI_FIELD_ID, 0);
		skiFieldName = mPreferences.getString(PreferenceUtils.SKI_FIELD_NAME, "未知雪场");
		skiFieldShortName = mPreferences.getString(PreferenceUtils.SKI_FIELD_SHORT_NAME, "未知雪场");
		skiLocationCode = mPreferences.getLong(PreferenceUtils.SKI_LOCATION_CODE, 0);
		
		// A stored field skips the automatic lookup. With no field (id 0), the lookup banner is
		// shown and needGetSkifield stays true until the first fix.
		if (skiFieldID != 0) {
			needGetSkifield = false;
			snowName.setText(skiFieldShortName);
			snow = new Snows.Snow();
			snow.id = skiFieldID;
			snow.name = skiFieldName;
			snow.shortName = skiFieldShortName;
			snow.locationCode = skiLocationCode;
		} else {
			myLocation.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Local location updates run only when not recording, since during recording the service
		// supplies fixes.
		if (!mPreferences.getBoolean(PreferenceUtils.ISRECORDING, false)) {
			mLocationListener.getBestProvider();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both local listeners are removed on pause; onResume re-registers them through
		// getBestProvider when not recording.
		mLocationListener.getLocationManager().removeUpdates(mLocationListener);
		if (mNetListener != null) {
			mLocationListener.getLocationManager().removeUpdates(mNetListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When no recording is active, the stored field and run count are reset so the next launch
		// starts fresh. While recording they are kept so a reattached screen can continue.
		if (!mPreferences.getBoolean(PreferenceUtils.ISRECORDING, false)) {
			PreferenceUtils.save(mPreferences.edit().putLong(PreferenceUtils.SKI_FIELD_ID, 0));
			PreferenceUtils.save(mPreferences.edit().putString(PreferenceUtils.SKI_FIELD_NAME, ""));
			PreferenceUtils.save(mPreferences.edit().putString(PreferenceUtils.SKI_FIELD_SHORT_NAME, ""));
			PreferenceUtils.save(mPreferences.edit().putLong(PreferenceUtils.SKI_LOCATION_CODE, 0));
			PreferenceUtils.save(mPreferences.edit().putInt(PreferenceUtils.CURRENT_CIRCLE_NUM, 1));
		}
		if (chartViewUtils != null) {
			chartViewUtils.clear();
		}
		Ut.dd("onDestory!");
		lock.reenableKeyguard();
		dbManager.freeDatabases();
		// The callback is unregistered before unbinding so the service stops calling into this
		// activity. A RemoteException here is ignored.
		if (mIsBound) {
			if (mService != null) {
				try {
					mService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			// Detach our existing connection.
			getApplicationContext().unbindService(mConnection);
			mIsBound = false;
		}
		System.exit(0);
	}

	/**
	 * Resets both pages' figures. The null check covers the case where the pager has not yet
	 * inflated page 0.
	 */
	private void setInitialValue() {
		if (txt_altAll != null) {
			txt_altAll.setText("0.00");
			txtCircleAll.setText("0");
			txtMaxSpeedAll.setText("0.00");
			txtAvgSpeedAll.setText("0.00");
			txt_durationAll.setText("00:00");
			txt_distanceAll.setText("0.00");

			txt_alt.setText("0.00");
			txtMaxSpeed.setText("0.00");
			txtAvgSpeed.setText("0.00");
			txt_sliding_duration.setText("00:00");
			txt_rise_drop_distance.setText("0.00");
		}
	}
	
	/**
	 * Action string used for the implicit intents that start, stop and bind the recording service.
	 */
	private final String service = "cn.zaldanix.ski.core.TrackWriterService";
	private boolean mIsBound = false;
	
	/**
	 * Binds through the application context; mIsBound records whether binding succeeded and is
	 * checked in onDestroy.
	 */
	private void bindServie() {
		Ut.dd("bindServie");
		mIsBound = getApplicationContext().bindService(new Intent(service), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Unregisters the callback when connected, then unbinds. Called from the stop branch in
	 * onClick.
	 */
	private void unBindServer() {
		if (mService != null) {
			try {
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		getApplicationContext().unbindService(mConnection);
		 mIsBound = false;
	}
	/**
	 * Request code for the field picker; onActivityResult does not check it.
	 */
	private final int selectSnow = 100;
	/**
	 * Interval in milliseconds between circle analysis ticks.
	 */
	private final int postDelayedCircleAnalysis = 5000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			snow = (Snows.Snow) data.getSerializableExtra("snow");
			if (snow != null) {
				snowName.setText(snow.shortName);
				
				skiFieldID = snow.id;
				skiFieldName = snow.name;
				skiFieldShortName = snow.shortName;
				skiLocationCode = snow.locationCode;
				
				PreferenceUtils.save(mPreferences.edit().putLong(PreferenceUtils.SKI_FIELD_ID, skiFieldID));
				PreferenceUtils.save(mPreferences.edit().putString(PreferenceUtils.SKI_FIELD_NAME, skiFieldName));
				PreferenceUtils.save(mPreferences.edit().putString(PreferenceUtils.SKI_FIELD_SHORT_NAME, skiFieldShortName));
				PreferenceUtils.save(mPreferences.edit().putLong(PreferenceUtils.SKI_LOCATION_CODE, skiLocationCode));
				needGetSkifield = false;
				myLocation.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Called from onCreate before the field name is read from preferences, so onCreate sets the
	 * title itself afterwards.
	 */
	private void initView() {
		setContentView(R.layout.ski_record_map);
		mapArea = (RelativeLayout) findViewById(R.id.mapview);
		mapArea.addView(getMapArea());
		btnPanelTotal = (Button) findViewById(R.id.btnTotal);
		btnPanelLast = (Button) findViewById(R.id.btnLast);
		changeViewPagerPanel = (LinearLayout) findViewById(R.id.changeViewPagerPanel);
		changePanel = (Button) findViewById(R.id.changePanel);

		starTrack = (Button) findViewById(R.id.startTrack);
		iv_dingwei=(ImageView)findViewById(R.id.iv_dingwei);
		screen = (RelativeLayout) findViewById(R.id.screen);
		chartView = (LinearLayout) findViewById(R.id.chartView);
		statsPager = (ViewPager) findViewById(R.id.awesomepager);

		endTrack = (Button) findViewById(R.id.endTrack);
		accuracy = (ImageView) findViewById(R.id.accuracy);

		snowPack = (RelativeLayout) findViewById(R.id.snow_pack);
		snowName = (TextView) findViewById(R.id.title);

		sliderRelativeLayout = (SliderRelativeLayout) findViewById(R.id.slider_layout);
		buttons = (RelativeLayout) findViewById(R.id.buttons);
		
		myLocation = (RelativeLayout) findViewById(R.id.mylocation);
		loadMylocation = (ProgressBar) findViewById(R.id.progressbar);
		mylocationtext = (TextView) findViewById(R.id.mylocation_text);
		showMoreSnow = (ImageView) findViewById(R.id.show_more);
		
		if (!TextUtils.isEmpty(skiFieldShortName) && !skiFieldShortName.equals("未知雪场")) {
			snowName.setText(skiFieldShortName);
		}
		// The pager opens on page 0, so the overall-statistics tab is highlighted first.
		setBtnPanelBG(0);

		statsPager.setOnPageChangeListener(this);
		btnPanelTotal.setOnClickListener(this);
		btnPanelLast.setOnClickListener(this);
		changePanel.setOnClickListener(this);
		snowPack.setOnClickListener(this);
		starTrack.setOnClickListener(this);
		endTrack.setOnClickListener(this);
		snowName.setOnClickListener(this);
		showMoreSnow.setOnClickListener(this);
		iv_dingwei.setOnClickListener(this);
		sliderRelativeLayout.setBack(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
		case R.id.show_more://出现选择雪场列表
			// The stored field ids are copied into a long array so they can go into the Bundle.
			// The current field is passed too when one is known.
			List<Long> snowsId = trackManager.getSnowPack();
			Intent intent = new Intent(this, ShowSnowActivity.class);
			Bundle bundle = new Bundle();
			long[] snowsIdTemp = new long[snowsId.size()];
			for (int i = 0; i < snowsId.size(); i++) {
				snowsIdTemp[i] = (snowsId.get(i));
			}
			bundle.putLongArray("snowsid", snowsIdTemp);
			if (snow != null) {
				intent.putExtra("snow", snow);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, selectSnow);
			break;
		// Locate button. It centres on the latest fix, or toasts when there is none, then turns on
		// auto-follow. setLastKnownLocation then recentres on the overlay's point or a provider's
		// last known fix.
		case R.id.iv_dingwei:
			if(mLastLocation!=null){
				mMap.getController().setCenter(TypeConverter.locationToGeoPoint(mLastLocation));
			}else{
				General.makeText(getApplicationContext(), "还没有定位！");
			}
			
		    setAutoFollow(true);

		    setLastKnownLocation();
		    break;
		case R.id.btnTotal://统计结果：全部滑行
			statsPager.setCurrentItem(0);
			setBtnPanelBG(0);
			break;
		case R.id.btnLast://统计结果：当前一圈
			statsPager.setCurrentItem(1);
			setBtnPanelBG(1);
			break;
		case R.id.startTrack:
			// Stop branch. The flag is cleared first, then the service is unbound and stopped and
			// both periodic runnables are removed. The track is saved in the background, and that
			// task then shows the summary and share dialog.
			if (mPreferences.getBoolean(PreferenceUtils.ISRECORDING, false)) {//recording
				PreferenceUtils.save(mPreferences.edit().putBoolean(PreferenceUtils.ISRECORDING, false));
				unBindServer();
				stopService(new Intent(service));
				timerHandler.removeCallbacks(timerRunnable);
				circleAnalysisHandler.removeCallbacks(circleAnalysisRunable);
				new TaskUpdateTrackClearPoi().execute();
				starTrack.setBackgroundResource(R.drawable.selector_start_button);
			} else {//start recording
				// Start branch. It requires GPS. Local listeners are removed because the service
				// provides fixes from now on, and the run count resets to 1, so the first upload
				// happens once analysis finds 2 runs.
				if (!isGPSEnable()) {
					SystemUtils.alert(this, "你还没有开启ＧＰＳ，请手动开启ＧＰＳ！");
					return;
				}
				General.makeText(getApplicationContext(), "开始滑雪！");
				mLocationListener.getLocationManager().removeUpdates(mLocationListener);
				if (mNetListener != null) {
					mLocationListener.getLocationManager().removeUpdates(mNetListener);
				}
				PreferenceUtils.save(mPreferences.edit().putBoolean(PreferenceUtils.ISRECORDING, true));
				currentCircleNum = 1;
				PreferenceUtils.save(mPreferences.edit().putInt(PreferenceUtils.CURRENT_CIRCLE_NUM, 1));
				startService(new Intent(service));
				bindServie();
				starTrack.setBackgroundResource(R.drawable.selector_stop_button);
			}
			break;
		// The end button only swaps the button bar for the slide control; completeSlider swaps
		// them back.
		case R.id.endTrack:
			buttons.setVisibility(View.GONE);
			sliderRelativeLayout.setVisibility(View.VISIBLE);

			break;
		// Cycles three panel states: statistics, then chart, then map only, then statistics again.
		// For example, with the pager visible, a tap hides it and shows the chart; with the chart
		// visible, a tap leaves only the map.
		case R.id.changePanel:
			if (statsPager.getVisibility() == View.VISIBLE || chartView.getVisibility() == View.VISIBLE) {
				if (chartView.getVisibility() != View.VISIBLE && statsPager.getVisibility() == View.VISIBLE) {// 显示图表
					statsPager.setVisibility(View.GONE);
					changeViewPagerPanel.setVisibility(View.GONE);
					changePanel.setBackgroundResource(R.drawable.selector_map_button);
					// If no analysis has produced a chart yet, an empty track is charted so the
					// panel has something to show.
					if (chartViewUtils == null) {
						Track tempTrack = new Track();
						tempTrack.setPoints(new ArrayList<>());
						chartViewUtils = new CharViewUtils(SkiApp.getInstance(), tempTrack);
						chartView.addView(chartViewUtils.getChart());
					}
					chartView.setVisibility(View.VISIBLE);
				} else {// 显示地图
					statsPager.setVisibility(View.GONE);
					changeViewPagerPanel.setVisibility(View.GONE);
					chartView.setVisibility(View.GONE);
					changePanel.setBackgroundResource(R.drawable.selector_data_button);
				}
			} else {// none show
				// Reopening statistics requests a fresh analysis so page 1 is current.
				needCircleAnalysis = true;
				statsPager.setVisibility(View.VISIBLE);
				changeViewPagerPanel.setVisibility(View.VISIBLE);
				chartView.setVisibility(View.GONE);
				changePanel.setBackgroundResource(R.drawable.selector_chart_button);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Highlights the tab for page 0 or 1; any other value changes nothing.
	 */
	private void setBtnPanelBG(int which) {
		switch (which) {
		case 0:
			btnPanelLast.setBackgroundDrawable(null);
			btnPanelTotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_list_top));
			break;
		case 1:
			btnPanelLast.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_list_top));
			btnPanelTotal.setBackgroundDrawable(null);
			break;

		default:
			break;
		}
	}

	private Dialog dialogShowShare;

	/**
	 * Called by the slider layout when the slide completes; it restores the button bar and hides
	 * the slider.
	 */
	@Override
	public void completeSlider() {
		buttons.setVisibility(View.VISIBLE);
		sliderRelativeLayout.setVisibility(View.GONE);
	}


	/**
	 * Fills the current-run page from the analysed run list, whose last element is the latest run.
	 * Speeds are converted from m/s to km/h by 3.6 (10 m/s shows 36.00), and distances from metres
	 * to km.
	 */
	private void updateUIValue4CurrentCircle(List<Track> mTracks) {
		if (!(mTracks != null && mTracks.size() > 0)) {
			return;
		}

		double drop_distance;
		// Current-run figures are shown only while the service is bound; the totals below are
		// always recomputed.
		if (mService != null) {
			Track mLastTrack = mTracks.get(mTracks.size() - 1);
			mLastTrack.CalculateStat();
			mLastTrack.calculateStatFull();
			if (txtCircleAll == null) {
				return;//避免预期外的Crash
			}
			txtCircleAll.setText(mTracks.size() + " 次");
			String timeText = DateUtils.getTimeString((mLastTrack.getEndTime() / 1000) - (mLastTrack.getStartTime() / 1000));
			txt_sliding_duration.setText(timeText);
			DecimalFormat df = new DecimalFormat("#0.00");
			drop_distance = mLastTrack.getDistance() / 1000.0;
			txt_drop_distance.setText(df.format(drop_distance));

			txtSpeed.setText(df.format(mLastTrack.getMaxSpeed() * 3.6));
			txtAvgSpeed.setText(df.format(mLastTrack.getAvgSpeed() * 3.6));
			txtMaxSpeed.setText(df.format(mLastTrack.getMaxSpeed() * 3.6));

			txt_alt.setText(df.format(mLastTrack.getMaxEle() - mLastTrack.getMinEle()));
			txt_maxAlt.setText(df.format(mLastTrack.getMaxEle()));
			txt_minAlt.setText(df.format(mLastTrack.getMinEle()));

			// Rise distance is the previous track's distance. With one track it stays 0, and the
			// interval shown runs from the first analysed point to this run's start. With more
			// tracks it is the span between the previous and the latest end times. Example: rise
			// 0.85 km and drop 1.20 km show a combined 2.05.
			double rise_distance = 0;
			if (mTracks.size() == 1) {
				if (circleAnalysis.getFirstPoint() != null) {
					timeText = DateUtils.getTimeString((mLastTrack.getStartTime() / 1000) - (circleAnalysis.getFirstPoint().getTimestamp() / 1000));
				}
			} else {
				Track mSecondLastTrack = mTracks.get(mTracks.size() - 2);
				mSecondLastTrack.CalculateStat();
				mSecondLastTrack.calculateStatFull();
				rise_distance = mSecondLastTrack.getDistance() / 1000.0;
				timeText = DateUtils.getTimeString((mLastTrack.getEndTime() / 1000) - (mSecondLastTrack.getEndTime() / 1000));
			}
			txt_slide_duration.setText(timeText);
			txt_rise_drop_distance.setText(df.format(rise_distance + drop_distance));
			txt_rase_distance.setText(df.format(rise_distance));
		}
		DecimalFormat df1 = new DecimalFormat("#0.00");

		// Total drop is the sum of all run distances. Total rise is the service's total distance
		// minus that sum: for example 5000 m total and 3200 m of runs give 1.80 km.
		totalDropDistance = 0;

		for (Track track : mTracks) {
			track.CalculateStat();
			track.calculateStatFull();
			totalDropDistance += track.getDistance();
		}
		if (mLastLocation != null) {
			txt_rase_distanceAll.setText(df1.format((mLastLocation.getExtras().getDouble("total_distance") / 1000) - (totalDropDistance / 1000)));
		}

		txt_drop_distanceAll.setText(df1.format(totalDropDistance / 1000));
	}

	/**
	 * Shows overall figures from the extras the service attaches to each location. The null check
	 * covers fixes that arrive before page 0 is inflated.
	 */
	private void updateUIValue(Location loc) {
		if (loc == null || txtAvgSpeedAll == null) {
			return;//避免预期外的Crash
		}
		Bundle bundle = loc.getExtras();

		DecimalFormat df = new DecimalFormat("#0.00");
		txtSpeedAll.setText(df.format(loc.getSpeed() * 3.6));
		txtAvgSpeedAll.setText(df.format(bundle.getDouble("track_avg_speed") * 3.6));
		txtMaxSpeedAll.setText(df.format(bundle.getDouble("track_max_speed") * 3.6));
		txt_distanceAll.setText(df.format(bundle.getDouble("total_distance") / 1000));
		txt_altAll.setText(df.format(loc.getAltitude()));
		txt_maxAltAll.setText(df.format(bundle.getDouble("track_max_altitude")));
		txt_minAltAll.setText(df.format(bundle.getDouble("track_min_altitude")));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case D_nickname: {
			final EditText etNickName = new EditText(this);
			etNickName.setSingleLine();
			etNickName.setHint("昵称");
			etNickName.setText(mPreferences.getString(PreferenceUtils.NICKNAME, ""));
			new AlertDialog.Builder(this).setTitle("请输入您的昵称").setIcon(android.R.drawable.ic_dialog_info).setView(etNickName)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PreferenceUtils.save(mPreferences.edit().putString(PreferenceUtils.NICKNAME, "" + etNickName.getText()));
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
		case D_showMyScore:
			dialogShowShare = new MyDialog.Builder(this).setMessage(textMessage).setNickName(mPreferences.getString(PreferenceUtils.NICKNAME, ""))
					.setbtnClose("", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Ut.dd(TAG, "which = " + which);
							dialog.dismiss();
						}
					}).setbtnShare("分享", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Ut.dd(TAG, "which = " + which);
							UMSocialService controller = UMServiceFactory.getUMSocialService("Android", RequestType.SOCIAL);
							SocializeConfig socializeConfig = new SocializeConfig();
							// Sharing is limited to two platforms, and the image is a capture of
							// the screen layout taken at the moment of sharing.
							socializeConfig.setPlatforms(SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA);
							controller.setConfig(socializeConfig);
							controller.setShareContent(shareMessage);
							controller.setShareImage(new ShareImage(SkiRecordMapActivity.this, ScreenShot.takeScreenShot(SkiRecordMapActivity.this, screen)));
							controller.openShare(SkiRecordMapActivity.this, false);
							dialog.dismiss();
						}
					}).create();
			dialogShowShare.show();
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Pages for the overall statistics and the statistics of the current run
	 */
	private class StatsPagerAdapter extends PagerAdapter {
		/**
		 * Inflates from the application context rather than the activity.
		 */
		LayoutInflater mLi = LayoutInflater.from(SkiApp.getInstance());

		StatsPagerAdapter() {
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own root view, so identity comparison suffices.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Ut.dd("position:" + position);
			View record_data_current;
			switch (position) {
			case 0:
				record_data_current = mLi.inflate(R.layout.ski_record_data_all, null);
				txtCircleAll = (TextView) record_data_current.findViewById(R.id.txtCircleAll);

				txtSpeedAll = (TextView) record_data_current.findViewById(R.id.txt_speedAll);
				txtMaxSpeedAll = (TextView) record_data_current.findViewById(R.id.txtMaxSpeedAll);
				txtAvgSpeedAll = (TextView) record_data_current.findViewById(R.id.txtAvgSpeedAll);

				txt_altAll = (TextView) record_data_current.findViewById(R.id.txt_altAll);
				txt_maxAltAll = (TextView) record_data_current.findViewById(R.id.txtMaxAltAll);
				txt_minAltAll = (TextView) record_data_current.findViewById(R.id.txtMinAltAll);

				txt_distanceAll = (TextView) record_data_current.findViewById(R.id.txt_distanceAll);
				txt_rase_distanceAll = (TextView) record_data_current.findViewById(R.id.txt_rise_distance_all);
				txt_drop_distanceAll = (TextView) record_data_current.findViewById(R.id.txt_drop_distance_all);

				txt_durationAll = (TextView) record_data_current.findViewById(R.id.txt_durationAll);
				// A newly inflated overall page is filled at once from the last service location
				// instead of waiting for the next fix.
				if (lastLocation != null) {
					updateUIValue(lastLocation);
				}

				((ViewPager) container).addView(record_data_current);
				break;
			case 1:
				record_data_current = mLi.inflate(R.layout.ski_record_data_current, null);
				// Page 1 starts empty and is filled by the next analysis pass through
				// updateUIValue4CurrentCircle.
				txt_sliding_duration = (TextView) record_data_current.findViewById(R.id.txt_sliding_duration);
				txt_slide_duration = (TextView) record_data_current.findViewById(R.id.txt_slide_duration);

				txtSpeed = (TextView) record_data_current.findViewById(R.id.txt_speed);
				txtMaxSpeed = (TextView) record_data_current.findViewById(R.id.txtMaxSpeed);
				txtAvgSpeed = (TextView) record_data_current.findViewById(R.id.txtAvgSpeed);

				txt_alt = (TextView) record_data_current.findViewById(R.id.txt_alt);
				txt_maxAlt = (TextView) record_data_current.findViewById(R.id.txtMaxAlt);
				txt_minAlt = (TextView) record_data_current.findViewById(R.id.txtMinAlt);

				txt_rise_drop_distance = (TextView) record_data_current.findViewById(R.id.txt_rise_drop_distance);
				txt_rase_distance = (TextView) record_data_current.findViewById(R.id.txt_rise_distance);
				txt_drop_distance = (TextView) record_data_current.findViewById(R.id.txt_drop_distance);
				((ViewPager) container).addView(record_data_current);
				break;
			// Mirrors page 0; getCount reports 2, so the pager requests only positions 0 and 1.
			default:
				record_data_current = mLi.inflate(R.layout.ski_record_data_all, null);
				txtCircleAll = (TextView) record_data_current.findViewById(R.id.txtCircleAll);

				txtSpeedAll = (TextView) record_data_current.findViewById(R.id.txt_speedAll);
				txtMaxSpeedAll = (TextView) record_data_current.findViewById(R.id.txtMaxSpeedAll);
				txtAvgSpeedAll = (TextView) record_data_current.findViewById(R.id.txtAvgSpeedAll);

				txt_altAll = (TextView) record_data_current.findViewById(R.id.txt_altAll);
				txt_maxAltAll = (TextView) record_data_current.findViewById(R.id.txtMaxAltAll);
				txt_minAltAll = (TextView) record_data_current.findViewById(R.id.txtMinAltAll);

				txt_distanceAll = (TextView) record_data_current.findViewById(R.id.txt_distanceAll);
				txt_rase_distanceAll = (TextView) record_data_current.findViewById(R.id.txt_rise_distance_all);
				txt_drop_distanceAll = (TextView) record_data_current.findViewById(R.id.txt_drop_distance_all);

				txt_durationAll = (TextView) record_data_current.findViewById(R.id.txt_durationAll);
				if (lastLocation != null) {
					updateUIValue(lastLocation);
				}

				((ViewPager) container).addView(record_data_current);
				break;
			}

			return record_data_current;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Keeps the tab highlight in sync when the user swipes between pages.
	 */
	@Override
	public void onPageSelected(int position) {
		Ut.dd("onPageSelected:" + position);
		setBtnPanelBG(position);
	}

	/**
	 * Shows the elapsed time as the current seconds value minus trackingStartTime. Example: start
	 * 1000 and now 1125 give 125 seconds, formatted by DateUtils.getTimeString. With an unknown
	 * start, the start is set to now, so the display begins at zero.
	 */
	void showCurrentTime() {
		if (trackingStartTime == 0) {
			trackingStartTime = Ut.getUtcTimeMinus(System.currentTimeMillis()) / 1000;
		}
		if (txt_durationAll != null) {
			txt_durationAll.setText("" + DateUtils.getTimeString((Ut.getUtcTimeMinus(System.currentTimeMillis()) / 1000) - trackingStartTime));
		}
	}

	/**
	 * Reposts itself every second until the stop branch removes it.
	 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			showCurrentTime();

			timerHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Uploads the second-to-last run in the list and asks the server for a rank. The caller runs
	 * it only when the run count grew past currentCircleNum, which is at least 1, so at least two
	 * runs exist.
	 */
	protected class TaskGetMyScore extends AsyncTask<List<Track>, Void, Response> {

		@Override
		protected Response doInBackground(List<Track>... params) {

			Track _track = params[0].get(params[0].size() - 2);
			double _distance = _track.getDistance();
			double _drop_span = _track.getAltGap();
			double _ave_speed = _track.getAvgSpeed();
			double _max_speed = _track.getMaxSpeed();
			String _occurtime = "" + (Ut.getUtcTimePlus(_track.getStartTime()) / 1000);
			int _timespan = (int) Math.floor(_track.getDuration());

			TAG = "display";
			Map<String, String> map = new HashMap<String, String>();
			map.put(DataConstant.UploadRecord.ID_DEVICE, DeviceInfoUtil.getDeviceID(getApplicationContext()));
			// Distance and drop are floored to whole metres, and speeds are sent in m/s. The start
			// time is sent in seconds after Ut.getUtcTimePlus.
			map.put(DataConstant.UploadRecord.DISTANCE, String.valueOf((int) Math.floor(_distance)));
			map.put(DataConstant.UploadRecord.DROP_SPAN, String.valueOf((int) Math.floor(_drop_span)));
			map.put(DataConstant.UploadRecord.AVERAGE_SPEED, String.valueOf(_ave_speed));
			map.put(DataConstant.UploadRecord.MAX_SPEED, String.valueOf(_max_speed));
			map.put(DataConstant.UploadRecord.OCCURTIME, _occurtime);
			map.put(DataConstant.UploadRecord.TIMESPAN, String.valueOf(_timespan));
			map.put(DataConstant.UploadRecord.USERNAME,mPreferences.getString(PreferenceUtils.NICKNAME,"匿名"));
			map.put(DataConstant.UploadRecord.SKIFIELD_CODE, String.valueOf(skiFieldID));
			map.put(DataConstant.UploadRecord.SKIFIELD, 0 + "");
			// The second TIMESPAN entry replaces the first in the map, so the uploaded span is end
			// minus start in whole seconds.
			map.put(DataConstant.UploadRecord.TIMESPAN, String.valueOf((_track.getEndTime() / 1000) - (_track.getStartTime() / 1000)));

			Ut.dd(TAG, "_distance = " + _distance);
			Ut.dd(TAG, "_drop_span = " + _drop_span);
			Ut.dd(TAG, "_ave_speed = " + _ave_speed);
			Ut.dd(TAG, "_max_speed = " + _max_speed);
			Ut.dd(TAG, "_occurtime = " + _occurtime);
			Ut.dd(TAG, "_timespan = " + _timespan);
			// Both messages are built here on the worker thread and read later by the score
			// dialog. textMessage gets the rank appended after the upload.
			textMessage = MessageFormat.format("最近一次滑行耗时{0}秒，最高速度{1} km/h，平均速度{2} km/h, 滑行距离{3} km，", _timespan, _max_speed * 3.6, _ave_speed * 3.6, _distance / 1000);
			shareMessage = MessageFormat.format("我在{0}滑行了{1}次，最高速度{2} km/h！是用 #冰峰达人# 记录的，你也来挑战一下吗？ @冰峰户外", skiFieldName, params[0].size(), _track.getMaxSpeed() * 3.6);
			
			return HttpUtils.httpPost(DataConstant.Url.UPLOADRECORD, map);
		}

		@Override
		protected void onPostExecute(Response result) {
			
			// On an HTTP and JSON success, the rank fraction is multiplied by 100 (0.73 shows 73)
			// and appended to the message. Any open score dialog is dismissed before a new one is
			// shown. Failures are only logged.
			if (result.isSuccess()) {
				if (JsonUtils.isSuccess(result.getData())) {
					String message = MessageFormat.format("打败了{0} %的雪友。 分享给好友吗？", JsonUtils.getUploadRecord_Rank(result.getData()) * 100);
					textMessage += message;
					if (dialogShowShare != null) {
						dialogShowShare.dismiss();
					}
					showDialog(D_showMyScore);
				} else {
					Ut.dd(TAG, "error success = false " + result.getData());
				}
			} else {
				Ut.dd("error code = " + result.getResponseCode());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads every stored point, splits it into runs with circleAnalysis, and builds the chart over
	 * all analysed points off the UI thread. onPostExecute then refreshes the page and the chart
	 * and may start an upload.
	 */
	protected class TaskGetCurrentTrack extends AsyncTask<Void, Void, List<Track>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Track> doInBackground(Void... params) {
			circleAnalysis.setTrackPoints(trackManager.getWritedDBAllPoints());
			List<Track> tracks = circleAnalysis.getCircleTracks();

			
			Track mTrackAllCircle = new Track();
			mTrackAllCircle.setPoints(circleAnalysis.getAnalysisPoints());
			Ut.dd("zzzzzzzzzzzzzzzzzzzz:size=" + mTrackAllCircle.getPoints().size());
			chartViewUtils = new CharViewUtils(SkiRecordMapActivity.this, mTrackAllCircle);
			return tracks;
		}

		@Override
		protected void onPostExecute(List<Track> result) {
			if (result != null) {
				updateUIValue4CurrentCircle(result);
				chartView.removeAllViews();
				chartView.addView(chartViewUtils.getChart());
				chartView.invalidate();
				// Example: with currentCircleNum 1 and 2 runs found, run 0 is uploaded and the
				// count becomes 2. The next upload waits until 3 runs exist. The count is saved so
				// a recreated screen does not upload again.
				if (result.size() > currentCircleNum) {
					new TaskGetMyScore().execute(result);
					currentCircleNum = result.size();
					PreferenceUtils.save(mPreferences.edit().putInt(PreferenceUtils.CURRENT_CIRCLE_NUM, result.size()));
				}

			}
			// Clearing the field lets the next tick start a new analysis.
			taskGetCurrentTrack = null;
		}
		
	}

	private TaskGetCurrentTrack taskGetCurrentTrack;
	private final int D_nickname = 1;
	private final int D_showMyScore = 2;

	/**
	 * Recentres on the overlay's last point. If there is none, it uses the newer of the GPS and
	 * network last-known fixes by time. A toast appears only when GPS is off: a GPS-disabled
	 * message if network is on, otherwise an unavailable or last-known message depending on
	 * whether a fix exists.
	 */
	protected void setLastKnownLocation() {
		GeoPoint p = mMyLocationOverlay.getLastGeoPoint();
		if (p != null) {
			mMap.getController().setCenter(p);
		} else {
			// get last location from providers
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location loc1 = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location loc2 = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			boolean boolGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean boolNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			String message = "";
			Location loc;
			if (loc1 == null && loc2 != null)
				loc = loc2;
			else if (loc1 != null && loc2 == null)
				loc = loc1;
			else if (loc1 == null && loc2 == null)
				loc = null;
			else if (loc1.getTime() > loc2.getTime())
				loc = loc1;
			else
				loc = loc2;

			if (!boolGpsEnabled) {
				if (boolNetworkEnabled)
					message = getString(R.string.message_gpsdisabled);
				else {
					if (loc == null)
						message = getString(R.string.message_locationunavailable);
					else
						message = getString(R.string.message_lastknownlocation);
				}
			}

			if (message.length() > 0)
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();

			if (loc != null)
				mMap.getController().setCenter(TypeConverter.locationToGeoPoint(loc));
		}
	}
	
	/**
	 * True until a lookup starts or a field is known from preferences or the picker; this keeps
	 * lookups to one per screen.
	 */
	private boolean needGetSkifield = true;

	/**
	 * Runs on a worker thread. It sends the device id and coordinates to the nearby-fields URL.
	 * Any HTTP, JSON or empty result goes to findLocationFailed. A found field is shown and
	 * persisted on the UI thread.
	 */
	private void getSkiPark(Location location) {
		Map<String, String> parm = new HashMap<String, String>();
		parm.put("id_device", DeviceInfoUtil.getDeviceID(getApplicationContext()));
		parm.put("lat", String.valueOf(location.getLatitude()));
		parm.put("lng", String.valueOf(location.getLongitude()));
		Response response = HttpUtils.httpGet(DataConstant.Url.NEARBY_SKIFIELDS, parm);
		if (!response.isSuccess()) {
			findLocationFailed();
			return;
		}
		String json = response.getData();
		Ut.dd(TAG, json);
		if (!JsonUtils.isSuccess(json)) {
			findLocationFailed();
			Ut.w(JsonUtils.getError(json)[1]);
			return;
		}

		snow = JsonUtils.getSnows(json);

		if (snow == null) {
			findLocationFailed();
		} else {
			// The banner hide is scheduled before the text changes, so the success message stays
			// visible for about 5 seconds.
			goneMylocationLayout();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					snowName.setText(snow.shortName);
					loadMylocation.setVisibility(View.GONE);
					mylocationtext.setText("＞０＜ 系统已经找到您所在的滑雪场");
					skiFieldID = snow.id;
					skiFieldName = snow.name;
					skiFieldShortName = snow.shortName;
					skiLocationCode = snow.locationCode;
					PreferenceUtils.save(mPreferences.edit().putLong(PreferenceUtils.SKI_FIELD_ID, skiFieldID));
					PreferenceUtils.save(mPreferences.edit().putString(PreferenceUtils.SKI_FIELD_NAME, skiFieldName));
					PreferenceUtils.save(mPreferences.edit().putString(PreferenceUtils.SKI_FIELD_SHORT_NAME, skiFieldShortName));
					PreferenceUtils.save(mPreferences.edit().putLong(PreferenceUtils.SKI_LOCATION_CODE, skiLocationCode));
				}
			});

		}

	}

	/**
	 * Stops the spinner, asks the user to pick a field manually, and hides the banner after the
	 * same delay.
	 */
	private void findLocationFailed() {
		goneMylocationLayout();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadMylocation.setVisibility(View.GONE);
				mylocationtext.setText("＞▂＜ 没有搜索到雪场，请手动选择!");
			}
		});
	}

	/**
	 * Waits 5 seconds on a Timer thread, then on the UI thread hides the banner with the
	 * push_top_out animation.
	 */
	private void goneMylocationLayout() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadMylocation.setVisibility(View.GONE);
						Animation animation = AnimationUtils.loadAnimation(SkiRecordMapActivity.this, R.anim.push_top_out);
						myLocation.setAnimation(animation);
						myLocation.setVisibility(View.GONE);
					}
				});
			}
		}, 5 * 1000);
	}

	/**
	 * Shows a non-cancellable progress dialog while saveTrack stores the recording under the
	 * current field id and name. Then it shows a summary of runs and top speed with a share
	 * option, or a toast when nothing was returned.
	 */
	protected class TaskUpdateTrackClearPoi extends AsyncTask<Void, Void, Track> {

		AlertDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = LightProgressDialog.create(SkiRecordMapActivity.this, getString(R.string.message_wait));
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Track doInBackground(Void... params) {
			return trackManager.saveTrack(skiFieldID, skiFieldName);
		}

		@Override
		protected void onPostExecute(Track result) {
			dialog.dismiss();
			if (result != null) {
				result.CalculateStat();
				result.calculateStatFull();
				new AlertDialog.Builder(SkiRecordMapActivity.this).setTitle("分享").setCancelable(true)
						.setMessage("太棒了，本次记录共滑行" + result.getCircle() + "次，最高速度 " + new DecimalFormat("#0.00").format(result.getMaxSpeed() * 3.6) + " km/h！是否要和好友分享？")
						.setPositiveButton("分享", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								final UMSocialService controller = UMServiceFactory.getUMSocialService("Android", RequestType.SOCIAL);
								SocializeConfig socializeConfig = new SocializeConfig();
								socializeConfig.setPlatforms(SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA);
								controller.setConfig(socializeConfig);
								// An empty or placeholder field name switches to share text that
								// does not name a field.
								if (TextUtils.isEmpty(skiFieldName) || skiFieldName.equals("未知雪场")) {
									controller.setShareContent(
											"我在雪场滑行了" + result.getCircle() + "次，最高速度" + new DecimalFormat("#0.00").format(result.getMaxSpeed() * 3.6) + "km/h！是用 #冰峰达人# 记录的，你也来挑战一下吗？ @冰峰户外 ");
								} else {
									controller.setShareContent(
											"我在" + skiFieldName + "滑行了" + result.getCircle() + "次，最高速度" + new DecimalFormat("#0.00").format(result.getMaxSpeed() * 3.6) + "km/h！是用 #冰峰达人# 记录的，你也来挑战一下吗？ @冰峰户外 ");
								}

								controller.setShareImage(new ShareImage(SkiRecordMapActivity.this, ScreenShot.takeScreenShot(SkiRecordMapActivity.this, screen)));
								controller.openShare(SkiRecordMapActivity.this, false);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			} else {
				General.makeText(getApplicationContext(), "还没有滑行!");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Receives fixes while not recording. The same class serves as the main listener and as the
	 * secondary network listener.
	 */
	protected class SampleLocationListener implements LocationListener {

		public static final String GPS = LocationManager.GPS_PROVIDER;
		public static final String NETWORK = LocationManager.NETWORK_PROVIDER;
		public static final String OFF = "off";

		@Override
		public void onLocationChanged(final Location loc) {
			// The first local fix starts the nearby-field lookup on a worker thread, guarded by
			// the same flag as the service path.
			if (needGetSkifield) {
				needGetSkifield = false;
				new Thread(new Runnable() {

					@Override
					public void run() {
						getSkiPark(loc);

					}
				}).start();

			}
			mMyLocationOverlay.setLocation(loc);
			Ut.d("onLocationChanged " + loc.getProvider());

			mLastLocation = loc;
			// Once a GPS fix arrives, the network listener is removed so coarser network fixes
			// stop moving the marker.
			if (loc.getProvider().equals(GPS) && mNetListener != null) {
				getLocationManager().removeUpdates(mNetListener);
				mNetListener = null;
				Ut.d("NETWORK provider removed");
			}

			if (mAutoFollow)
				mMap.getController().setCenter(TypeConverter.locationToGeoPoint(loc));
			else
				mMap.invalidate();

		}

		@Override
		public void onProviderDisabled(String provider) {
			Ut.d("onProviderDisabled " + provider);
			getBestProvider();
		}

		@Override
		public void onProviderEnabled(String provider) {
			Ut.d("onProviderEnabled " + provider);
			getBestProvider();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Ut.d("onStatusChanged " + provider);
			// The satellite count is read from the status extras, with Integer.MIN_VALUE logged
			// when it is absent.
			Ut.d(provider + " status: " + status + " cnt: " + extras.getInt("satellites", Integer.MIN_VALUE));
		}

		public LocationManager getLocationManager() {
			return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		/**
		 * Removes both listeners, then registers again with a 2000 ms and 20 m minimum. GPS goes
		 * to the main listener, and network, if also enabled, to a new secondary listener. With
		 * only network enabled, network uses the main listener. With neither, nothing is
		 * registered. It runs again whenever a provider is enabled or disabled.
		 */
		private void getBestProvider() {
			int minTime = 2000;
			int minDistance = 20;
			getLocationManager().removeUpdates(mLocationListener);
			if (mNetListener != null) {
				getLocationManager().removeUpdates(mNetListener);
			}
			if (getLocationManager().isProviderEnabled(GPS)) {
				Ut.d("GPS Provider Enabled");
				getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, mLocationListener);
				try {
					if (getLocationManager().isProviderEnabled(NETWORK)) {
						Ut.d("NETWORK Provider Enabled");
						mNetListener = new SampleLocationListener();
						getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, mNetListener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (getLocationManager().isProviderEnabled(NETWORK)) {
				Ut.d("only NETWORK Provider Enabled");
				getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, mLocationListener);
			} else {
				Ut.d("NO Provider Enabled");
			}
		}

	}
	/**
	 * Runs every 5 seconds until the stop branch removes it. When no task is pending and new data
	 * is flagged, it starts one. If the previous tick's task is still running, that task is
	 * cancelled and cleared instead, so the next tick can start a fresh one.
	 */
	private Runnable circleAnalysisRunable = new Runnable() {
		
		@Override
		public void run() {
			if (taskGetCurrentTrack == null) {
				if (needCircleAnalysis) {
					needCircleAnalysis = false;
					taskGetCurrentTrack = new TaskGetCurrentTrack();
					taskGetCurrentTrack.execute();
				}
			} else {
				taskGetCurrentTrack.cancel(true);
				taskGetCurrentTrack = null;
			}
			circleAnalysisHandler.postDelayed(this, postDelayedCircleAnalysis);
		}
	};

}
