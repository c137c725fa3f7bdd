// Stand-in for achartengine, which no package registry serves.
package org.achartengine.chart;

public enum PointStyle {
	POINT
}
