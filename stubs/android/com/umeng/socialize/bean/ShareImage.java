// Stand-in for the Umeng SDK, which no package registry serves: keeps the image to share.
package com.umeng.socialize.bean;

import android.content.Context;
import android.graphics.Bitmap;

public class ShareImage {
	final Bitmap bitmap;

	public ShareImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
