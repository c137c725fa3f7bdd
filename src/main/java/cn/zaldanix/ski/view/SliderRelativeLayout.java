/*
 * onTouchEvent handles every down, move and up itself and moves the handle by translationX rather
 * than by layout. The callback given to setBack is fired only from the release.
 */
package cn.zaldanix.ski.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zaldanix.ski.R;

/**
 * 滑动解锁：把滑块拖到最右端时回调 completeSlider，拖不到头滑块回到起点
 */
public class SliderRelativeLayout extends RelativeLayout {

	public interface SliderCallBack {
		void completeSlider();
	}

	private SliderCallBack callBack;

	public SliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBack(SliderCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View handle = findViewById(R.id.slider_icon);
		// Centers the handle under the finger and clamps it to [0, width - handle width]. With a
		// width of 300 and a handle of 60, a finger at 100 gives 70, and a finger at 290 gives
		// 240, the far end.
		float x = Math.min(Math.max(event.getX() - handle.getWidth() / 2f, 0), getWidth() - handle.getWidth());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			handle.setTranslationX(x);
			return true;
		case MotionEvent.ACTION_UP:
			// The handle snaps back before the check. The callback runs only if the release point
			// was clamped to the far end.
			handle.setTranslationX(0);
			if (x >= getWidth() - handle.getWidth() && callBack != null) {
				callBack.completeSlider();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
