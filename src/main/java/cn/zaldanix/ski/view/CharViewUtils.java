/*
 * Builds an achartengine cubic line chart of a track, with altitude and speed plotted against
 * cumulative ground distance on two Y scales. getChart removes duplicate points in order and walks
 * the points once to fill the distance, altitude and speed arrays and the altitude range. It then
 * configures a two-series renderer and adds speed as a second series on scale 1. getName, getDesc
 * and execute return null, and clear only calls ListUtils.clear.
 */
package cn.zaldanix.ski.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import cn.zaldanix.ski.R;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.model.TrackPoint;
import cn.zaldanix.ski.utils.ListUtils;

import cn.zaldanix.ski.utils.Ut;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CharViewUtils extends AbstractChart {
	private Track track;
	private Context context;
	/**
	 * Read once from resources in the constructor and reused for labels, axis titles, the chart
	 * title and the legend.
	 */
	private float lableFontSize = 0;

	public CharViewUtils(Context context, Track track) {
		this.context = context;
		this.track = track;
		lableFontSize = context.getResources().getDimension(R.dimen.chart_lable_size);
	}

	public void setTrack(Track track){
		this.track = track;
	}
	
	public void clear() {
		ListUtils.clear();
	}

	public String getName() {
		return null;
	}

	public String getDesc() {
		return null;
	}

	public Intent execute(Context context) {
		return null;
	}

	public View getChart() {
		String[] titles = new String[] { "海拔 m" };
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		// Duplicates are removed before the arrays are sized, so all three arrays match the
		// cleaned list's length, and the track itself now holds that list.
		track.setPoints(ListUtils.removeDuplicateWithOrder(track.getPoints()));
		List<TrackPoint> ps = track.getPoints();
		double[] xPoint = new double[ps.size()];
		double[] altValue = new double[ps.size()];
		double[] speedValue = new double[ps.size()];
		
		Location lastPoint = null;
		double lastX = 0;
		for (int i = 0; i < ps.size(); i++) {
			Ut.dd("zzzzzzzzzzzzzzzzzzzz:"+i);
			double altItem = ps.get(i).getAlt();
			if (minY > altItem)
				minY = altItem;
			if (maxY < altItem)
				maxY = altItem;
			// The first point has no predecessor, so its distance stays 0; each later point adds
			// its Location.distanceTo the previous one in metres, so legs of 12 and 30 m give x
			// values 0, 12 and 42.
			if (lastPoint == null) {
				altValue[i] = 0;
			} else {
				lastX += ps.get(i).getLocation().distanceTo(lastPoint);
				xPoint[i] = lastX;
			}
			lastPoint = ps.get(i).getLocation();
			altValue[i] = altItem;
			// The speed series is labelled km/h, so the factor 3.6 turns metres per second into
			// kilometres per hour; 5 m/s plots as 18.
			speedValue[i] = ps.get(i).getSpeed()*3.6;
		}

		
		
		x.add(xPoint);
		values.add(altValue);
		

		int[] colors = new int[] { context.getResources().getColor(R.color.alt_chart), context.getResources().getColor(R.color.speed_chart)};
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT };
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(2);
		setRenderer(renderer, colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			r.setLineWidth(3f);
		}
		// When no distance is covered, as with a single point or all points in one place, lastX
		// stays 0 and both the X and Y ranges become 0..0.
		if (lastX == 0) {
			xPoint = new double[1];
			xPoint[0]=0;
			minY = 0;
			maxY = 0; 
		}
		setChartSettings(renderer, "", "里程 m", "", xPoint[0], lastX, minY, maxY, context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.black));
		renderer.setXLabels(5);
		renderer.setYLabels(6);
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.GRAY);
		renderer.setZoomButtonsVisible(false);
		renderer.setClickEnabled(false);
		//set font size
		renderer.setLabelsTextSize(lableFontSize);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// Scale 1, the speed scale, gets its axis and labels on the right, while scale 0 keeps its
		// labels left-aligned; each scale's labels take its series colour.
		renderer.setYAxisAlign(Paint.Align.RIGHT, 1);
		renderer.setYLabelsAlign(Paint.Align.RIGHT, 1);
		renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
		renderer.setXLabelsColor(context.getResources().getColor(R.color.black));
		renderer.setYLabelsColor(0, colors[0]);
		renderer.setYLabelsColor(1, colors[1]);
		
		renderer.setYTitle("", 1);
		renderer.setApplyBackgroundColor(false);
		
		renderer.setBackgroundColor(Color.parseColor("#00c9e6ff"));
		renderer.setMarginsColor(Color.parseColor("#00c9e6ff"));//这个颜色是改变图体外边框的颜色
		renderer.setAxisTitleTextSize(lableFontSize);
		renderer.setChartTitleTextSize(lableFontSize);
		renderer.setLegendTextSize(lableFontSize);
		renderer.setMargins(new int[]{	(int)context.getResources().getDimension(R.dimen.chart_margin_top),
									(int)context.getResources().getDimension(R.dimen.chart_margin_left) ,
									(int)context.getResources().getDimension(R.dimen.chart_margin_bottom),
									(int)context.getResources().getDimension(R.dimen.chart_margin_right)	});
		XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);
		dataset.setTrack(track);
		values.clear();
		values.add(speedValue);
		// The values list is cleared and reused for speed with the same x list, and the series is
		// placed on scale 1 so it keeps its own Y range.
		addXYSeries(dataset, new String[] { "速度 km/h" }, x, values, 1);
		return ChartFactory.getCubeLineChartView(context, dataset, renderer, 0.3f);
		
		
	}

}
