// Stand-in for achartengine, which no package registry serves: a titled list of x/y values on one y scale.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String title;
	private final int scaleNumber;
	private final List<double[]> values = new ArrayList<double[]>();

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	public void add(double x, double y) {
		values.add(new double[] { x, y });
	}

	public String getTitle() {
		return title;
	}

	public int getScaleNumber() {
		return scaleNumber;
	}

	public int getItemCount() {
		return values.size();
	}

	public double getX(int index) {
		return values.get(index)[0];
	}

	public double getY(int index) {
		return values.get(index)[1];
	}
}
