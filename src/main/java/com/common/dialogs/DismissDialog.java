/*
 * Confirm dialog that reports each dismiss call to a DismissListener, passing the enabled flag as
 * the success argument.
 */
package com.common.dialogs;

import android.content.Context;

public class DismissDialog extends CommonConfirmDialog {

	private DismissListener listener;
	private boolean enabled = true;
	
	public DismissDialog(Context context) {
		super(context);
	}
	
	public void setListener(DismissListener listener) {
		this.listener = listener;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean getEnabled(){
		return enabled;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after super.dismiss returns and passes whatever enabled holds then, which is true
		// by default.
		if(listener != null) {
			listener.onDismiss(getEnabled());
		}
	}
	
	public interface DismissListener {
		void onDismiss(boolean success);
	}
}
