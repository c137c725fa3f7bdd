/*
 * Adapts per-day ski statistics to an expandable list: each group is a day with its date string
 * and run count, and each child is one TrackCircle run with time, resort, speeds, duration and
 * distance. The public lists groups, groupsCircle and children run in parallel, indexed by group
 * position, and callers replace or fill them directly. Group rows pass chart taps to an
 * ExpandableAdapterShowChart listener. In delete mode, child rows send a delete request to the
 * Handler given at construction.
 */
package cn.zaldanix.ski.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldanix.ski.R;
import cn.zaldanix.ski.SkiCountActivity;
import cn.zaldanix.ski.model.Track.TrackCircle;
import cn.zaldanix.ski.utils.DateUtils;
import cn.zaldanix.ski.utils.Ut;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 滑雪计数主界面
 * 
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	
	private ExpandableAdapterShowChart adapterShowChart;
	/**
	 * Decides whether child rows show the delete layout; it is read in each getChildView, so a
	 * change appears only when rows are bound again.
	 */
	private Boolean isShowDelete = false;
	public ExpandableAdapter(Context context, Handler hander) {
		mHandler = hander;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Receives DELETETRACKCIRCLE messages from the child delete buttons; the adapter itself
	 * changes no data on delete.
	 */
	private Handler mHandler;
	// 每天的滑雪统计数据
	public List<String> groups = new ArrayList<String>();

	public List<Integer> getGroupsCircle() {
		return groupsCircle;
	}

	public void setGroupsCircle(List<Integer> groupsCircle) {
		this.groupsCircle = groupsCircle;
	}

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	// 每次滑雪计数的数据
	public List<List<TrackCircle>> children = new ArrayList<List<TrackCircle>>();

	public List<List<TrackCircle>> getChildren() {
		return children;
	}

	public void setChildren(List<List<TrackCircle>> children) {
		this.children = children;
	}

	// 每天滑完的次数
	public List<Integer> groupsCircle = new ArrayList<Integer>();

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts come from children, so children needs one inner list per group, even for a day
		// with no runs.
		return children.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		// An out-of-range position is caught and logged and null is returned instead of throwing;
		// getGroupCircle and getChild follow the same pattern.
		String group = null;
		try {
			group = groups.get(groupPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return group;
	}

	public Integer getGroupCircle(int groupPosition) {
		Integer groupCircle = null;
		try {
			groupCircle = groupsCircle.get(groupPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupCircle;
	}

	@Override
	public TrackCircle getChild(int groupPosition, int childPosition) {
		TrackCircle trackCircle = null;
		try {
			trackCircle = children.get(groupPosition).get(childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trackCircle;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, so they shift when the lists change, which is why hasStableIds
		// reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewGroup viewGroup;
		Holder holder;
		// Rows are recycled: a fresh inflate stores its looked-up views in a Holder tag, and a
		// reused convertView brings that Holder back, so findViewById runs once per row view.
		if (convertView == null) {
			viewGroup = (ViewGroup) inflater.inflate(R.layout.ski_count_group,
					null);
			holder = new Holder();
			holder.currentDayDate = (TextView) viewGroup
					.findViewById(R.id.tv_currentDayDate);
			holder.circle = (TextView) viewGroup.findViewById(R.id.circle_count);
			holder.chart = (ImageView) viewGroup.findViewById(R.id.chart);
			viewGroup.setTag(holder);
		} else {
			viewGroup = (ViewGroup) convertView;
			holder = (Holder) viewGroup.getTag();
		}

		holder.currentDayDate.setText(getGroup(groupPosition).toString() + "");
		holder.circle.setText(getGroupCircle(groupPosition).toString() + "");
		// The listener is replaced on each bind; a tap charts the group's first run by its track
		// id, so the group needs at least one child, and nothing happens while no chart listener
		// is set.
		holder.chart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adapterShowChart != null){
					adapterShowChart.showChart(getChild(groupPosition, 0).getTrackID());
				}
			}
		});
		return viewGroup;
	}

	/**
	 * 封装这些属性，防止多次改动
	 * 
	 */
	static class Holder {
		/**
		 * One Holder type serves both kinds of row: group rows fill currentDayDate, circle and
		 * chart, and child rows fill the rest; this adapter never sets position.
		 */
		int position;
		TextView currentDayDate;
		TextView circle;
		ImageView chart;
		// 每次滑雪时间
		TextView beginDate;
		// 滑雪场名称
		TextView skiField;
		// 最大速度
		TextView maxSpeed;
		// 平均速度
		TextView avgSpeed;
		// 滑雪时长
		TextView duration;
		// 滑雪距离
		TextView distance;
		
		Button btn_delete;
		
		LinearLayout delete_layout;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final TrackCircle trackCircle = getChild(groupPosition, childPosition);
		final Holder holder;
		ViewGroup viewGroup;
		if (convertView == null) {
			viewGroup = (ViewGroup) inflater.inflate(R.layout.ski_count_child, null);
			holder = new Holder();
			holder.beginDate = (TextView) viewGroup.findViewById(R.id.tv_begin_date);
			holder.skiField = (TextView) viewGroup.findViewById(R.id.tv_ski_field);
			holder.maxSpeed = (TextView) viewGroup.findViewById(R.id.tv_maxSpeed);
			holder.avgSpeed = (TextView) viewGroup.findViewById(R.id.tv_avgSpeed);
			holder.duration = (TextView) viewGroup.findViewById(R.id.tv_duration);
			holder.distance = (TextView) viewGroup.findViewById(R.id.tv_distance);
			holder.delete_layout = (LinearLayout) viewGroup.findViewById(R.id.delete_layout);
			holder.btn_delete = (Button) viewGroup.findViewById(R.id.btn_delete);
			viewGroup.setTag(holder);
		} else {
			viewGroup = (ViewGroup) convertView;
			holder = (Holder) viewGroup.getTag();
		}

		try {
			// In delete mode the layout is shown and the button is bound to this row's run;
			// otherwise the layout is hidden, so an older listener on it cannot be pressed.
			if(isShowDelete){
				holder.delete_layout.setVisibility(View.VISIBLE);
				   holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				              Ut.dd("trackCircle id = " +trackCircle.getId());
				              // The activity's handler receives both the run id and its track id
				              // in the Bundle, under "id" and "trackid".
				              Message msg = new Message();
				              msg.what = SkiCountActivity.DELETETRACKCIRCLE;
				              Bundle b = new Bundle();
				              b.putLong("id", trackCircle.getId());
				              b.putLong("trackid", trackCircle.getTrackID());
				              msg.setData(b);
		                      mHandler.sendMessage(msg);
				        }
				   });
				}else{
					holder.delete_layout.setVisibility(View.GONE);
			 }
			// Uses a twelve-hour clock with an AM/PM marker, so 14:30 shows as 2:30 followed by
			// the locale's PM marker.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd h:mm a");
			holder.beginDate.setText(formatter.format(new Date(trackCircle.getStartDate())));
			holder.skiField.setText(trackCircle.getSkiField());
			// Speeds are multiplied by 3.6 and shown with two decimals, so 5.5 becomes "19.80".
			String maxspeed = new DecimalFormat("#0.00")
					.format(trackCircle.getMaxSpeed() * 3.6);
			holder.maxSpeed.setText(maxspeed);
			holder.avgSpeed.setText(new DecimalFormat("#0.00").format(trackCircle
					.getAvgSpeed() * 3.6));
			holder.duration.setText(DateUtils.getTimeString((long) trackCircle.getDuration()));

			holder.distance.setText(new DecimalFormat("#0.00").format(trackCircle
					.getDistance()));
		} catch (Exception e) {
			// Any failure while binding, such as a null run, puts the same error text into all six
			// fields, so a recycled row shows no stale values.
			holder.beginDate.setText("数据异常");
			holder.skiField.setText("数据异常");
			holder.maxSpeed.setText("数据异常");
			holder.avgSpeed.setText("数据异常");
			holder.duration.setText("数据异常");
			holder.distance.setText("数据异常");
			e.printStackTrace();
		}

		return viewGroup;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setAdapterShowChart(ExpandableAdapterShowChart adapterShowChart) {
		this.adapterShowChart = adapterShowChart;
	}

	public interface ExpandableAdapterShowChart{
		
		public void showChart(long id);
		
	}
	
	/**
	 * Only stores the flag; rows show the change after the list binds them again.
	 */
	public void isShowDelete(Boolean _isShow){
		this.isShowDelete = _isShow;
	}
	
	public Boolean getIsShowDelete(){
		return this.isShowDelete;
		
	}
	
}
