/*
 * Forwards the logged-in-account request broadcast to KscService, but only when the app config
 * lists "authorize" among its required services. onReceive checks that config first, then the
 * action. forwardAccountRequest then drops any request whose "package" extra names this app
 * itself.
 */
package cn.sybedor.android.service.impl.authorize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;

public class AuthorizeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (isAuthorizeRequired(context)) {
			if (TextUtils.equals(intent.getAction(),
					"cn.sybedor.ACTION_GET_LOGINED_ACCOUNT")) {
				forwardAccountRequest(context, intent);
			}
		}
	}

	private void forwardAccountRequest(Context context, Intent intent) {
		String pkg = context.getPackageName();
		String src = intent.getStringExtra("package");
		// A missing "package" extra yields null, which never equals the package name, so such a
		// request is still forwarded.
		if (!TextUtils.equals(pkg, src)) {
			Intent authorizeIntent = new Intent(context, KscService.class);
			authorizeIntent.setAction("cn.sybedor.ACTION_GET_LOGINED_ACCOUNT");
			context.startService(authorizeIntent);
		}
	}

	private boolean isAuthorizeRequired(Context context) {
		String[] services = ConfigFactory.getConfig(context).getRequireServices();
		// A null services array means nothing is required, so the method falls through to false.
		if (services != null) {
			for (String name : services) {
				if (TextUtils.equals(name, "authorize"))
					return true;
			}
		}
		return false;
	}
}
