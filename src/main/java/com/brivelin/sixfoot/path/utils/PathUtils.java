/*
 * Builds File objects for folders and files under the app's folder on the SD card.
 */
package com.brivelin.sixfoot.path.utils;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.utils.Ut;

import java.io.File;

/**
 * 应用在SD卡上的目录
 */
public class PathUtils {

	/**
	 * The folder <sd card>/LvyeSki/name, created when missing.
	 */
	public static File getMainDir(String name) {
		File dir = new File(Ut.getSDCardPath() + "/" + DataConstant.App.AppName + "/" + name);
		// Creates any missing folders on every call; an existing folder is left as it is.
		dir.mkdirs();
		return dir;
	}

	public static File getOffsetDBFile(String name) {
		// Only the data folder is created; the file itself is not.
		return new File(getMainDir("data"), name);
	}
}
