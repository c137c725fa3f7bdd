/*
 * Builds a spinning progress dialog with a message through create, which is the only way to get
 * one because the constructor is private.
 */
package cn.zaldanix.ski.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate progress dialog with a message, ready to show.
 */
public class LightProgressDialog extends ProgressDialog {

	/**
	 * Returns the dialog without showing it; the caller calls show().
	 */
	public static AlertDialog create(Context context, String message) {
		LightProgressDialog dialog = new LightProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		return dialog;
	}

	private LightProgressDialog(Context context) {
		super(context);
	}
}
