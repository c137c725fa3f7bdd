/*
 * Shows a track's chart in a dialog and asks whether the computed run count matches what really
 * happened. onCreate inflates the layout and wires the buttons. The chart helper is constructed on
 * a worker thread, and a message to a Handler created on the UI thread then builds the chart view,
 * hides the loading text and shows the buttons. Pressing ok or no posts a flag of 1 or 0, with the
 * device id and start date, on another worker thread; the text button closes the dialog.
 */
package cn.zaldanix.ski.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldanix.ski.R;
import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.http.HttpUtils;
import cn.zaldanix.ski.http.Response;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.utils.DateTools;
import cn.zaldanix.ski.utils.DeviceInfoUtil;
import cn.zaldanix.ski.utils.JsonUtils;
import cn.zaldanix.ski.utils.Ut;

import java.util.HashMap;
import java.util.Map;

public class ChartDialog extends Dialog implements android.view.View.OnClickListener , Handler.Callback{

	private CharViewUtils viewUtils;
	private View charView;
	private LinearLayout body;
	private Button ok;
	private Button no;
	private Button text;
	private Context context;
	private Track track;
	private TextView loading;
	private TextView info;
	private Handler handler;
	private LinearLayout buttons;
	private final String TAG = this.getClass().getSimpleName();
	
	public ChartDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public ChartDialog(Context context, Track track){
		super(context);
		this.context = context;
		this.track = track;
	}
	
	private void initView(){
		// Created here, during onCreate on the UI thread, so handleMessage runs on that thread; it
		// must exist before addChartView starts the worker that posts to it.
		handler = new Handler(this);
		body = (LinearLayout) findViewById(R.id.char_layout);
		ok = (Button) findViewById(R.id.ok);
		no = (Button) findViewById(R.id.no);
		info = (TextView) findViewById(R.id.info);
		text = (Button) findViewById(R.id.text);
		loading = (TextView) findViewById(R.id.loading);
		buttons = (LinearLayout) findViewById(R.id.buttons);
		ok.setOnClickListener(this);
		no.setOnClickListener(this);
		text.setOnClickListener(this);
		info.setText("根据您的滑雪记录数据，我们计算出您一共完成了 " + track.getCircle() + " 次滑行，是否与实际情况一致？");
		addChartView();
	}
	
	private void addChartView(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				viewUtils = new CharViewUtils(context, track);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart);
		initView();
	}

	@Override
	public void onClick(View v) {
		// Every click first hides both answer buttons and shows the text button, so each showing
		// sends at most one answer.
		setViewgone();
		switch (v.getId()) {
			case R.id.ok:
				send(1);
				break;
			case R.id.no:
				send(0);
				break;
			case R.id.text:
				dismiss();
				break;
			default:
				break;
		}
	}
	
	private void setViewgone(){
		ok.setVisibility(View.GONE);
		no.setVisibility(View.GONE);
		text.setVisibility(View.VISIBLE);
	}
	
	private void send(final int status){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id_device", DeviceInfoUtil.getDeviceID(getContext()));
				map.put("date", DateTools.formatDate(track.getStartTime()));
				map.put("is_accurate", status + "");
				Response response = HttpUtils.httpPost(DataConstant.Url.GRAPH_FEED_BACK, map);
				// Failures, whether of the HTTP call or an error in the JSON body, are only logged
				// through Ut.dd, which is silent while its debug flag is false; the user is told
				// nothing.
				if (!response.isSuccess()) {
					Ut.dd(TAG, response.getResponseCode() + "");
				} else {
					String json = response.getData();
					System.out.println(json);
					if (!JsonUtils.isSuccess(json)) {
						String s[] = JsonUtils.getError(json);
						Ut.dd(TAG, s[0]);
						Ut.dd(TAG, s[1]);
					}
				}
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// getChart runs here on the UI thread because it builds a View; the worker only
		// constructed the helper.
		charView = viewUtils.getChart();
		loading.setVisibility(View.GONE);
		buttons.setVisibility(View.VISIBLE);
		body.addView(charView);
		info.setText("根据您的滑雪记录数据，我们计算出您一共完成了 " + track.getCircle() + " 次滑行，是否与实际情况一致？");
		info.setVisibility(View.VISIBLE);
		// Returning false lets the Handler's own handleMessage run as well, and for a plain
		// Handler that does nothing.
		return false;
	}

}
