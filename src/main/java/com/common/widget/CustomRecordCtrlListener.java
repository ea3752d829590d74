/*
 * Callbacks for press start, press end and single tap on CustomRecordCtrlView.
 */
package com.common.widget;

public interface CustomRecordCtrlListener {
	
	public void onLongPress();
	public void onLongPressOver();
	public void onSingleTapUp();
}
