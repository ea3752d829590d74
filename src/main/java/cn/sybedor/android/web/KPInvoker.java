/*
 * Bridge object exposed to page script. It answers setting queries by asking the sync and backup
 * services through the app's ServiceProvider, and returns app info JSON. It launches activities
 * described by JSON via Page, checks whether this package declares a named activity, and opens
 * ShareActivity. Page and share launches use startActivityForResult, and the host activity must
 * forward onActivityResult here; the result is turned into JSON and passed to the stored
 * JavaScript function by loading a javascript: URL. Only one callback name is held, so a later
 * launch replaces a pending one.
 */
package cn.sybedor.android.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.sybedor.android.app.AppContext;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallLogBackupService;
import cn.sybedor.android.service.aidl.IContactsSyncService;
import cn.sybedor.android.service.aidl.IDocBackupService;
import cn.sybedor.android.service.aidl.IFilesBackupService;
import cn.sybedor.android.service.aidl.IImageBackupService;
import cn.sybedor.android.service.aidl.IMusicBackupService;
import cn.sybedor.android.service.aidl.ISmsBackupService;
import cn.sybedor.android.service.aidl.IVideoBackupService;

public class KPInvoker implements IJSInvoker, SettingDefines {
	
	private static final String LOG_TAG = "Js_Invoker";
	
	private static final String INVOKE_NAME = "KpClient";

	/**
	 * Request codes that let onActivityResult tell a share result from a page result.
	 */
	private static final int REQUEST_CODE_SHARE = 2;
	private static final int REQUEST_CODE_PAGE = 1;
	
	/**
	 * Name of the page function to call with the next result; empty or null means results are not
	 * reported.
	 */
	private String mCallback;
	private WebView mWebView;
	private Activity mContext;
	private String mAccount;
	
	public KPInvoker(Activity context, WebView webView, String account){
		mContext = context;
		mWebView = webView;
		mAccount = account;
	}

	@Override
	public String getInvokeName() {
		return INVOKE_NAME;
	}

	@Override
	public String getSetting(String key) {
		// The application must be an AppContext; this cast is outside the try, so a mismatch
		// throws to the caller.
		AppContext context = (AppContext) mContext.getApplication();
		Setting setting = new Setting();
		setting.setKey(key);
		try {
			ServiceProvider provider = context.getServiceProvider();
			// Unknown keys yield null. A known key whose service is unavailable returns a Setting
			// with only the key set. If a service call throws, whatever was set before the
			// exception is returned.
			if(TextUtils.equals("contact", key)) {
				IContactsSyncService service = 
						provider.getService(IContactsSyncService.class);
				if(service != null) {
					setting.setOpend(service.isAutoSync(mAccount));
				}
			} else if(TextUtils.equals("sms", key)) {
				ISmsBackupService service = 
						provider.getService(ISmsBackupService.class);
				if(service != null) {
					setting.setOpend(service.isAutoBackup(mAccount));
					// The only-wifi flag is true exactly when getNetType returns 10; the contact
					// and calllog branches set only the opened flag.
					setting.setOnlyWifi(service.getNetType(mAccount) == 10);
				}
			} else if(TextUtils.equals("calllog", key)) {
				ICallLogBackupService service = 
						provider.getService(ICallLogBackupService.class);
				if(service != null) {
					setting.setOpend(service.isAutoBackup(mAccount));
				}
			} else if(TextUtils.equals("document", key)) {
				IDocBackupService service = 
						provider.getService(IDocBackupService.class);
				if(service != null) {
					setting.setOpend(service.isBackupAuto(mAccount));
					setting.setOnlyWifi(service.getNetType(mAccount) == 10);
				}
			} else if(TextUtils.equals("video", key)) {
				IVideoBackupService service = 
						provider.getService(IVideoBackupService.class);
				if(service != null) {
					setting.setOpend(service.isBackupAuto(mAccount));
					setting.setOnlyWifi(service.getNetType(mAccount) == 10);
				}
			} else if(TextUtils.equals("music", key)) {
				IMusicBackupService service = 
						provider.getService(IMusicBackupService.class);
				if(service != null) {
					setting.setOpend(service.isBackupAuto(mAccount));
					setting.setOnlyWifi(service.getNetType(mAccount) == 10);
				}
			} else if(TextUtils.equals("photo", key)) {
				IImageBackupService service = 
						provider.getService(IImageBackupService.class);
				if(service != null) {
					setting.setOpend(service.isBackupAuto(mAccount));
					setting.setOnlyWifi(service.getNetType(mAccount) == 10);
				}
			} else if(TextUtils.equals("files", key)) {
				IFilesBackupService service = 
						provider.getService(IFilesBackupService.class);
				if(service != null) {
					setting.setOpend(service.isBackupAuto(mAccount));
					setting.setOnlyWifi(service.getNetType(mAccount) == 10);
				}
			} else {
				setting = null;
			}
		} catch (Exception e) {
			Logger.d(LOG_TAG, "kp invoker ", e);
		}
		return setting != null ? setting.toJsonString() : null;
	}
	
