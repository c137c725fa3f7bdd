/*
 * Exposes AlertDialog only through the static create factory, which uses the one-argument
 * constructor so the dialog gets the context's default theme.
 */
package cn.zaldanix.ski.ui;

import android.app.AlertDialog;
import android.content.Context;

public class LightAlertDialog extends AlertDialog {
	public static AlertDialog create(Context context) {
		return new LightAlertDialog(context);
	}

	private LightAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	private LightAlertDialog(Context context) {
		super(context);
	}

}
