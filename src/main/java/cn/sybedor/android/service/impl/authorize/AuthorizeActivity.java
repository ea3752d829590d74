package cn.sybedor.android.service.impl.authorize;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.ResponseCodes;
import cn.sybedor.android.app.AppContext;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAuthorizeService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.KscUser;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.aidl.UserInfo;
import cn.sybedor.android.utils.cache.ImageCache;
import cn.sybedor.android.utils.cache.KscProtraitLoader;
import cn.sybedor.android.utils.cache.LoadListener;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Asks the user to confirm authorizing an auth token for another package. It skips the screen when
 * the caller shares this app's signing key. It finishes with RESULT_OK on success and code 10
 * otherwise.
 */
public class AuthorizeActivity extends Activity implements OnClickListener {
	private TextView selfAppLabel;
	private ImageView selfAppIcon;
	private ImageView destAppIcon;
	private TextView destAppLabel;
	private ImageView accountAvatar;
	private TextView accountNameView;
	private Button loginButton;
	private View backButton;

	private String destPackage;
	private String authToken;
	private String accountName;
	private KscUser user;

	private ServiceProvider service;
	private LoadListener imageCallback = new ActivitiesInfoParser(this);

	/**
	 * A missing or empty extra throws NullPointerException naming the key, so a bad launch intent
	 * fails inside onCreate before any view is built.
	 */
	private String getNonEmptyExtra(String key, Intent intent) {
		String value = intent.getStringExtra(key);
		if (TextUtils.isEmpty(value)) {
			throw new NullPointerException(key + " can't be empty!");
		}
		return value;
	}

	void showAvatar(Bitmap bitmap) {
		if (bitmap != null) {
			accountAvatar.setImageBitmap(bitmap);
		} else {
			accountAvatar.setImageResource(R.drawable.icon_default_avarta);
		}
	}

	/**
	 * Nothing happens unless the user info has a non-empty portrait URL and an image cache service
	 * is registered. In that case the avatar view keeps its layout default.
	 */
	private void loadAvatar(UserInfo userInfo) {
		if (userInfo != null) {
			String url = userInfo.getPortraitUrl();
			if (!TextUtils.isEmpty(url)) {
				// The portrait URL goes in as the "url" query parameter of the loader's base URI.
				// The bitmap is requested at 256x256, center-cropped.
				Uri uri = KscProtraitLoader.portraitUri.buildUpon()
						.appendQueryParameter("url", url).build();
				ImageCache imageCache = (ImageCache) getApplicationContext()
						.getSystemService("ImageCacheService");
				if (imageCache != null) {
					Bitmap bitmap = imageCache.loadBitmap(uri, 256, 256,
							ScaleType.CENTER_CROP, imageCallback);
					// A null bitmap from the cache shows the default avatar. imageCallback is
					// passed as the load listener.
					showAvatar(bitmap);
				}
			}
		}
	}

	/**
	 * Success means the callback's result has no error. A RemoteException is only logged, and no
	 * result is set.
	 */
	private void doAuthorize(ServiceProvider service) {
		IAuthorizeService authorizeService = service
				.getService(IAuthorizeService.class);
		try {
			authorizeService.authorizeToken(accountName, authToken,
					new ICallback.Stub() {

						@Override
						public void done(Result result) {
							finishWithResult(result.getError() == null);
						}
					});
		} catch (RemoteException e) {
			Logger.debug(AuthorizeActivity.class.getSimpleName(),
					"doAuthorizeToken", e);
		}
	}

