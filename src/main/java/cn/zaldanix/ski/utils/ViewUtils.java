/*
 * Switches a view between GONE and VISIBLE, ignoring a null view and calling setVisibility only
 * when the state changes; an INVISIBLE view counts as not visible.
 */
package cn.zaldanix.ski.utils;

import android.view.View;

/**
 * 处理视图时使用的一些方法
 */
public class ViewUtils {
	
	public static void setGone(View v, boolean gone) {
		if (v == null)
			return;
		int visibility = v.getVisibility();
		if (gone && visibility != View.GONE)
			v.setVisibility(View.GONE);
		else if (!gone && visibility != View.VISIBLE)
			v.setVisibility(View.VISIBLE);
		
	}
}
