/*
 * Dialog base that guards show and dismiss against a finishing Activity and swallows any exception
 * they throw, printing its stack trace. The constructor context is kept in mCtx for these checks.
 * A tag object can be attached, and isOutOfBounds tests whether a touch lands beyond the window's
 * decor view.
 */
package com.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class BaseDialog extends Dialog {

	protected Context mCtx;
	protected Object mTag;
	
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mCtx = context;
	}
	
	public BaseDialog(Context context) {
		super(context);
		mCtx = context;
	}

	public BaseDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mCtx = context;
	}

	@Override
	public void dismiss() {
		// When the context is an Activity, only its finishing state is checked, not isShowing. For
		// any other context the dialog is dismissed only while showing.
		try {
			if (mCtx instanceof Activity) {
				if(!((Activity)mCtx).isFinishing()) {
					super.dismiss();
				}
			}else if(isShowing()){
				super.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public Object getTag() {
		return mTag;
	}
	
	protected boolean isOutOfBounds(Context context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decor = getWindow().getDecorView();
        // Touches up to slop pixels outside the decor still count as inside: with slop 10 and
        // decor width 500, x = -5 and x = 510 are in, and x = 511 is out.
        return (x < -slop) || (y < -slop) || (x > (decor.getWidth()+slop)) || (y > (decor.getHeight()+slop));
    }
	
	public void setTag(Object tag) {
		mTag = tag;
	}
	
	@Override
	public void show() {
		try {
			Activity activity = getOwnerActivity();
			// The context wins over getOwnerActivity when it is an Activity; with no Activity at
			// all the dialog is shown unconditionally.
			if (mCtx instanceof Activity) {
				activity = (Activity) mCtx;
			}
			if (activity != null) {
				if (!activity.isFinishing() && activity.getWindow() != null) {
					super.show();
				}
			} else {
				super.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
