// Stand-in for the Umeng SDK, which no package registry serves: sharing and the user centre are plain dialogs that say what they are and what was handed in.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
	private SocializeConfig config = new SocializeConfig();
	private String content;
	private ShareImage image;

	public void setConfig(SocializeConfig config) {
		this.config = config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareImage(ShareImage image) {
		this.image = image;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		String picture = image == null || image.getBitmap() == null ? "无"
				: image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight();
		show(activity, "分享（分享服务的替身，不会发出）", "内容：" + content + "\n平台：" + config.getPlatforms() + "\n图片：" + picture);
	}

	public void openUserCenter(Context context, boolean forceLogin) {
		show(context, "分享设置", "分享服务的替身，可分享到：" + config.getPlatforms());
	}

	private static void show(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
