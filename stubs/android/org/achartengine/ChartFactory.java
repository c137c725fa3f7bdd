// Stand-in for achartengine, which no package registry serves.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	/**
	 * The smoothness of the curves is not used: the points are joined by straight lines.
	 */
	public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, float smoothness) {
		return new GraphicalView(context, dataset, renderer);
	}
}
