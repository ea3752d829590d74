/*
 * Holds a keyed setting with two boolean flags and writes it out as a JSON string.
 */
package cn.sybedor.android.web;

import android.text.TextUtils;

import cn.sybedor.android.log.Logger;

import org.json.JSONObject;

public class Setting {

	private static final String ONLY_WIFI = "onlyWifi";
	private static final String OPEND = "opend";
	private static final String KEY = "key";
	private String mKey;
	/**
	 * A Setting built without arguments has onlyWifi true and opend false.
	 */
	private boolean mOnlyWifi = true;
	private boolean mOpend = false;
	
	public Setting(){}
	
	public Setting(String key, boolean opend, boolean onlyWifi){
		this.mKey = key;
		this.mOpend = opend;
		this.mOnlyWifi = onlyWifi;
	}
	
	/**
	 * The key is left out when null or empty, so new Setting() yields an object with only onlyWifi
	 * true and opend false. A failure while putting is logged, and whatever was added so far is
	 * returned.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(mKey)) {
				json.put(KEY, mKey);
			}
			json.put(ONLY_WIFI, mOnlyWifi);
			json.put(OPEND, mOpend);
		} catch (Exception e) {
			Logger.d("Setting", "toJsonString", e);
		}
		return json.toString();
	}
	
	public String getKey() {
		return mKey;
	}
	public boolean isOnlyWifi() {
		return mOnlyWifi;
	}
	public boolean isOpend() {
		return mOpend;
	}
	
	
	public void setKey(String key) {
		this.mKey = key;
	}
	public void setOnlyWifi(boolean onlyWifi) {
		this.mOnlyWifi = onlyWifi;
	}
	public void setOpend(boolean opend) {
		this.mOpend = opend;
	}
	
	
}
