// Stand-in for achartengine, which no package registry serves: draws each series as a line in its renderer's colour. x runs over the renderer's x range;
// y over the renderer's range of the series' scale, or over the series' own values where that
// range is empty.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		setBackgroundColor(renderer.getBackgroundColor());
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0], width = getWidth() - m[1] - m[3], height = getHeight() - m[0] - m[2];
		double xMin = renderer.getXAxisMin(), xSpan = renderer.getXAxisMax() - xMin;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			double yMin = renderer.getYAxisMin(series.getScaleNumber());
			double yMax = renderer.getYAxisMax(series.getScaleNumber());
			if (yMax <= yMin) {
				yMin = Double.MAX_VALUE;
				yMax = -Double.MAX_VALUE;
				for (int i = 0; i < series.getItemCount(); i++) {
					yMin = Math.min(yMin, series.getY(i));
					yMax = Math.max(yMax, series.getY(i));
				}
			}
			double ySpan = yMax > yMin ? yMax - yMin : 1;
			for (int i = 1; i < series.getItemCount(); i++) {
				canvas.drawLine(
						left + (float) ((series.getX(i - 1) - xMin) / (xSpan > 0 ? xSpan : 1) * width),
						top + height - (float) ((series.getY(i - 1) - yMin) / ySpan * height),
						left + (float) ((series.getX(i) - xMin) / (xSpan > 0 ? xSpan : 1) * width),
						top + height - (float) ((series.getY(i) - yMin) / ySpan * height), paint);
			}
		}
	}
}
