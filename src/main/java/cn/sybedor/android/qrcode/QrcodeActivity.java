/*
 * Handles the result of a QR scan for the signed-in account and shows that account's name and
 * masked portrait. Decoded text is parsed into QrcodeData. An authorization code reveals a confirm
 * panel, and confirming it grants the scanned token access to the account. A web code fetches a
 * web token, encrypts it and opens the resulting URL in a browser. Each account-service call is
 * queued with callAfterReady under a request code and runs in onServiceReady. Results from the
 * service callbacks come back through handler messages, which are handled on the thread that
 * created the handler.
 */
package cn.sybedor.android.qrcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.MaskDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.UserInfo;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.util.UrlEncryptor;
import cn.sybedor.android.utils.cache.ImageCache;
import cn.sybedor.android.utils.cache.ImageLoadCallback;
import cn.sybedor.android.utils.cache.KscProtraitLoader;

import com.google.zxing.Result;

public class QrcodeActivity extends ServiceActivity implements Handler.Callback {

	private static final String TAG = "QrcodeActivity";

	private static final String DIALOG_HELP = "dlg:qrcode_tip";
	private static final String DIALOG_INVALID_QRCODE = "dlg:qrcode_invalid";

	/**
	 * These are the what codes for messages that handleMessage processes.
	 */
	private static final int MSG_UPDATE_USERINFO = 3001;
	private static final int MSG_DISMISS_AUTH = 3002;
	private static final int MSG_OPEN_WEB = 3003;

	/**
	 * These are the request codes that callAfterReady passes on and onServiceReady switches on.
	 */
	private static final int PORTRAIT_OPEN_WEB = 2021;
	private static final int PORTRAIT_REFRESH_USER = 2022;
	private static final int PORTRAIT_AUTHORIZE_TO_OTHER = 2024;

	private TextView authConfirmMessage;
	ImageView accountPhoto;
	private TextView accountName;

	/**
	 * Holds the last successfully parsed scan. It is reset to null when a scan is invalid, so
	 * confirming afterwards sends nothing.
	 */
	private QrcodeData qrcodeData;

	Handler handler = new Handler(this);

	private ImageLoadCallback serviceListener = new QrcodeServiceListener(this,
			this);
	private ImageCache imageCache;

	/**
	 * Suffix checks ignore case, so an account ending in "[QQ]" is shown as the localized QQ
	 * label. An empty or null account is returned unchanged.
	 */
	private String getDisplayAccount() {
		String account = getAccount();
		if (!TextUtils.isEmpty(account)) {
			if (account.toLowerCase().endsWith("[qq]".toLowerCase())) {
				account = getString(R.string.account_qq);
			} else if (account.toLowerCase().endsWith("[weibo]".toLowerCase())) {
				account = getString(R.string.account_weibo);
			} else if (account.toLowerCase().endsWith("[xiaomi]".toLowerCase())) {
				account = getString(R.string.account_xiaomi);
			}
		}
		return account;
	}

	private void initViews() {
		authView = findViewById(R.id.qrcode_auth);
		authConfirmMessage = (TextView) findViewById(R.id.qrcode_auth_confirm_message);
		accountPhoto = (ImageView) findViewById(R.id.qrcode_account_photo);
		accountName = (TextView) findViewById(R.id.qrcode_account_name);
		accountName.setText(getDisplayAccount());

		Resources res = accountPhoto.getResources();
		Drawable defDrawable = res.getDrawable(R.drawable.portrait_default_org);
		Drawable mask = res.getDrawable(R.drawable.portrait_mask);

		// The default portrait is shown behind the mask until loadAvatar replaces it.
		accountPhoto.setImageDrawable(new MaskDrawable(defDrawable, mask));

		setupOnClick(R.id.btn_qrcode_tip);
		setupOnClick(R.id.btn_qrcode_auth_confirm);
	}

	private void initServices() {
		// The cache is looked up under a custom service name. loadAvatar copes with it being null.
		imageCache = (ImageCache) getApplicationContext().getSystemService(
				"ImageCacheService");
		callAfterReady(PORTRAIT_REFRESH_USER);
	}

