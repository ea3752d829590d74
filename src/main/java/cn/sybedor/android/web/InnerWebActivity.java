/*
 * Shows web content in a WebView after first storing a token cookie for the default host. onCreate
 * builds the views, then shows progress and asks the base class to call onServiceReady with
 * request code 2029. That fetches a token from the account service, and its callback posts the
 * token through mHandler so onWebTokenGetted writes the cookie and loads the Intent's data URI or
 * the default host. A KPInvoker is exposed to page script and receives forwarded activity results.
 * Touch events drive stepwise pinch zoom, and a quick-action bar offers back, forward and reload.
 */
package cn.sybedor.android.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.widget.QuickAction;
import cn.sybedor.android.widget.QuickActionBar;
import cn.sybedor.android.widget.QuickActionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class InnerWebActivity extends KpBasicActivity 
		implements Handler.Callback, View.OnTouchListener, DownloadListener, 
		QuickActionListener {
	
	private static final String LOG_TAG = "InnerWebActivity";
	
	/**
	 * Used both as the cookie URL and as the page loaded when the Intent carries no data URI.
	 */
	private static final String DEFAULT_HOST = "http://www.sybedor.cn";
	/**
	 * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, added to the current time for the
	 * cookie's expires date.
	 */
	private static final long COOKIE_EXPIRED_TIME = 7 * 24 * 60 * 60 * 1000L;
	private static final String UA_END = " kpclient";
	
	/**
	 * Message code that carries the token from the binder callback to handleMessage.
	 */
	private static final int MSG_GET_WEB_TOKEN = 1003;
	
	private WebView mWebView;
	Handler mHandler = new Handler(this);
	ProgressBar mProgressBar;
	private KPInvoker mInvoker;
	private QuickActionBar mQuickActionBar;
	/**
	 * Squared distance between the first two pointers at the last zoom step; -1 means no pinch
	 * baseline is recorded.
	 */
	private float OldDis = -1;
	
	/**
	 * Cached squared-distance threshold for one zoom step; stays 0 until the WebView has a
	 * measured size.
	 */
	private float mZoomLimit;

	@Override
	protected int getContainerViewId() {
		return R.layout.activity_inner_web;
	}
	
	@Override
	protected String getAccountFromIntent(Intent intent){
		if(intent.hasExtra("account")){
			return intent.getStringExtra("account");
		}
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before initData, because the token path ends in mWebView.loadUrl.
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mQuickActionBar != null) {
			mQuickActionBar.dismissActionDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The invoker sees the result first so it can pass it to the page's pending JavaScript
		// callback.
		if(mInvoker != null){
			mInvoker.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and only leaves the activity when there is none.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			// Downloads are handed to whatever activity handles ACTION_VIEW for the URL; if none
			// starts, a toast is shown. Either way the WebView steps back off the page that
			// triggered the download.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			Logger.d(LOG_TAG, "Failed download: " + url);
			showToast(R.string.toast_failed_start_downlaod);
		} finally {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		}
	}

	private void initData() {
		// Dismissed at the end of onWebTokenGetted, which every branch of doGetWebToken eventually
		// reaches.
		showProgress(LOG_TAG, R.string.progress_loading);
		// request code for fetching the web token once services are ready
		callAfterReady(2029);
	}
	
	private void doGetWebToken(ServiceProvider provider) {
		final String account = getAccount();
		// With no account, the cookie is written with an empty token and the page still loads.
		if (TextUtils.isEmpty(account)){
			onWebTokenGetted("");
			return ;
		}
		
		try {
			IAccountService accountService = provider.getService(IAccountService.class);
			if (accountService == null) {
				onWebTokenGetted("");
				return;
			}
			
			// The callback can arrive on a binder thread, so it does no UI work itself and posts
			// the token to mHandler instead.
			accountService.getWebToken(account, new ICallback.Stub() {
				@Override
				public void done(Result result) {
					// The token is used only when a result exists and reports no error; otherwise
					// an empty token is sent.
					String webtoken = (result != null && result.getError() == null ? true : false)
							? (String) result.getResult() : "";
					mHandler.obtainMessage(MSG_GET_WEB_TOKEN, webtoken).sendToTarget();
				}
			});
		} catch (Exception e) {
			// Any failure, including a remote call error, still loads the page with an empty
			// token.
			Logger.e(LOG_TAG, "get web token error", e);
			onWebTokenGetted("");
		}
	}
	
	@Override
	public void onServiceReady(ServiceProvider provider, int requestCode,
			Object... params) {
		switch(requestCode){
		// Matches the request code passed to callAfterReady in initData.
		case 2029: 
			doGetWebToken(provider);
			break;
		}
	}
	
	private void onWebTokenGetted(String webtoken) {
		try {
			String url = DEFAULT_HOST;
			StringBuilder sb = new StringBuilder();
			// Builds a cookie string of the form "token=<t>;path=/;domain=...;expires=<date>",
			// where the date is now plus seven days formatted in GMT with US locale names.
			sb.append("token=").append(webtoken).append(";");
			sb.append("path=/;");
			sb.append("domain=sybedor.cn;");
			SimpleDateFormat expiresFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			expiresFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			sb.append("expires=").append(expiresFormat
					.format(Long.valueOf(System.currentTimeMillis() + COOKIE_EXPIRED_TIME)));
			// A failure here is only logged; the page load below still happens.
			CookieManager.getInstance().setCookie(url, sb.toString());
		} catch (Exception e) {
			Logger.d(LOG_TAG, "setCookie error ", e);
		}
		Uri uri = getIntent().getData();
		String url = uri == null ? null : uri.toString();
		if(TextUtils.isEmpty(url)) {
			url = DEFAULT_HOST;
		}
		mWebView.loadUrl(url);
		dismissProgress(LOG_TAG);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Unknown message codes return false so the Handler falls back to its own handling.
		boolean ret = true;
		switch (msg.what) {
		case MSG_GET_WEB_TOKEN:
			onWebTokenGetted((String) msg.obj);
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		mWebView = (WebView) findViewById(R.id.web_view);
		
		WebSettings webSetting = mWebView.getSettings();
		String userAgent = webSetting.getUserAgentString();
		// The suffix is appended only when missing, so repeated setup never doubles it.
		if (!userAgent.endsWith(UA_END)) {
			webSetting.setUserAgentString(userAgent + UA_END);
		}
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportZoom(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

		mWebView.setWebViewClient(new CustomClient());

		mWebView.setWebChromeClient(new CustomChromeClient());

		// The invoker captures the account known at view setup and is registered under its invoke
		// name as a script-visible object.
		mInvoker = new KPInvoker(this, mWebView, getAccount());
		mWebView.addJavascriptInterface(mInvoker, mInvoker.getInvokeName());
		mWebView.setOnTouchListener(this);
		mWebView.setDownloadListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.web_progress);
		
		mQuickActionBar = (QuickActionBar) findViewById(R.id.web_quick_action_bar);
		mQuickActionBar.setOnItemClickListener(this);
		mQuickActionBar.addQuickAction(new QuickAction(
				R.id.action_backward, this, R.string.action_backward,
				R.drawable.ic_action_backward));
		mQuickActionBar.addQuickAction(new QuickAction(
				R.id.action_forward, this, R.string.action_forward,
				R.drawable.ic_action_forward));
		mQuickActionBar.addQuickAction(new QuickAction(
				R.id.action_refresh, this, R.string.action_refresh,
				R.drawable.ic_action_refresh));
		
		// Sets the initial enabled state; back and forward are normally disabled before any page
		// is loaded.
		updateQuickActionBar();
	}
	
	@Override
	public void onItemClick(QuickActionBar parent, View view,
			QuickAction action) {
		int id = action.getActionId();
		switch (id) {
		case R.id.action_backward:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.action_forward:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		case R.id.action_refresh:
			mWebView.reload();
			break;
		}
	}

	protected void updateQuickActionBar() {
		if(mQuickActionBar == null) {
			return ;
		}
		boolean enable = true;
		// enable is reset for each action, so actions other than back and forward stay enabled.
		for(QuickAction action : 
			(ArrayList<QuickAction>) mQuickActionBar.getQuickActions()) {
			enable = true;
			int id = action.getActionId();
			switch (id) {
			case R.id.action_backward:
				enable = mWebView.canGoBack();
				break;
			case R.id.action_forward:
				enable = mWebView.canGoForward();
				break;
			}
			action.setEnabled(enable);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking strips the pointer index so secondary-finger down events match
		// ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// The baseline is recorded only once per pinch, when two fingers are down and none is
			// set yet.
			if (event.getPointerCount() >= 2 && OldDis <= 0) {
				OldDis = getDis(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2 && OldDis > 0) {
				float dis = getDis(event);
				if (dis <= 0) {
					break;
				}
				float limit = getZoomLimit();
				// One zoom step happens each time the squared distance drifts by at least the
				// limit, then the baseline moves. Example: limit 10000, OldDis 40000, dis 52000
				// gives a difference of 12000, so zoomIn runs and OldDis becomes 52000.
				if (Math.abs(OldDis - dis) >= limit) {
					if (OldDis > dis) {
						mWebView.zoomOut();
					} else {
						mWebView.zoomIn();
					}
					OldDis = dis;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The baseline is cleared only when the last finger lifts; a secondary finger lifting
			// keeps it.
			if (event.getPointerCount() < 2 
					&& event.getAction() == MotionEvent.ACTION_UP) {
				OldDis = -1;
			}
			break;
		}
		// Returning false lets the WebView still process the touch for scrolling and its own
		// gestures.
		return false;
	}
	
	private float getDis(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		// Squared distance without a square root; the thresholds are squared too, so comparisons
		// stay consistent.
		return (float) (Math.pow(x1 - x0, 2) + Math.pow(y1 - y0, 2));
	}
	
	private float getZoomLimit() {
		// Recomputed while under 10, which covers the unmeasured 0 state. For 1080x1920: (1166400
		// + 3686400) / 64 = 75825, i.e. one eighth of the diagonal, squared.
		if (mZoomLimit < 10) {
			if (mWebView != null) {
				float width = mWebView.getWidth();
				float height = mWebView.getHeight();
				if (width > 0 && height > 0) {
					float dis = (float) (Math.pow(width, 2)
							+ Math.pow(height, 2));
					mZoomLimit = dis / 8 / 8;
				}
			}
		}
		return mZoomLimit;
	}

	@Override
	public boolean isNeedLock() {
		// Locking applies only when the base class asks for it and an account is present.
		return super.isNeedLock() && !TextUtils.isEmpty(getAccount());
	}

	class CustomClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load; the progress bar is hidden because onPageFinished
			// may not follow.
			handler.cancel();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	class CustomChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (mProgressBar != null) {
				// The bar stays visible with the current value until progress reaches 100.
				if (newProgress != 100) {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				} else {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Receiving a title is used as the point at which history has changed, so back and
			// forward states are refreshed here.
			updateQuickActionBar();
			setTitle(title);
		}
	}
}
