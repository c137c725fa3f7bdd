/*
 * Shows a ski leaderboard with three tabs (max speed, average speed, total distance) for the ski
 * field saved in preferences or one picked in ShowSnowActivity. Each load runs HttpUtils.httpGet
 * on a new worker thread through getDataFromWEB. That method stores the parsed per-tab rows in
 * list and this device's per-tab stats in maps, then posts selectTab to the UI thread so
 * setAdapter can bind the chosen tab. currentTab, rankBy, currentRank and needReload are shared
 * between the click handlers and those loads. Tapping the own-rank line loads the page holding
 * currentRank and sets needReload, so the next tab tap reloads page 1 through setParam instead of
 * only switching. Sharing builds text from the current tab's stats and attaches a screenshot.
 */
package cn.zaldanix.ski;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.common.PreferenceUtils;
import cn.zaldanix.ski.http.HttpUtils;
import cn.zaldanix.ski.http.Response;
import cn.zaldanix.ski.model.Snows;
import cn.zaldanix.ski.utils.DeviceInfoUtil;
import cn.zaldanix.ski.utils.JsonUtils;
import cn.zaldanix.ski.utils.ScreenShot;
import cn.zaldanix.ski.utils.SystemUtils;
import cn.zaldanix.ski.utils.Ut;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkiOrderActivity extends BaseActivity implements View.OnClickListener {

	private ImageView maxSpeed;
	private ImageView avgSpeed;
	private ImageView totalDistance;
	private TextView title;
	private ImageView testImg;
	private ListView listView;
	private TextView myselfOrder;
	private Button share;

	private LinearLayout screen;
	private LinearLayout selectSnow;
	private ImageView showMoreSnow;
	/**
	 * Request code passed to startActivityForResult when the title opens ShowSnowActivity;
	 * onActivityResult checks only resultCode, not this value.
	 */
	private final int SELECTSNOW = 100;
	private ProgressBar progressBar;

	private SharedPreferences mPreferences;

	/**
	 * 我现在的tab索引
	 */
	private int currentTab = 0;

	/**
	 * 我得排名
	 */
	private long currentRank = 0;

	/**
	 * 我当前之前排序类型
	 */
	private int rankBy = -1;

	/**
	 * Set by a tap on the own-rank line, whose load may leave the lists holding a page other than
	 * 1; while true, a tab tap calls setParam to reload page 1 instead of just rebinding cached
	 * data.
	 */
	private boolean needReload = false;

	/**
	 * Leaderboard rows indexed by tab (0..2), each row a map keyed order, name, speed and time for
	 * SimpleAdapter; written by getDataFromWEB on a worker thread.
	 */
	private List<List<Map<String, String>>> list;
	/**
	 * This device's stats indexed like list, read for the keys top (Double fraction), rank (Long)
	 * and data (Double).
	 */
	private List<Map<String, Object>> maps;

	SimpleAdapter adapter;

	public static String SNOW_SELECT_ORDER = "snow_select_order";

	/**
	 * Selected ski field; null when preferences hold no field id, and an id of -999 means no field
	 * filter, sent as an empty id_skifield.
	 */
	Snows.Snow snow;
	long skiFieldID;

	String skiFieldName;
	String skiFieldShortName;
	long skiLocationCode;

	/**
	 * Raw result of JsonUtils.getOrderData: element 0 is cast to list and element 1 to maps.
	 */
	Object[] data;
	
	private String TAG = SkiOrderActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ski_leaderboard);
		initView();

		mPreferences = PreferenceUtils.getCodePreferences(SkiOrderActivity.this);
		skiFieldID = mPreferences.getLong(PreferenceUtils.SKI_FIELD_ID, 0);
		skiFieldName = mPreferences.getString(PreferenceUtils.SKI_FIELD_NAME, "未知雪场");
		skiFieldShortName = mPreferences.getString(PreferenceUtils.SKI_FIELD_SHORT_NAME, "未知雪场");
		skiLocationCode = mPreferences.getLong(PreferenceUtils.SKI_LOCATION_CODE, 0);

		// The first load asks for page 1 of the max-speed sort and shows tab 0 when it returns; a
		// saved id of 0 is sent as an empty id_skifield.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> parm = new HashMap<String, String>();
				parm.put("id_device", DeviceInfoUtil.getDeviceID(getApplicationContext()));
				parm.put("sort_type", "max_speed");
				parm.put("id_skifield", skiFieldID == 0 ? "" : skiFieldID + "");
				parm.put("page", "1");
				getDataFromWEB(parm, 0);
			}
		}).start();

		// With no saved field, snow stays null, so share text and later requests treat it like the
		// -999 all-fields case.
		if (skiFieldID != 0) {
			title.setText(skiFieldShortName);

			snow = new Snows.Snow();
			snow.id = skiFieldID;
			snow.name = skiFieldName;
			snow.shortName = skiFieldShortName;
			snow.locationCode = skiLocationCode;
		}
	}

	private void initView() {
		maxSpeed = (ImageView) findViewById(R.id.max_speed);
		avgSpeed = (ImageView) findViewById(R.id.avg_speed);
		totalDistance = (ImageView) findViewById(R.id.total_distance);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		title = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listview);
		myselfOrder = (TextView) findViewById(R.id.myselft_order);
		share = (Button) findViewById(R.id.share);

		testImg = (ImageView) findViewById(R.id.testimg);
		screen = (LinearLayout) findViewById(R.id.screen_shot);

		selectSnow = (LinearLayout) findViewById(R.id.select_snow);
		showMoreSnow = (ImageView) findViewById(R.id.show_more);

		myselfOrder.setOnClickListener(this);
		selectSnow.setOnClickListener(this);

		maxSpeed.setOnClickListener(this);
		avgSpeed.setOnClickListener(this);
		totalDistance.setOnClickListener(this);

		title.setOnClickListener(this);
		showMoreSnow.setOnClickListener(this);

		share.setOnClickListener(this);

		listView.setCacheColorHint(0);
		listView.setFocusable(false);

	}

	/**
	 * Marks tab which (a view id) as selected: resets all three header images, highlights one,
	 * binds that tab's rows with setAdapter and records the index in currentTab and rankBy; other
	 * ids do nothing. The progress bar shown first is hidden again inside setAdapter.
	 */
	private void selectTab(int which) {
		switch (which) {
		case R.id.max_speed:
			progressBar.setVisibility(View.VISIBLE);
			currentTab = 0;

			setTopBarBG();
			maxSpeed.setImageResource(R.drawable.tpospeed_button_click);
			setAdapter(0);
			rankBy = 0;

			break;
		case R.id.avg_speed:
			progressBar.setVisibility(View.VISIBLE);
			currentTab = 1;

			setTopBarBG();
			avgSpeed.setImageResource(R.drawable.average_speed_button_click);
			setAdapter(1);
			rankBy = 1;

			break;
		case R.id.total_distance:
			progressBar.setVisibility(View.VISIBLE);
			currentTab = 2;

			setTopBarBG();
			totalDistance.setImageResource(R.drawable.dst_click);
			setAdapter(2);
			rankBy = 2;

			break;
		}

	}

	/**
	 * Reloads page 1 and then shows tab "w". rankBy is reset to -1 until that tab is selected
	 * again by selectTab.
	 */
	private void setParam(final int w) {

		myselfOrder.setText("英雄榜加载中...");
		progressBar.setVisibility(View.VISIBLE);
		needReload = false;
		rankBy = -1;
		final Map<String, String> parm = new HashMap<String, String>();

		// Same field rule as the own-rank branch of onClick: no field or an id of -999 sends an
		// empty value.
		if (snow != null) {
			if (snow.id == -999) {
				parm.put("id_skifield", "");
			} else {
				parm.put("id_skifield", snow.id + "");
			}
		} else {
			parm.put("id_skifield", "");
		}

		parm.put("id_device", DeviceInfoUtil.getDeviceID(getApplicationContext()));
		parm.put("sort_type", "max_speed");
		parm.put("page", "1");

		new Thread(new Runnable() {

			@Override
			public void run() {
				// w reaches getDataFromWEB as which, so the tab is shown only after the reload;
				// rankBy is already -1 when JsonUtils.getOrderData parses the reply.
				getDataFromWEB(parm, w);
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:

			Intent intent = new Intent(this, ShowSnowActivity.class);
			intent.putExtra("type", SNOW_SELECT_ORDER);
			startActivityForResult(intent, SELECTSNOW);
			break;

		case R.id.share:

			// With stats for the current tab and a specific field, the text quotes the percent
			// beaten and the value; otherwise it is a generic invite that names the field only
			// when one is selected but no stats exist.
			String sinaContent = "";
			String[] data = getData(currentTab);
			if (data != null) {

				if (snow != null && snow.id != -999) {
					if (currentTab == 0) {
						sinaContent = "我在" + title.getText() + "的极速排行榜中，击败了" + data[0] + "人，最高速度达到" + data[1]
								+ "km/h！是用 #雪道先锋# 记录的，你也来挑战一下吗？ @山野行者";
					} else if (currentTab == 1) {
						sinaContent = "我在" + title.getText() + "的均速排行榜中，击败了" + data[0] + "人，平均速度达到" + data[1]
								+ "km/h！是用 #雪道先锋# 记录的，你也来挑战一下吗？ @山野行者";
					} else if (currentTab == 2) {
						sinaContent = "我在" + title.getText() + "的总里程排行榜中，击败了" + data[0] + "人，累计滑行了" + data[1]
								+ "km！是用 #雪道先锋# 记录的，你也来挑战一下吗？ @山野行者";
					}

				} else {
					sinaContent = "#雪道先锋#的排行榜很赞，和我一起去刷新纪录，成为滑雪达人吧！ @雪场小队";
				}
			} else {
				if (snow != null && snow.id != -999) {
					sinaContent = "#雪道先锋#的排行榜很赞，和我一起去" + title.getText() + "刷新纪录，成为滑雪达人吧！ @雪场小队";
				} else {
					sinaContent = "#雪道先锋#的排行榜很赞，和我一起去刷新纪录，成为滑雪达人吧！ @雪场小队";
				}
			}

			UMSocialService controller = UMServiceFactory.getUMSocialService("Android", RequestType.SOCIAL);
			// 设置分享内容
			SocializeConfig socializeConfig = new SocializeConfig();
			socializeConfig.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
			controller.setConfig(socializeConfig);
			controller.setShareContent(sinaContent);
			// The image is a screenshot of the screen layout, taken at the moment share is tapped.
			controller.setShareImage(new ShareImage(this, ScreenShot.takeScreenShot(this, screen)));

			controller.openShare(this, false);
			break;
		case R.id.max_speed:

			// Without a pending reload this only rebinds cached data; after an own-rank load it
			// refetches page 1 via setParam.
			if (!needReload) {
				selectTab(R.id.max_speed);
			} else {
				setParam(0);
			}

			break;
		case R.id.avg_speed:

			if (!needReload) {
				selectTab(R.id.avg_speed);
			} else {
				setParam(1);
			}

			break;
		case R.id.total_distance:

			if (!needReload) {
				selectTab(R.id.total_distance);
			} else {
				setParam(2);
			}

			break;
		case R.id.myselft_order:
			needReload = true;
			myselfOrder.setText("英雄榜加载中...");
			progressBar.setVisibility(View.VISIBLE);
			final Map<String, String> parm = new HashMap<String, String>();

			if (snow != null) {
				if (snow.id == -999) {
					parm.put("id_skifield", "");
				} else {
					parm.put("id_skifield", snow.id + "");
				}
			} else {
				parm.put("id_skifield", "");
			}

			parm.put("id_device", DeviceInfoUtil.getDeviceID(getApplicationContext()));
			parm.put("sort_type", "max_speed");
			// Loads the page holding currentRank at ten rows per page: rank 23 gives 22/10+1 = 3,
			// and rank 0 gives (int)(-1)/10+1 = 1 because integer division truncates toward zero.
			parm.put("page", ((int) (currentRank - 1) / 10 + 1) + "");

			new Thread(new Runnable() {

				@Override
				public void run() {
					// The callback reselects tab rankBy; when rankBy is -1 (after setParam or a
					// field change) the switch in getDataFromWEB selects no tab and only stores
					// the data.
					getDataFromWEB(parm, rankBy);
				}
			}).start();
			break;
		}
	}

	/**
	 * Returns {percent beaten, value} for tab i from maps, or null when that tab has no stats; a
	 * missing top or data key leaves 0.
	 */
	private String[] getData(int i) {

		String[] data = null;
		if (maps != null && maps.size() > i && maps.get(i) != null) {

			int b = 0;

			if (maps.get(i).get("top") != null) {
				// The cast truncates: top 0.257 gives 100 - 25 = 75, shown as "75%".
				b = 100 - (int) (100 * (Double) maps.get(i).get("top"));
			}

			double order = 0;

			if (maps.get(i).get("data") != null) {
				order = (Double) maps.get(i).get("data");
			}

			data = new String[2];
			data[0] = b + "%";
			data[1] = order + "";
		}
		return data;
	}

	/**
	 * Binds tab i's rows and writes the own-rank line; i of -1 clears the list. Nothing is bound
	 * while list is null, though the progress bar is hidden either way.
	 */
	private void setAdapter(final int i) {
		progressBar.setVisibility(View.INVISIBLE);
		if (list != null) {
			if (i == -1) {
				listView.setAdapter(null);
			} else {
				if (maps != null) {
					if (maps.size() > i && maps.get(i) != null) {

						int b = 0;

						if (maps.get(i).get("top") != null) {
							b = 100 - (int) (100 * (Double) maps.get(i).get("top"));
						}

						long order = 0;

						if (maps.get(i).get("rank") != null) {
							order = (Long) maps.get(i).get("rank");
							// currentRank changes only when a rank is present, otherwise it keeps
							// its previous value; the own-rank tap and the row highlighting both
							// read it.
							currentRank = (Long) maps.get(i).get("rank");
						}
						Ut.dd("order:" + order);

						myselfOrder.setText("您击败了 " + b + "% 用户　排名第 " + order);
					} else {

						// maps exists but holds no entry for this tab.
						myselfOrder.setText("您还未参加此雪场pk");
					}

					if (list != null && list.size() > i && list.get(i).size() > 0) {
						adapter = new SimpleAdapter(this, list.get(i), R.layout.ski_order_itme, new String[] { "order", "name",
								"speed", "time" }, new int[] { R.id.order, R.id.name, R.id.speed, R.id.time });

						// Highlights the row whose order equals currentRank. changeColor is set
						// when the order column binds and read by the name, speed and time
						// columns, so it relies on SimpleAdapter binding columns in the order of
						// the from array, order first. Returning false lets SimpleAdapter still
						// set each text.
						adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

							boolean changeColor = false;

							@Override
							public boolean setViewValue(View view, Object data, String textRepresentation) {

								if (view.getId() == R.id.order) {
									// Long.parseLong throws if an order value is not a whole
									// number.
									if (Long.parseLong(data + "") == currentRank) {
										((TextView) view).setTextColor(getResources().getColor(R.color.red));

										changeColor = true;
									} else {
										((TextView) view).setTextColor(getResources().getColor(R.color.order_ski));
										changeColor = false;
									}
								}

								if (view.getId() == R.id.name) {
									if (changeColor) {
										((TextView) view).setTextColor(getResources().getColor(R.color.red));
									} else {
										((TextView) view).setTextColor(getResources().getColor(R.color.order_ski));
									}
								}
								if (view.getId() == R.id.speed) {
									if (changeColor) {
										((TextView) view).setTextColor(getResources().getColor(R.color.red));
									} else {
										((TextView) view).setTextColor(getResources().getColor(R.color.order_ski));
									}
								}
								if (view.getId() == R.id.time) {
									if (changeColor) {
										((TextView) view).setTextColor(getResources().getColor(R.color.red));
									} else {
										((TextView) view).setTextColor(getResources().getColor(R.color.order_ski));
									}
								}

								return false;
							}
						});

						listView.setAdapter(adapter);
					} else {
						listView.setAdapter(null);
					}
				}

			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode is checked, so any RESULT_OK result is read as a field choice carrying a
		// Snows.Snow extra.
		switch (resultCode) {

		case RESULT_OK:

			snow = (Snows.Snow) data.getSerializableExtra("snow");
			title.setText(snow.name);
			myselfOrder.setText("英雄榜加载中...");

			// Resets the rank so an own-rank tap starts from page 1 until setAdapter reads a new
			// rank.
			currentRank = 0;
			// Page 1 numbers from 1, as in setParam.
			rankBy = -1;
			new Thread(new Runnable() {

				@Override
				public void run() {
					final Map<String, String> parm = new HashMap<String, String>();
					if (snow.id == -999) {
						parm.put("id_device", DeviceInfoUtil.getDeviceID(getApplicationContext()));
						parm.put("sort_type", "max_speed");
						parm.put("id_skifield", "");
						parm.put("page", "1");
					} else {
						parm.put("id_skifield", snow.id + "");
						parm.put("id_device", DeviceInfoUtil.getDeviceID(getApplicationContext()));
						parm.put("sort_type", "max_speed");
						parm.put("page", "1");
					}

					// Clears the old field's rows on the UI thread before the request;
					// setAdapter(-1) does nothing if no load has yet filled list.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setAdapter(-1);
						}
					});

					// Reopens the tab that was shown before the field change.
					getDataFromWEB(parm, currentTab);

				}
			}).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts all three header buttons in their unselected image so selectTab can highlight just one.
	 */
	private void setTopBarBG() {
		maxSpeed.setImageResource(R.drawable.tpospeed_button);
		avgSpeed.setImageResource(R.drawable.average_speed_button);
		totalDistance.setImageResource(R.drawable.dst);
	}

	/**
	 * Posts the failure text to the UI thread so worker threads can call it, and hides the
	 * progress bar.
	 */
	private void setLoadFromWebFail() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				myselfOrder.setText("英雄榜加载失败！");
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Runs the blocking GET on the caller's thread, which in this file is a new worker thread each
	 * time. Transport failures and JSON error replies both end in setLoadFromWebFail plus a
	 * message. On success list and maps are replaced before the UI callback, and which (0..2)
	 * picks the tab to select; any other value only stores the data.
	 */
	public void getDataFromWEB(Map<String, String> parm, final int which) {
		Ut.dd("which:" + which);
		Response response = HttpUtils.httpGet(DataConstant.Url.LEADER_BOARD, parm);
		if (!response.isSuccess()) {
			SystemUtils.showError(this, response);
			setLoadFromWebFail();
		} else {
			String json = response.getData();

			Ut.dd(TAG, json);

			if (!JsonUtils.isSuccess(json)) {
				setLoadFromWebFail();
				// error[0] is only logged; error[1] is logged and also shown in an alert.
				String[] error = JsonUtils.getError(json);
				Ut.dd(TAG, error[0]);
				Ut.dd(TAG, error[1]);

				SystemUtils.alert(this, error[1]);
			} else {

				Ut.dd(TAG, (response.getData()));
				// Parsed with the rankBy current at this moment, which setParam and
				// onActivityResult set to -1 before their loads.
				data = JsonUtils.getOrderData(response.getData(), rankBy);
				list = (List<List<Map<String, String>>>) data[0];
				maps = (List<Map<String, Object>>) data[1];

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						switch (which) {
						case 0:
							selectTab(R.id.max_speed);
							break;
						case 1:
							selectTab(R.id.avg_speed);
							break;
						case 2:
							selectTab(R.id.total_distance);
							break;
						default:
							break;
						}

					}
				});

			}
		}
	}

}
