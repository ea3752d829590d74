/*
 * Reads the app's version name, version code, app name and channel from AppInfoUtils when
 * constructed, keeps a caller-supplied account name, and renders these as a JSON string for the
 * web bridge. String fields are optional in the output, while the version code is always written.
 */
package cn.sybedor.android.web;

import android.content.Context;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.AppInfoUtils;
import cn.sybedor.android.utils.AppInfoKey;

import org.json.JSONObject;

public class AppInfo {
	
	private static final String ACCOUNT_NAME = "accountName";
	private static final String APP_NAME = "appName";
	private static final String VERSION_CODE = "versionCode";
	private static final String VERSION_NAME = "versionName";
	private static final String CHANNEL = "channel";
	
	private String mVersionName;
	private int mVersionCode;
	private String mAppName;
	private String mAccountName;
	private String mChannel;
	
	public AppInfo(Context context, String accountName){
		mVersionName = AppInfoUtils.getValue(context, AppInfoKey.APP_VERSION);
		// parseInt throws NumberFormatException when the stored value is null or not a decimal
		// integer, so construction fails rather than yielding a default code.
		mVersionCode = Integer.parseInt(AppInfoUtils.getValue(context, AppInfoKey.APP_VERSION_CODE));
		mAppName = AppInfoUtils.getValue(context, AppInfoKey.APP_NAME);
		mAccountName = accountName;
		mChannel = AppInfoUtils.getValue(context, AppInfoKey.CHANNEL);
	}

	public String getAccountName() {
		return mAccountName;
	}

	public String getAppName() {
		return mAppName;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getVersionName() {
		return mVersionName;
	}
	
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			// Null or empty strings are left out of the JSON entirely rather than written as empty
			// values.
			if(!TextUtils.isEmpty(mVersionName)) {
				json.put(VERSION_NAME, mVersionName);
			}
			if(!TextUtils.isEmpty(mAppName)) {
				json.put(APP_NAME, mAppName);
			}
			if(!TextUtils.isEmpty(mAccountName)) {
				json.put(ACCOUNT_NAME, mAccountName);
			}
			if(!TextUtils.isEmpty(mChannel)) {
				json.put(CHANNEL, mChannel);
			}
			// Written unconditionally because an int has no empty state; a parse result of 0 is
			// still emitted.
			json.put(VERSION_CODE, mVersionCode);
		} catch (Exception e) {
			Logger.d("AppInfo", "appinfo to json failed ", e);
		}
		return json.toString();
	}

}
