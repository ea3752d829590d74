/*
 * Rewrites each outgoing GET or POST request so it carries app, device and call parameters plus a
 * signature, and throws for any other method. Parameters are gathered from the query string or
 * form body into one map and extended. The map is signed by computeSignature and then written back
 * in place of the originals before the request proceeds.
 */
package com.cyvolio.shortvideo.api;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.AppSecret;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.DeviceIdUtils;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignatureInterceptor implements Interceptor {

	private Context context;

	public SignatureInterceptor(Context context) {
		this.context = context;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		// The user token and secret key are used only when both are non-empty; otherwise the
		// request is signed with the app secret alone.
		UserInfo user = UserSession.getInstance().getUser();
		String token = user == null ? null : user.getToken();
		String usk = user == null ? null : user.getUserSecretKey();
		boolean needSignature = !TextUtils.isEmpty(token) && !TextUtils.isEmpty(usk);


		Request request = chain.request();
		Request.Builder signedRequestBuilder = request.newBuilder();
		signedRequestBuilder.header("User-Agent", "YL-Android");
		signedRequestBuilder.header("Connection", "Keep-Alive");

		String method = request.method();
		// The map is keyed by name, so a parameter repeated in the request keeps only its last
		// value.
		HashMap<String, String> signParams = new HashMap<>();
		if ("GET".equalsIgnoreCase(method)) {
			HttpUrl url = request.url();
			for (int i = 0; i < url.querySize(); i++) {
				signParams.put(url.queryParameterName(i), url.queryParameterValue(i));
			}
		}
		else if ("POST".equalsIgnoreCase(method)
				&& request.body() instanceof FormBody) {
			FormBody formBody = (FormBody) request.body();
			for (int i = 0; i < formBody.size(); i++) {
				signParams.put(formBody.name(i), formBody.value(i));
			}
		}
		String appId = AppSecret.getAppId(context);
		String appSecretKey = AppSecret.getSecretKey(context);
		signParams.put("appId", appId);
		signParams.put("appVersion", AppUtils.getAppVersion(context));
		// The current time in milliseconds makes the signed set, and so the signature, differ
		// between calls.
		signParams.put("callId", String.valueOf(System.currentTimeMillis()));
		signParams.put("deviceId", DeviceIdUtils.getDeviceId(context));
		signParams.put("gz", "1");
		if (!signParams.containsKey("v")) {
			signParams.put("v", "1.0");
		}
		if (needSignature) {
			// The token is added before signing so that the signature covers it.
			signParams.put("t", token);
			String sig = computeSignature(signParams, appSecretKey, usk);
			signParams.put("sig", sig);
		}
		else {
			//未登陆也必须要有签名
			String sig = computeSignature(signParams, appSecretKey, null);
			signParams.put("sig", sig);
		}

		if ("GET".equalsIgnoreCase(method)) {
			HttpUrl.Builder riBuilder = request.url().newBuilder();
			for (Map.Entry<String, String> entry : signParams.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (value == null) {
					value = "";
				}
				// setQueryParameter replaces any existing value of the same name, and null values
				// are sent as empty strings.
				riBuilder.setQueryParameter(key, value);
			}

			signedRequestBuilder.url(riBuilder.build());
		}
		else if ("POST".equalsIgnoreCase(method)) {
			// The POST body is rebuilt from the map alone, so it holds the original form fields
			// plus the added ones.
			FormBody.Builder fed = new FormBody.Builder();
			for (Map.Entry<String, String> entry : signParams.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (value == null) {
					value = "";
				}
				fed.add(key, value);
			}

			signedRequestBuilder.post(fed.build());
		}
		else {
			throw new RuntimeException("not support method " + method);
		}

		Request signedRequest = signedRequestBuilder.build();
		return chain.proceed(signedRequest);
	}

	private String computeSignature(HashMap<String, String> params,
										   String appKey, String usk) {
		if (params.size() == 0) {
			return "";
		}

		Vector<String> paramArray = new Vector<>();
		for (String key : params.keySet()) {
			// Each entry becomes one key=value string, so the sort below orders by the whole pair.
			String param = key + "=" + params.get(key);
			paramArray.add(param);
		}

		String[] pas = new String[paramArray.size()];
		paramArray.toArray(pas);

		//用冒泡排序算法排序
		for (int i = 0; i < pas.length; i++) {
			for (int j = pas.length - 1; j > i; j--) {
				if (pas[j].compareTo(pas[j - 1]) < 0) {
					String temp = pas[j];
					pas[j] = pas[j - 1];
					pas[j - 1] = temp;
				}
			}
		}

		// Example: pairs v=1.0, appId=a and gz=1 sort to appId=a, gz=1, v=1.0 and join as
		// appId=agz=1v=1.0. The app key follows, then the user secret key when present, and the
		// MD5 of that string is the signature.
		StringBuilder sb = new StringBuilder();
		for (String pa : pas) {
			sb.append(pa);
		}
		sb.append(appKey);
		if (!TextUtils.isEmpty(usk)) {
			sb.append(usk);
		}

		return NumberFormatUtils.md5(sb.toString());
	}
}
