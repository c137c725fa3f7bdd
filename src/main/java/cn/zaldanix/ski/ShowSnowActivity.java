/*
 * Shows the ski resorts from the resort XML as an expandable list grouped by address, and returns
 * the resort the user picks to the calling activity as the result. It prefers the downloaded XML
 * file and falls back to the bundled resource. Before the adapter is built, it can add extra
 * groups at the top: the resorts whose ids the caller passed in, and the resort currently
 * selected. In ranking selection mode it also adds a header row that returns a resort with id
 * -999, named "总排名", in place of a real resort.
 */
package cn.zaldanix.ski;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.model.Snows;
import cn.zaldanix.ski.utils.SnowXmlUtils;
import cn.zaldanix.ski.view.SnowPackAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ShowSnowActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = ShowSnowActivity.class.getSimpleName();
	private ExpandableListView listView;
	private LayoutInflater inflater;
	private SnowPackAdapter adapter;
	private Snows.Snow snow;
	private Snows snows;
	private View head;
	private XmlPullParser parser = null;
	private TextView headName;
	private Snows.Snow intentSnow;
	private long[] snowPardIds ;
	private String type;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_snow);
		overridePendingTransition(R.anim.slide_left_down_to_top_in,
				R.anim.slide_down_to_top_out);
		intentSnow = (Snows.Snow) getIntent().getSerializableExtra("snow");
		type = getIntent().getStringExtra("type");
		// Optional ids of resorts to list in a group of their own; null skips that group.
		snowPardIds = getIntent().getExtras().getLongArray("snowsid");
		initView();
	}

	private void initView() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ExpandableListView) findViewById(R.id.listview);
		head = inflater.inflate(R.layout.snow_child, null);
		headName = (TextView) head.findViewById(R.id.name);
		headName.setText("总排名");
		// Returns a resort built only for this row, with id -999, instead of a real entry from the
		// list.
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Snows.Snow snow = new Snows.Snow();
				snow.name = "总排名";
				snow.id = -999;
				Intent data = new Intent();
				data.putExtra("snow", snow);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		File snowFile = new File(DataConstant.App.SNOW_PATH);
		InputStreamReader snowReader = null;
		if (snowFile.isFile()) {
			try {
				parser = XmlPullParserFactory.newInstance().newPullParser();
				snowReader = new InputStreamReader(new FileInputStream(snowFile));
				parser.setInput(snowReader);
			} catch (XmlPullParserException | FileNotFoundException e) {
				e.printStackTrace();
				parser = getResources().getXml(R.xml.snow);
			} catch (Exception e) {
				parser = getResources().getXml(R.xml.snow);
			}
		} else {
			parser = getResources().getXml(R.xml.snow);
		}
		snows = SnowXmlUtils.getSnowsFromXml(parser);
		// Closed only after getSnowsFromXml has read everything, because the parser reads from
		// this reader.
		if (snowReader != null) {
			try {
				snowReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Moves the group expand indicator out of the visible area.
		listView.setIndicatorBounds(-1000, -1000);
		if(snowPardIds!=null){
			// orderSnowParks runs before order, so when both apply, the current selection becomes
			// group 0 and the group of visited resorts becomes group 1.
			orderSnowParks();
		}
		if(intentSnow!=null){
			order();
		}
		if (type!=null && SkiOrderActivity.SNOW_SELECT_ORDER.equals(type)) {
			// Added before setAdapter, since ExpandableListView headers are attached when the
			// adapter is set.
			listView.addHeaderView(head);
		}
		adapter = new SnowPackAdapter(this, snows.getAdresses(), snows.getSnows());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		for (int i = 0; i < 3; i++) {
			// Only the first three groups are expanded; any later groups start collapsed.
			listView.expandGroup(i);
		}
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				snow = snows.getSnows().get(groupPosition).get(childPosition);
				Intent intent = new Intent(ShowSnowActivity.this, ShowSnowTrailActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("snow", snows.getSnows().get(groupPosition).get(childPosition));
				// The caller gets the chosen resort by reading the "snow" extra from the result
				// intent.
				setResult(Activity.RESULT_OK,getIntent().putExtra("snow", snow));
				finish();
				return false;
			}
		});
	}
	/**
	 * Collects the resorts whose ids are in snowPardIds, in the order of that array. Example: with
	 * ids {5, 3}, the new group holds resort 5 and then resort 3. A repeated id, or a resort id
	 * that appears under more than one address, adds more than one entry. If nothing matches, no
	 * group is added.
	 */
	private void orderSnowParks(){
		List<Snows.Snow> snowsTemp = new ArrayList<Snows.Snow>();
		for (int k = 0; k < snowPardIds.length; k++) {
			for (int i = 0; i < snows.getAdresses().size(); i++) {
				for (int j = 0; j < snows.getSnows().get(i).size(); j++) {
					if(snowPardIds[k] == snows.getSnows().get(i).get(j).id){
						snowsTemp.add(snows.getSnows().get(i).get(j));
					}
				}
			}
		}
		if(snowsTemp.size()>0){
			Snows.Adress adress = new Snows.Adress();
			adress.id=999998;
			adress.name="滑过的雪场";
			snows.getAdresses().add(0, adress);
			snows.getSnows().add(0, snowsTemp);
		}
	}
	/**
	 * Looks only under the address whose id equals the resort's locationCode. If the resort id
	 * matches there, it puts a one-item group at index 0. Either way it returns after that
	 * address, and if no address matches, nothing changes.
	 */
	private void order() {

		for (int i = 0; i < snows.getAdresses().size(); i++) {
			if (intentSnow.locationCode == snows.getAdresses().get(i).id) {
				for (int j = 0; j < snows.getSnows().get(i).size(); j++) {
					if (intentSnow.id == snows.getSnows().get(i).get(j).id) {
						Snows.Adress adress = new Snows.Adress();
						adress.id=999999;
						adress.name="当前选择的雪场";
						snows.getAdresses().add(0, adress);
						List<Snows.Snow> list = new ArrayList<Snows.Snow>();
						list.add(snows.getSnows().get(i).get(j));
						snows.getSnows().add(0, list);
						return;
					}
				}
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
