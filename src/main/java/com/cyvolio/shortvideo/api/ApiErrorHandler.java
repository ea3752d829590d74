/*
 * Installs two process-wide hooks on the shared HTTP client. A listener reports each completed
 * call's endpoint, timing, status code and signature as an analytics event. A callback turns
 * failures and error codes into toasts or a forced logout. Both hooks hold the application
 * context, and anything that touches the UI is posted to the main thread through one shared
 * handler.
 */
package com.cyvolio.shortvideo.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.analytics.event.ApiResponseEvent;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.RequestCallback;
import com.cyvolio.shortvideo.common.http.ResponseListener;
import com.cyvolio.shortvideo.common.http.YLCallImpl;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.helper.AppActions;

import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 监控Api调用错误。统计请求错误率。
 *
 */
public class ApiErrorHandler {
	public static void register(Context context) {
		final Context appContext = context.getApplicationContext();
		// Posting through this main-looper handler keeps toasts and the activity start on the UI
		// thread, whatever thread the callback runs on.
		final Handler handler = new Handler(Looper.getMainLooper());
		HttpClientManager httpClient = HttpClientManager.getInstance(appContext);
		//统计API成功率
		httpClient.setListener(new ResponseListener() {
			@Override
			public void onCompleted(YLCallImpl call, Response response, int code, long requestTime) {
				// A negative code means no HTTP status was received. It is reported as -1 when the
				// device is offline and -2 when the network is up, which separates connectivity
				// loss from other failures.
				if (code < 0) {
					if (ConnectivityUtils.isNetworkAvailable(appContext)) {
						code = -2;
					}
					else {
						code = -1;
					}
				}

				// The endpoint name and the sig value identify the request in the report; either
				// is empty when it cannot be read.
				String apiUrl = getRequestUrl(call.getDelegate());
				String sig = getSignature(response);
				ApiResponseEvent event = new ApiResponseEvent(apiUrl, requestTime, code, sig);
				EventReporter.report(appContext, event);
			}
		});

		//Api访问异常时统一给出一个提示
		httpClient.setCallback(new RequestCallback() {

			@Override
			public void onException(YLCallImpl call, Throwable t) {
				// Only calls that are not async get a toast, and the message depends on whether
				// the network is currently available.
				if (!call.isAsync()) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (!ConnectivityUtils.isNetworkAvailable(appContext)) {
								ToastUtils.showToast(appContext, R.string.network_not_available);
							}
							else {
								ToastUtils.showToast(appContext, R.string.request_timeout);
							}
						}
					});
				}
			}

			@Override
			public void onHttpError(YLCallImpl call, final int code) {
				// Same rule as onException, but when the network is up the toast shows the HTTP
				// status code.
				if (!call.isAsync()) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (!ConnectivityUtils.isNetworkAvailable(appContext)) {
								ToastUtils.showToast(appContext, R.string.network_not_available);
							}
							else {
								ToastUtils.showToast(appContext, appContext.getString(R.string.server_error, String.valueOf(code)));
							}
						}
					});
				}
			}

			@Override
			public void onResponseCode(YLCallImpl call, final int code) {
				//7、17：登录失效
				if (call.isAsync() && code != 7 && code != 17) {
					return;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (code == 7 || code == 17) {
							UserSession session = UserSession.getInstance();
							// The expired-login path runs only while a user is logged in, so
							// repeated 7 or 17 responses after logout do nothing more.
							if (session.isLoggedIn()) {
								AppActions.logout(appContext, false);
								ToastUtils.showToast(appContext, R.string.login_expired);
								Intent intent = new Intent(appContext, MainActivity.class);
								intent.setAction("cn.sybedor.android.relogin");
								// A new-task flag is required because the activity is started from
								// the application context rather than from an activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appContext.startActivity(intent);
							}
						}
						else if (code >= 1 && code <= 999) {
							ToastUtils.showToast(appContext, appContext.getString(R.string.server_error, String.valueOf(code)));
						}
					}
				});
			}
		});
	}

	private static String getRequestUrl(Call httpCall) {
		if (httpCall == null) {
			return "";
		}
		try {
			// Reflection reads the Retrofit call's service method and then its relative URL. If
			// the call is not of that class or a field is absent, the exception is printed and an
			// empty string is returned.
			Field _serviceMethod = Class.forName("retrofit2.OkHttpCall").getDeclaredField("serviceMethod");
			_serviceMethod.setAccessible(true);
			Object serviceMethod = _serviceMethod.get(httpCall);
			Field _relativeUrl = Class.forName("retrofit2.ServiceMethod").getDeclaredField("relativeUrl");
			_relativeUrl.setAccessible(true);
			Object relativeUrl = _relativeUrl.get(serviceMethod);
			if (relativeUrl != null && relativeUrl instanceof String) {
				// Slashes become dots, so user/info is reported as user.info.
				return ((String)relativeUrl).replaceAll("/", ".");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String getSignature(Response response) {
		if (response == null) {
			return "";
		}
		String sig = "";
		try {
			// sig is taken from the query string for GET or from the form fields for POST; other
			// methods or body types leave it empty.
			okhttp3.Response raw = response.raw();
			Request request = raw.request();
			String method = request.method();
			if ("GET".equalsIgnoreCase(method)) {
				sig = request.url().queryParameter("sig");
			}
			else if ("POST".equalsIgnoreCase(method) && request.body() != null
					&& request.body() instanceof FormBody) {
				FormBody formBody = (FormBody) request.body();
				for (int i = 0; i < formBody.size(); i++) {
					if ("sig".equals(formBody.name(i))) {
						sig = formBody.value(i);
						break;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// queryParameter returns null when sig is absent, so null is normalized to an empty
		// string.
		if (sig == null) {
			sig = "";
		}
		return sig;
	}
}
