/*
 * Builds a signed GET URL for requests whose parameters are the object's own fields. getUrl reads
 * the fields declared on the runtime class by reflection and adds fixed app, device and session
 * parameters. It appends them URL-encoded as a query string to the base URL and ends with a sig
 * that HttpSig.getSig computes over the same unencoded parameters. Whether the user ticket and
 * user secret key take part depends on needTicket or optionalTicket fields and on a logged-in
 * user.
 */
package com.common.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.login.LoginSDKManager;
import com.cyvolio.shortvideolib.user.User;
import com.cyvolio.shortvideolib.utils.DeviceIdGenerator;
import com.cyvolio.shortvideolib.utils.DeviceUtils;
import com.cyvolio.shortvideolib.utils.XlpsUriUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SigXunleiHttpRequestImp extends XunleiHttpRequestImp {
	private static final String TAG = SigXunleiHttpRequestImp.class
			.getSimpleName();

	private static final int TIME_OUT = 5000;

	public SigXunleiHttpRequestImp(String url) {
		super(url);
	}

	@Override
	protected int getTimeoutMs() {
		return TIME_OUT;
	}

	@SuppressWarnings("deprecation")
	@Override
	public String getUrl() {
		Log.v("devlog", "getParams");
		// 获得所有的fields
		Context mContext = XunleiShortVideoSdkImpl.getApplicationContext();
		// Only fields declared by the runtime class itself are read, not inherited ones, and
		// static fields are included too; fields holding null are left out of both URL and
		// signature.
		Field[] field = getClass().getDeclaredFields();
		Object[] values = new Object[field.length];
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("Content-Type", "application/x-www-form-urlencoded");

		for (int j = 0; j < field.length; j++) {
			Field f = field[j];
			f.setAccessible(true);
			try {
				values[j] = f.get(this);
			} catch (IllegalAccessException e) {
				AppLogger.logError(TAG, e);
			}
			if (values[j] != null) {
				pairs.put(f.getName(), "" + values[j]);
				AppLogger.log(TAG, "field.getName() =" + f.getName()
						+ ",values[i]=" + values[j]);
			}

		}
		String apiVersion = "1.0";
		boolean needTicket = false;
		try {
			if (pairs != null && pairs.containsKey("apiVersion")) {
				// getField finds only public fields. If a lookup fails or a flag value is null,
				// the exception is caught and logged, and the remaining checks in this block are
				// skipped, leaving the defaults.
				Field fieldApiVersion = getClass().getField("apiVersion");
				if (fieldApiVersion != null) {
					fieldApiVersion.setAccessible(true);
					apiVersion = (String) fieldApiVersion.get(this);

				}
			}
			if (pairs != null && pairs.containsKey("needTicket")) {

				Field fieldApiVersion = getClass().getField("needTicket");
				if (fieldApiVersion != null) {
					fieldApiVersion.setAccessible(true);
					needTicket =  (Boolean) fieldApiVersion.get(this);

				}
			} else {
				needTicket = false;
			}
			if(pairs != null && pairs.containsKey("optionalTicket")){//支持可选的ticket
				Field fieldFlag = getClass().getField("optionalTicket");
				if (fieldFlag != null) {
					fieldFlag.setAccessible(true);
					// optionalTicket, when present, overrides whatever needTicket set.
					needTicket = (Boolean) fieldFlag.get(this);
				}
			}

		} catch (Exception e) {
			AppLogger.logError(TAG, e);
		}

		// These are put after the reflected fields, so a field with one of these names is
		// overwritten.
		pairs.put("appId", SdkConfig.getAppId());
		pairs.put("v", apiVersion);
		pairs.put("callId", String.valueOf(System.currentTimeMillis()));
		pairs.put("appVersion", DeviceUtils.getVersionName(mContext));
		pairs.put("gz", "1");
		pairs.put("deviceId", DeviceIdGenerator.getDeviceId(mContext));
		User user = LoginSDKManager.getInstance(mContext).getmCurrentUser();
		String siguser = null;
		String xlppKey = null;
		if(user!=null) {
			siguser = user.getT();
		}
		if(user!=null) {
			xlppKey = user.getUserSecretKey();
		}
		// The ticket path is taken only when a ticket is wanted and the user has both a non-empty
		// t and a secret key; otherwise the session and user id are sent instead.
		boolean loginedIn = needTicket & !TextUtils.isEmpty(siguser) && !TextUtils.isEmpty(xlppKey);
		if (loginedIn) {
			pairs.put("t", siguser);
		}else{
			//没有登陆
			pairs.put("xlt", LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).getSession());
			pairs.put("xluid", LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).getUserId());
		}


		StringBuilder endUrl = new StringBuilder(super.getUrl());
		endUrl.append("?");
		// HashMap iteration makes the query order arbitrary; the signature does not depend on it
		// because getSig sorts the parameters itself.
		for (Map.Entry<String, String> entry : pairs.entrySet()) {
			Log.d(TAG, "getUrl key= " + entry.getKey());
			endUrl.append(entry.getKey()).append("=")
					.append(XlpsUriUtil.encodeURIComponent(entry.getValue(),"UTF-8"))
					.append("&");
		}
		String sig;
		if (loginedIn) {
			// The signature covers the raw values, not the encoded ones, and the sig entry itself
			// is not signed; callId's timestamp gives every call a new signature.
			sig = HttpSig.getSig(pairs, SdkConfig.getSecretKey(),xlppKey);

		}else{
			sig = HttpSig.getSig(pairs, SdkConfig.getSecretKey(),null);
		}
		endUrl.append("sig").append("=").append(sig);
		Log.d(TAG, "getUrl endUrl built, sig= " + sig);
		return endUrl.toString();
	}

}
