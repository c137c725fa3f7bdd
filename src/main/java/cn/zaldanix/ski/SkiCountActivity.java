/*
 * Shows the ski statistics screen: a header with overall totals above an expandable list of
 * circles grouped by start day. Each onResume starts two background tasks, one filling the header
 * from trackManager.trackStatictics() and one building the day groups and per-track circle lists
 * into the adapter. The adapter gets mHandler, and a DELETETRACKCIRCLE message posted to it starts
 * a delete task. A successful delete swaps in a new adapter in delete mode and reruns both loads.
 * The edit button toggles delete mode, and the showChart callback opens a chart dialog for one
 * circle.
 */
package cn.zaldanix.ski;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.zaldanix.ski.db.DBManager;
import cn.zaldanix.ski.db.TrackManager;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.utils.General;
import cn.zaldanix.ski.utils.Ut;
import cn.zaldanix.ski.view.ChartDialog;
import cn.zaldanix.ski.view.ExpandableAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SkiCountActivity extends BaseActivity implements View.OnClickListener, ExpandableAdapter.ExpandableAdapterShowChart{
	private String TAG = SkiCountActivity.class.getSimpleName();
	private Handler mHandler;
	/**
	 * Message code for a delete request; the message bundle must carry the longs "id" (circle) and
	 * "trackid".
	 */
	public static final int DELETETRACKCIRCLE = 1;
	private DBManager dbManager;
	private TrackManager trackManager;
	private View head;
	private View tail;
	private LayoutInflater inflater;
	private ExpandableListView listView;
	private TextView tv_totalCircle;
	private TextView tv_totalSnowPack;
	private TextView tv_maxSpeed;
	private TextView tv_totalDistance;
	private TextView emptyView;
	/**
	 * Replaced after each successful delete; TaskGetTrackSplitDay fills and installs whichever
	 * adapter this field holds when it runs.
	 */
	private ExpandableAdapter adapter;
	private Button btn_edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ski_count);	
		// Created before the adapter because the adapter's constructor takes this handler.
		mHandler = new DeleteTrackCircleHandler();
		adapter = new ExpandableAdapter(this, mHandler);
		adapter.setAdapterShowChart(this);
		initView();
		
		// Released again in onDestroy through freeDatabases().
		dbManager = DBManager.getInstensce(this);
		trackManager = TrackManager.getInstance(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both loads rerun on every resume, so returning to the screen refreshes totals and list.
		new TaskGetTrackStatistics().execute();
		new TaskGetTrackSplitDay().execute();		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbManager.freeDatabases();
	}
	
	private void initView() {
		listView = (ExpandableListView) findViewById(R.id.listview);
		listView.setDrawingCacheEnabled(true);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		head = inflater.inflate(R.layout.ski_count_head, null);
		tail = inflater.inflate(R.layout.ski_count_tail, null);
		emptyView = (TextView)findViewById(R.id.empty);
		tv_totalCircle = (TextView) head.findViewById(R.id.tv_totalCircle);
		tv_totalSnowPack = (TextView) head.findViewById(R.id.tv_totalSnowPack);
		tv_totalDistance = (TextView) head.findViewById(R.id.tv_totalDistance);
		tv_maxSpeed = (TextView) head.findViewById(R.id.tv_maxSpeed);
		
		btn_edit = (Button) findViewById(R.id.btn_edit);
		
		head.setEnabled(false);
		head.setOnClickListener(null);
		tail.setEnabled(false);
		tail.setOnClickListener(null);
		btn_edit.setOnClickListener(this);		
		
		// Replaces the adapter built in onCreate with a new one on the same handler, so the chart
		// callback has to be attached again.
		adapter = new ExpandableAdapter(this, mHandler);
		adapter.setAdapterShowChart(this);
		// Negative bounds move the group expand indicator off screen.
		listView.setIndicatorBounds(-1000, -1000);
		// The header must be added before setAdapter, because older ListView versions reject
		// addHeaderView after an adapter is set.
		listView.addHeaderView(head);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
			}
		});
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false keeps the default behaviour, in which a tap on a day expands or
				// collapses it.
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			// Flips delete mode and redraws so every row is rebuilt in the new mode.
			adapter.isShowDelete(!adapter.getIsShowDelete());
			adapter.notifyDataSetChanged();
			break;
		}
		
	}
	
	private class DeleteTrackCircleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELETETRACKCIRCLE:
				if (trackManager != null) {
					Bundle bundle = msg.getData();
					// The ids go in as id first and trackid second, the order
					// TaskDeleteTrackCircle reads from params.
					new TaskDeleteTrackCircle().execute(bundle.getLong("id"), bundle.getLong("trackid"));
				}
				break;
			}
		}
	}
	
	/**
	 * subThread-1 get Total info of tracks
	 */
	protected class TaskGetTrackStatistics extends AsyncTask<Void, Void, Track.TrackStatictics>{

		@Override
		protected Track.TrackStatictics doInBackground(Void... params) {

			return trackManager.trackStatictics();
		}

		@Override
		protected void onPostExecute(Track.TrackStatictics result) {
			super.onPostExecute(result);
			tv_totalCircle.setText(result.getCircles()+"");
			tv_totalSnowPack.setText(result.getSkifields()+"");		
			// Multiplies by 3.6 to turn m/s into km/h, e.g. 5.5 gives "19.80"; "#0.00" always
			// shows two decimals.
			tv_maxSpeed.setText(new DecimalFormat("#0.00").format(result.getMaxSpeed() * 3.6));
			// Divided by 1000 to show kilometres with two decimals.
			tv_totalDistance.setText(new DecimalFormat("#0.00").format(result.getTotaldistance() / 1000));		
		}
		
	}
	
	/**
	 * subThread-2 get tracks split by day
	 */
	protected class TaskGetTrackSplitDay extends AsyncTask<Void, Void, ExpandableAdapter>{
		/**
		 * These fields belong to one task instance, so each execute starts from empty lists and a
		 * zero total.
		 */
		int totalCircle;
		/**
		 * children, group and groupCircle are parallel: index i in each describes the same
		 * statistics entry.
		 */
		List<List<Track.TrackCircle>> children;
		List<String> group;
		List<Integer> groupCircle;
		public TaskGetTrackSplitDay() {
			totalCircle = 0;
			children = new ArrayList<List<Track.TrackCircle>>();
			group = new ArrayList<String>();
			groupCircle = new ArrayList<Integer>();
		}
		@Override
		protected ExpandableAdapter doInBackground(Void... params) {
			List<Track.CircleStatistics> mStat = trackManager.getCircleStatistics();		
			for (int i = 0; i < mStat.size(); i++) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Each entry becomes its own group labelled by its start day, so two entries from
				// the same day give two groups with the same label.
				group.add(simpleDateFormat.format(new Date(mStat.get(i).getStart_time())));
				groupCircle.add(mStat.get(i).getCount());	
				totalCircle += mStat.get(i).getCount();
			}
			// With no circles the lists of children stay empty and null is returned, which makes
			// onPostExecute show the empty view.
			if (totalCircle > 0) {
				Ut.dd("-----------------totalCircle = "+totalCircle);
				Ut.dd("-----------------mTrack.size() = "+mStat.size());
				for (int i = 0; i < mStat.size(); i++) {
					List<Track.TrackCircle> trackCircles = trackManager.getTrackCircleByTrackID(mStat.get(i).getTrackID());
					children.add(trackCircles);
				}
				// Returns the shared adapter only as a non-null signal; its data is set on the UI
				// thread in onPostExecute.
				return adapter;
			}else {
				return null;
			}
			
		}
		@Override
		protected void onPostExecute(ExpandableAdapter result) {
			super.onPostExecute(result);
			if (result != null) {
			    adapter.setGroups(group);
			    adapter.setGroupsCircle(groupCircle);
				adapter.setChildren(children);
				listView.setAdapter(result);
				// Every group is expanded after the adapter is attached, so all days open fully
				// opened.
				int groupCount = adapter.getGroupCount();
				for (int i = 0; i < groupCount; ++i) {
					listView.expandGroup(i);
				}
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();		
				emptyView.setVisibility(View.GONE);
			}else {
				// Re-attaches the current adapter unchanged and shows the empty-state text.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();		
				emptyView.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	/**
	 * 用于点击adapter，显示图表
	 * @param CircleID 小圈resultId
	 */
	@Override
	public void showChart(long CircleID) {
		// 获取小圈数据
		Track track = trackManager.findTrackById(CircleID, true);
		ChartDialog dialog = new ChartDialog(SkiCountActivity.this, track);
		// The no-title feature must be requested before show(), which creates the dialog's
		// content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show(); 
	}	
	
	/**
	 * 删除某个track的某一圈路径
	 */
	protected class TaskDeleteTrackCircle extends AsyncTask<Long, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Long... params) {
			boolean result = false;
			long trackCircleID = params[0];
			long trackID =  params[1];
			Ut.dd("delete trackCircleID = "+trackCircleID);
			Ut.dd("delete trackID = "+trackID);
			// 删除trackCircle数据
			trackManager.deleteTrackCircleByID(trackCircleID);
			// 删所有点
			trackManager.deletePointByCircleID(trackCircleID);
			// Counts the circles left on the track. If some remain, the track's total is set to
			// that number, e.g. deleting one of 3 leaves 2. If none remain, the track's points and
			// the track itself are removed.
			long count = trackManager.getTrackCircleCountByTrackID(trackID);
			if (count > 0) {
				result = trackManager.updateTrackTotalCircle(trackID, count);
			} else {
				trackManager.deletePointByTrackID(trackID);
				result = trackManager.deleteTrack(trackID);
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result) {
				// A new adapter in delete mode keeps the user in edit mode. It must be assigned
				// before the split task runs, because that task fills this field.
				adapter = new ExpandableAdapter(SkiCountActivity.this, mHandler);
				adapter.setAdapterShowChart(SkiCountActivity.this);
				adapter.isShowDelete(true);
				
				new TaskGetTrackStatistics().execute(); 
				new TaskGetTrackSplitDay().execute();
			}else {
				// Shows a short notice when the delete or the track update reported failure.
				General.makeText(getApplicationContext(), "请稍等！");
			}
		}
	}	
	protected class TaskGetCircleTrackByID extends AsyncTask<Long, Void, Track.TrackCircle> {

		@Override
		protected Track.TrackCircle doInBackground(Long... params) {
			return null;
		}
		
	}
}