	private void showAppInfo(String packageName, ImageView iconView,
			TextView labelView) {
		try {
			PackageManager pm = getPackageManager();
			iconView.setImageDrawable(pm.getApplicationIcon(packageName));
			labelView.setText(pm.getApplicationLabel(pm.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA)));
		} catch (NameNotFoundException e) {
			Logger.error("AuthorizeActivity", "Can't find package " + packageName,
					e);
		}
	}

	/**
	 * Every failure maps to result code 10 with an empty data Intent, so callers can only tell
	 * outcomes apart by the code.
	 */
	private void finishWithResult(boolean success) {
		int resultCode = success ? RESULT_OK : 10;
		Intent data = new Intent();
		setResult(resultCode, data);
		finish();
	}

	/**
	 * When there is no calling package, the answer is false, which forces the confirmation screen.
	 * It compares the string form of the public key from each package's first signing certificate.
	 * A certificate that cannot be read counts as a mismatch.
	 */
	private boolean isSameSignature() {
		String me = getPackageName();
		String caller = getCallingPackage();
		if (TextUtils.isEmpty(caller)) {
			return false;
		}
		X509Certificate ic = getSignCertificate(me);
		X509Certificate tc = getSignCertificate(caller);
		return ic != null && tc != null && TextUtils.equals(ic.getPublicKey()
				.toString(), tc.getPublicKey().toString());
	}

	/**
	 * This must run before isSameSignature and initViews, which read these fields. The account
	 * name comes from the "user" extra's token.
	 */
	private void initData() {
		AppContext app = (AppContext) getApplication();
		service = app.getServiceProvider();

		Intent intent = getIntent();
		destPackage = getNonEmptyExtra("package", intent);
		authToken = getNonEmptyExtra("auth_token", intent);
		user = (KscUser) intent.getParcelableExtra("user");
		accountName = user.token;
	}

	private void initViews() {
		setContentView(R.layout.activity_authorize_account);

		selfAppLabel = (TextView) findViewById(R.id.self_app_label);
		selfAppIcon = (ImageView) findViewById(R.id.self_app_icon);
		destAppIcon = (ImageView) findViewById(R.id.dest_app_icon);
		destAppLabel = (TextView) findViewById(R.id.dest_app_label);
		accountAvatar = (ImageView) findViewById(R.id.account_avarta);
		accountNameView = (TextView) findViewById(R.id.account_name);
		accountNameView.setText(accountName);
		loginButton = (Button) findViewById(R.id.authorize_login);
		loginButton.setOnClickListener(this);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		showAppInfo(getPackageName(), selfAppIcon, selfAppLabel);
		showAppInfo(destPackage, destAppIcon, destAppLabel);
		loadAvatar(user);
	}

	/**
	 * The progress dialog is shown before call 1 is submitted. Call 1 leads to doAuthorize through
	 * onTaskResult, and that ends the activity.
	 */
	private void startAuthorize() {
		showDialog(0x3e8);
		execute(1);
	}

	/**
	 * Returns null if the package is unknown, has no signatures, or its first signature does not
	 * parse as X.509. Every exception is logged at debug level.
	 */
	public X509Certificate getSignCertificate(String packageName) {
		X509Certificate cert = null;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = pi.signatures;
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(signatures[0]
							.toByteArray()));

		} catch (Exception e) {
			Logger.debug(AuthorizeActivity.class.getSimpleName(), "getSignInfo", e);
		}
		return cert;

	}

	protected void execute(int call, Object... extras) {
		service.submit(new CallTableDef(this, call, extras));
	}

	/**
	 * Only call id 1 is handled. Any other id is ignored.
	 */
	protected void onTaskResult(ServiceProvider service, int call,
			Object... returns) {
		switch (call) {
		case 1:
			doAuthorize(service);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		if (v == loginButton) {
			startAuthorize();
		} else if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(AuthorizeActivity.class.getSimpleName(), getPackageName());
		initData();
		// A caller signed like this app is authorized without showing the confirmation screen
		if (!isSameSignature()) {
			initViews();
		} else {
			startAuthorize();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		// 0x3e8 is the id that startAuthorize passes to showDialog.
		case 0x3e8:
			return ProgressDialog.show(this, null,
					getString(ResponseCodes.middle_ware_authorizing_account));
		}
		return super.onCreateDialog(id);
	}

}
