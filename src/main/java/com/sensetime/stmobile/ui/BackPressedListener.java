/*
 * Declares a single callback, onBackPressed, for reacting to a back press.
 */
package com.sensetime.stmobile.ui;

public interface BackPressedListener {
	void onBackPressed();
}