	private void callBack(String resultJson) {
		if (!TextUtils.isEmpty(mCallback)) {
			// Example: callback "onDone" with {"result_code":-1} loads
			// "javascript:onDone({"result_code":-1})". The JSON is inserted as a literal argument.
			mWebView.loadUrl("javascript:" + mCallback + "(" + resultJson + ")");
		}
	}

	public String getAppInfo(){
		// A new AppInfo is built on each call, so the values are read fresh every time.
		AppInfo appInfo = new AppInfo(mContext, mAccount);
		return appInfo.toJsonString();
	}
	
	@Override
	public boolean sendBroadcast(String intentJson){
		try {
			// Builds an Intent from the JSON through Page, adds the account extra and starts it as
			// an activity; any exception, including bad JSON, returns false.
			Page page = new Page(intentJson);
			Intent intent = page.getPageIntent(mContext);
			intent.putExtra("account", mAccount);
			mContext.startActivity(intent);
			return true;
		} catch (Exception e) {
			Logger.d(LOG_TAG, "Start activity = " + intentJson, e);
			return false;
		}
	}

	@Override
	public boolean checkSuport(String intent, String action) {
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(
							mContext.getPackageName(),
							PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activitys = packageInfo.activities;
			if (activitys != null) {
				// A name with a dot after its first character must equal an activity name exactly.
				// Otherwise it matches any activity ending in ".Name": "ShareActivity" matches
				// "x.y.ShareActivity".
				boolean isclass = intent.lastIndexOf(".") > 0 ? false : true;
				String end = "." + intent;
				for(ActivityInfo info : activitys) {
					if(!isclass && TextUtils.equals(info.name, intent)){
						return true;
					}
					if(isclass && info.name.endsWith(end)) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.d(LOG_TAG, "getPackageIntent", e);
		}
		return false;
	}
	
	@Override
	public boolean share(String shareItemJson, String callback) {
		// The callback is stored before launching, so it replaces any pending page callback; the
		// method returns false even when the launch proceeds.
		mCallback = callback;
		ShareItem item = new ShareItem(shareItemJson);
		Intent intent = new Intent(mContext, ShareActivity.class);
		intent.putExtra("extra_share_item", item);
		mContext.startActivityForResult(intent, REQUEST_CODE_SHARE);
		return false;
	}

	@Override
	public boolean startPage(String intent) {
		// A successful launch through this overload sets the stored callback to null, so its
		// result is not reported.
		return startPage(intent, null);
	}

	public String getCallback() {
		return mCallback;
	}
	
	public void setAccount(String account) {
		mAccount = account;
	}

	@Override
	public boolean startPage(String intentJson, String callback) {
		try {
			Page page = new Page(intentJson);
			Intent intent = page.getPageIntent(mContext);
			mContext.startActivityForResult(intent, REQUEST_CODE_PAGE);
			// Stored only after the launch succeeds; on failure the previous callback stays in
			// place.
			this.mCallback = callback;
			return true;
		} catch (Exception e) {
			Logger.d(LOG_TAG, "Start activity = " + intentJson, e);
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUEST_CODE_SHARE:
			// A share reports success only on RESULT_OK; the "type" extra is null when no data
			// Intent comes back.
			boolean success = resultCode == Activity.RESULT_OK;
			String type = data != null ? data.getStringExtra("type") : null;
			callBack(new ShareResult(type, success).toJsonString());
			break;
		case REQUEST_CODE_PAGE:
			// Page results are reported only while a callback is set.
			if(!TextUtils.isEmpty(mCallback) && mWebView != null){
				callBack(new ActivityResult(resultCode, data).toJsonString());
			}
			break;
		}
	}
}
