/*
 * Renders a view's current drawing into a new ARGB bitmap for sharing.
 */
package cn.zaldanix.ski.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截屏，用于分享
 */
public class ScreenShot {

	/**
	 * Draws the view into a new bitmap of its size (at least 1 x 1).
	 */
	public static Bitmap takeScreenShot(Activity activity, View view) {
		// Bitmap.createBitmap rejects a zero size, so a view not yet laid out (width 0) still
		// yields a 1 x 1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1),
				Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
