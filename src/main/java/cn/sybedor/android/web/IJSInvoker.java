/*
 * Declares the calls a web page's script can make on the native side, plus a hook through which
 * the host activity forwards activity results back.
 */
package cn.sybedor.android.web;

import android.content.Intent;

public interface IJSInvoker {
	
	public String getInvokeName();
	
	public String getSetting(String key);
	
	public String getAppInfo();
	
	public boolean sendBroadcast(String intentJson);
	
	public boolean startPage(String intentJson);
	
	public boolean startPage(String intentJson, String callback);
	
	public boolean checkSuport(String intent, String action);
	
	public boolean share(String shareItemJson, String callback);
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);

}
