/*
 * Copies a TrackPoint list in its original order, keeping only the first occurrence of each point
 * as judged by TrackPoint's equals and hashCode. The seen-set is static and shared, and clear
 * needs a prior removal call.
 */
package cn.zaldanix.ski.utils;

import cn.zaldanix.ski.model.TrackPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListUtils {
	/*
	 * 去除List中的重复数据并保留原来的顺序：用HashSet作为临时储存装置判断是否重复,
	 * 另用一个List按原顺序存放不重复的数据
	 */
	static Set set;

	/**
	 * Returns a new list; the input list is not modified.
	 */
	public static List removeDuplicateWithOrder(List<TrackPoint> list) {
		set = new HashSet();
		List newList = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			TrackPoint element = list.get(i);
			if (set.add(element))
				newList.add(element);
		}
		return newList;
	}

	public static void clear() {
		set.clear();
	}

}
