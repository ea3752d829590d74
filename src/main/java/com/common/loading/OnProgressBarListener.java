/*
 * Receives current and maximum progress values whenever a change is reported.
 */
package com.common.loading;

public interface OnProgressBarListener {
	public void onProgressChange(int current, int max);
}
