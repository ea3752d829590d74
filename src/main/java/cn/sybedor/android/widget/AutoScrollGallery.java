/*
 * Gallery that advances on its own after three seconds without touch and restarts that countdown
 * on each touch release; flings become single key presses.
 */
package cn.sybedor.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class AutoScrollGallery extends Gallery implements View.OnTouchListener {
	
	/**
	 * Static, so all instances share it: 0 after a rightward fling, 1 after any other.
	 */
	static int scrollDirection = 1;
	
	private Handler scrollHandler = new AutoScrollHandler(this);
	
	public AutoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isFlingToRight(MotionEvent start, MotionEvent stop) {
		return (stop.getX() > start.getX());
	}

	final void scheduleAutoScroll() {
		// Clearing first keeps at most one pending message, so repeated calls restart the delay
		// rather than stack.
		scrollHandler.removeMessages(0);
		scrollHandler.sendEmptyMessageDelayed(0, 3000);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		setOnTouchListener(this);
		scheduleAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		scrollHandler.removeMessages(0);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;
		if (isFlingToRight(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			scrollDirection = 0;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			scrollDirection = 1;
		}
		// A finger moving right sends DPAD_LEFT, stepping one item back; the KeyEvent argument is
		// null.
		boolean flag = onKeyDown(keyCode, null);

		return flag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if(action == MotionEvent.ACTION_DOWN){
			scrollHandler.removeMessages(0);
		}else if(action == MotionEvent.ACTION_UP){
			scheduleAutoScroll();
		}
		
		// False leaves the touch for Gallery to handle as well.
		return false;
	}
}
