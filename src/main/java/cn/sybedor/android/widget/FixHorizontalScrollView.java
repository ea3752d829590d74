/*
 * HorizontalScrollView that, on older platform levels, asks its parent not to intercept touches
 * landing on its content child.
 */
package cn.sybedor.android.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class FixHorizontalScrollView extends HorizontalScrollView {

	public FixHorizontalScrollView(Context context) {
		super(context);
	}
	
	public FixHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Half-open bounds test against the first child's layout box: the right and bottom edges are
	 * excluded, and no children means false.
	 */
	private boolean isPointInFirstChild(int x, int y){
		if (getChildCount() > 0) {
			View firstChild = getChildAt(0);
			if (y >= firstChild.getTop() && y < firstChild.getBottom()
					&& x >= firstChild.getLeft() && x < firstChild.getRight()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * On API level 10 and below, keeps the parent from intercepting touches
	 * that land on the scrolled content.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (Build.VERSION.SDK_INT <= 10) {
			final boolean intercepted = isPointInFirstChild((int)ev.getX(), (int) ev.getY());
			// Set on every intercept pass, so a touch outside the child gives interception back to
			// the parent.
			getParent().requestDisallowInterceptTouchEvent(intercepted);
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
}
