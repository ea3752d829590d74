/*
 * ViewPager whose paging can be switched off: when locked, it neither intercepts nor consumes
 * touches, so they pass through and the pager stays put.
 */
package cn.sybedor.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.sybedor.android.log.Logger;

public class FixViewPager extends ViewPager {
	private boolean locked = false;
	
	public FixViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FixViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean ret = false;
		
		if(!locked){
			try {
				Logger.debug("FixViewPager", "onInterceptTouchEvent");
				ret = super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException from ViewPager is logged and the event counts as not
				// intercepted instead of propagating.
				Logger.error("FixViewPager", e);
			}
		}
		
		return ret;

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !locked ? super.onTouchEvent(event) : false;
	}
	
	public void setLocked(boolean locked){
		this.locked = locked;
	}
}
