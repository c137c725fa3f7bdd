// Stand-in for achartengine, which no package registry serves: keeps the series renderers, axis ranges and margins the drawing uses; the other settings
// are accepted and not used.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private double xMin;
	private double xMax;
	private final double[] yMin;
	private final double[] yMax;
	private int[] margins = { 0, 0, 0, 0 };
	private int backgroundColor;

	public XYMultipleSeriesRenderer(int scaleNumber) {
		yMin = new double[scaleNumber];
		yMax = new double[scaleNumber];
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setYAxisMin(double min) {
		yMin[0] = min;
	}

	public void setYAxisMax(double max) {
		yMax[0] = max;
	}

	public double getYAxisMin(int scale) {
		return yMin[scale];
	}

	public double getYAxisMax(int scale) {
		return yMax[scale];
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setChartTitle(String title) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setYTitle(String title, int scale) {
	}

	public void setAxesColor(int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setXLabels(int count) {
	}

	public void setYLabels(int count) {
	}

	public void setShowGrid(boolean show) {
	}

	public void setGridColor(int color) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
	}

	public void setYAxisAlign(Paint.Align align, int scale) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setApplyBackgroundColor(boolean apply) {
	}

	public void setMarginsColor(int color) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}
}
