/*
 * Reports as JSON whether a share succeeded. The share type goes under ShareItem's type key and is
 * omitted when null or empty, as it is with the one-argument constructor.
 */
package cn.sybedor.android.web;

import android.text.TextUtils;

import cn.sybedor.android.log.Logger;

import org.json.JSONObject;

public class ShareResult {
	private static final String KEY_SUCCEED = "succeed";
	
	public String mShareType;
	public boolean mSucceed;
	
	public ShareResult(String type, boolean success) {
		mShareType = type;
		mSucceed = success;
	}
	
	public ShareResult(boolean success) {
		this(null, success);
	}
	
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(mShareType)) {
				json.put(ShareItem.KEY_SHARE_TYPE, mShareType);
			}
			json.put(KEY_SUCCEED, mSucceed);
		} catch (Exception e) {
			Logger.error("ShareResult", "toJsonString", e);
		}
		return json.toString();
	}
}