	/**
	 * The two dialogs share the same message text. Any other tag gets a null bundle.
	 */
	@Override
	protected Bundle onBuildDialogFragment(String tag) {
		Bundle b = null;
		DialogBuilder builder = new DialogBuilder(this);
		if (TextUtils.equals(tag, DIALOG_INVALID_QRCODE)) {
			builder.setTitle(R.string.dlg_title_qrcode_invalid)
					.setMessage(R.string.dlg_msg_qrcode_desc).setCancelable(true)
					.setPositiveButton(R.string.btn_know);
			b = builder.create();
		}
		if (TextUtils.equals(tag, DIALOG_HELP)) {
			builder.setTitle(R.string.dlg_title_help_tip)
					.setMessage(R.string.dlg_msg_qrcode_desc).setCancelable(true)
					.setPositiveButton(R.string.btn_know);
			b = builder.create();
		}
		return b;
	}

	@Override
	protected void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_qrcode_tip:
			showDialogFragment(DIALOG_HELP);
			break;
		case R.id.btn_qrcode_auth_confirm:
			// The panel is dismissed before the authorization request is queued, so one
			// confirmation sends at most one request.
			dismissAuth(0);
			if (qrcodeData != null) {
				callAfterReady(PORTRAIT_AUTHORIZE_TO_OTHER, qrcodeData.authToken);
			}
			break;
		}
	}

	@Override
	public void onClick(DialogFragment dialog, int which) {
		String tag = dialog.getTag();
		if (TextUtils.equals(tag, DIALOG_INVALID_QRCODE)) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				dismissAuth(0);
			}
		}
	}

	@Override
	protected boolean onHandleDecode(Result rawResult, Bitmap barcode) {
		boolean isInvalid = false;
		// A failure while reading the code reports the decode as unhandled.
		boolean parsed = false;
		try {
			String result = rawResult.getText();
			qrcodeData = new QrcodeData(this);
			qrcodeData.parse(result);
			parsed = true;
			// Any other type value is accepted silently and changes nothing on screen.
			switch (qrcodeData.type) {
			case 0: // account authorization
				authConfirmMessage.setText(getString(R.string.des_auth_account,
						qrcodeData.account));
				authView.setVisibility(View.VISIBLE);
				break;
			case 1: // web page
				callAfterReady(PORTRAIT_OPEN_WEB, qrcodeData.webUrl);
				break;
			}
		} catch (Exception e) {
			isInvalid = true;
			Logger.d(TAG, "onHandleDecode", e);
		}
		if (isInvalid) {
			showDialogFragment(DIALOG_INVALID_QRCODE);
			qrcodeData = null;
		}
		return !isInvalid || parsed;
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;
		switch (msg.what) {
		case MSG_UPDATE_USERINFO:
			UserInfo userinfo = (UserInfo) msg.obj;
			loadAvatar(userinfo);
			break;
		case MSG_DISMISS_AUTH:
			authView.setVisibility(View.GONE);

			dismissAuth(0);
			break;
		case MSG_OPEN_WEB:
			openWebPage((String) msg.obj);
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Requests a 150x150 center-cropped image through the portrait loader's URI, with the real URL
	 * as a query parameter. If get returns nothing right away, the current portrait stays, and
	 * serviceListener receives the request's callbacks.
	 */
	private void loadAvatar(UserInfo userinfo) {
		if (userinfo != null) {
			String url = userinfo.getPortraitUrl();
			if (imageCache == null || TextUtils.isEmpty(url))
				return;

			Uri uri = KscProtraitLoader.portraitUri.buildUpon()
					.appendQueryParameter("url", url).build();
			Drawable drawable = imageCache.get(uri, 150, 150,
					ImageView.ScaleType.CENTER_CROP, serviceListener);
			if (drawable != null) {
				Resources res = getResources();
				Drawable mask = res.getDrawable(R.drawable.portrait_mask);
				accountPhoto.setImageDrawable(new MaskDrawable(drawable, mask));
			}
		}
	}

	/**
	 * Cached user info goes straight to the handler. If the service has none, it asks the service
	 * to fetch it, and the result comes back asynchronously.
	 */
	private void refreshUser(ServiceProvider provider) {
		try {
			IAccountService accountService = provider
					.getService(IAccountService.class);
			if (accountService != null) {
				UserInfo userInfo = accountService.getUserInfo(getAccount());
				if (userInfo == null) {
					updateUserInfo(provider);
				} else {
					handler.obtainMessage(MSG_UPDATE_USERINFO, userInfo)
							.sendToTarget();
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "refreshUser meet error!", e);
		}
	}

	private void updateUserInfo(ServiceProvider provider) {
		try {
			IAccountService accountService = provider
					.getService(IAccountService.class);
			if (accountService != null) {
				accountService.updateUserInfo(getAccount(),
						new ICallback.Stub() {

							@Override
							public void done(
									cn.sybedor.android.service.aidl.Result result) {
								// Failed or error results are dropped, leaving the current
								// portrait in place.
								if (result != null && result.getError() == null) {
									handler.obtainMessage(
											MSG_UPDATE_USERINFO,
											(UserInfo) result.getResult())
											.sendToTarget();
								}
							}
						});
			}
		} catch (Exception e) {
			Logger.e(TAG, "updateUserInfo meet error!", e);
		}
	}

	private void authorizeToken(ServiceProvider provider, String authToken) {
		try {
			IAccountService accountService = provider
					.getService(IAccountService.class);
			if (accountService != null) {
				// authorization lasts 14 days
				accountService.authorizedToOther(getAccount(), authToken,
						1209600000L,
						new ICallback.Stub() {

							@Override
							public void done(
									cn.sybedor.android.service.aidl.Result result) {
								// On failure the user is told to refresh the code, and the panel
								// is dismissed on the handler's thread. On success the activity
								// closes.
								if (result == null || result.getError() != null) {
									showToast(R.string.qrcode_invalid_please_refresh);
									handler.sendEmptyMessage(MSG_DISMISS_AUTH);
								} else {
									showToast(getString(R.string.authorize_success));
									finish();
								}
							}
						});
			}
		} catch (Exception e) {
			Logger.e(TAG, "AuthorizeToken meet error!", e);
		}
	}

	private void fetchWebReward(ServiceProvider provider, final String ext) {
		try {
			IAccountService accountService = provider
					.getService(IAccountService.class);
			if (accountService != null) {
				accountService.getWebToken(getAccount(),
						new ICallback.Stub() {

							@Override
							public void done(
									cn.sybedor.android.service.aidl.Result result) {
								boolean isOk = result != null
										&& result.getError() == null;
								if (isOk) {
									String webToken = (String) result
											.getResult();
									// The encryptor's output is used directly as the URL, with ext
									// appended as a query parameter. The URL is opened through the
									// handler rather than inside this callback.
									String encryptToken = UrlEncryptor.encrypt(
											webToken, "christmas");
									final String destUrl = encryptToken
											+ "&ext=" + ext;

									handler.obtainMessage(MSG_OPEN_WEB,
											destUrl).sendToTarget();
								} else {
									showToast(R.string.msg_failed_open_web);
								}
							}
						});
			}
		} catch (Exception e) {
			Logger.e(TAG, "get web reward meet error!", e);
		}
	}

	/**
	 * The activity finishes only after the browser intent starts. If startActivity throws, for
	 * example when no app can handle the URL, the user gets a toast and the screen stays open.
	 */
	private void openWebPage(String webUrl) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(webUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Logger.d(TAG, "open web error", e);
			showToast(R.string.msg_failed_open_browser);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up before services are requested, because the user refresh leads to
		// loadAvatar writing into accountPhoto.
		initViews();
		initServices();
	}

	/**
	 * params[0] carries the string that was passed to callAfterReady: the web ext for OPEN_WEB and
	 * the auth token for AUTHORIZE_TO_OTHER.
	 */
	@Override
	public void onServiceReady(ServiceProvider provider, int requestCode,
			Object... params) {
		switch (requestCode) {
		case PORTRAIT_OPEN_WEB:
			fetchWebReward(provider, (String) params[0]);
			break;
		case PORTRAIT_REFRESH_USER:
			refreshUser(provider);
			break;
		case PORTRAIT_AUTHORIZE_TO_OTHER:
			authorizeToken(provider, (String) params[0]);
			break;
		}
	}
}
