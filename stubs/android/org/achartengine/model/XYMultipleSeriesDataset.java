// Stand-in for achartengine, which no package registry serves: the series of one chart; setTrack only keeps the track.
package org.achartengine.model;

import cn.zaldanix.ski.model.Track;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();
	private Track track;

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public void setTrack(Track track) {
		this.track = track;
	}
}
