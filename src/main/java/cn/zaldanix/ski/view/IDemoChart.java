package cn.zaldanix.ski.view;

import android.content.Context;
import android.content.Intent;

/**
 * Describes a chart by name and description and builds an Intent to show it; NAME and DESC are
 * constant key strings.
 */
public interface IDemoChart {
	/** Key string for chart name. */
	String NAME = "name";

	/** Key string for chart description. */
	String DESC = "desc";

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	String getName();

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	String getDesc();

	/**
	 * Executes the chart demo.
	 * 
	 * @param context
	 *            the context
	 * @return the built intent
	 */
	Intent execute(Context context);
}
