/*
 * Sets up Weibo single sign-on for an activity. The constructor builds a WeiboAuth from the app
 * key chosen by package name, the fixed redirect URL and the scope, then wraps it in an
 * SsoHandler. ssoAuthorize starts the flow with a listener. ssoAuthorizeCallBack passes the
 * activity's request code, result code and intent to that same handler.
 */
package com.sina.weibo.openapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboHelper {
	private static final String SINA_REDIRECT_URL = "http://www.cloudbox.example";
	/**
	 * A comma-separated list of the permissions requested during authorization.
	 */
	private static final String SINA_SCOPE = 
		"email,friendships_groups_read,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	
	public static final String SYBEDOR_WEIBO_SCREEN_NAME = "CloudBox";
	public static final long SYBEDOR_WEIBO_UID = 1739959962;
	public static final String SYBEDOR_WEIBO_DOMAIN = "cloudbox";
	
	public static final String DATA_KEY_SINA_TOKEN = "access_token";
	public static final String DATA_KEY_SINA_EXPIRES = "expires_in";
	public static final String DATA_KEY_SINA_UID = "uid";

	/**
	 * Created once in the constructor together with mWeibo and reused for every authorize call.
	 */
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeibo;
	
	public WeiboHelper(Activity context) {
		mWeibo = new WeiboAuth(context,
				getConsumerKey(context.getPackageName()),
				SINA_REDIRECT_URL, SINA_SCOPE);
		mSsoHandler = new SsoHandler(context, mWeibo);
	}
	
	private static final String WEIBO_KEY_FREE = "YOUR_WEIBO_APP_KEY_DEFAULT";
	private static final String WEIBO_KEY_OFFICIAL = "YOUR_WEIBO_APP_KEY_OFFICIAL";
	private static final String WEIBO_KEY_PARTNER = "YOUR_WEIBO_APP_KEY_PARTNER";
	
	// Each package build is registered with its own Weibo app key.
	public static final String getConsumerKey(String pkgName) {
		String key;
		// Two package names share the official key, and any other name, null included, gets the
		// default key.
		if (TextUtils.equals(pkgName, "cn.sybedor.android")
				|| TextUtils.equals(pkgName, "cn.sybedor.google")) {
			key = WEIBO_KEY_OFFICIAL;
		} else if (TextUtils.equals(pkgName,
				"cn.sybedor.doovlovers")) {
			key = WEIBO_KEY_PARTNER;
		} else {
			key = WEIBO_KEY_FREE;
		}
		return key;
	}
	
	public SsoHandler getSsoHandler() {
		return mSsoHandler;
	}
	
	public void ssoAuthorize(WeiboAuthListener listener) {
		// Unlike the callback method, this has no null check; it relies on the handler being set
		// in the constructor.
		mSsoHandler.authorize(listener);
	}
	
	public void ssoAuthorizeCallBack(int requestCode, int resultCode, Intent intent) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
	}
}
