/*
 * Wraps a PopupWindow built on its anchor's context. showLikeQuickAction drops it below the
 * anchor; the size, background and touch setup come only from preShow, which showLikeQuickAction
 * does not call.
 */
package cn.zaldanix.ski.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window shown below its anchor view.
 */
public class CustomPopupWindow {
	protected final View anchor;
	protected final PopupWindow window;

	public CustomPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
	}

	public void setContentView(View root) {
		window.setContentView(root);
	}

	protected void preShow() {
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(0));
		// Focusable and outside-touchable with a background set, so a touch outside the popup
		// dismisses it.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void showLikeQuickAction() {
		window.showAsDropDown(anchor);
	}
}
