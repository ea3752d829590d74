package com.cyvolio.shortvideo.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.chat.ChatManager;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.common.widget.dialog.LoadingDialog;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.push.xiaomi.XiaomiPushManager;
import com.cyvolio.shortvideo.user.event.LoginResultCallbackB;

public class AppActions implements Permissions {

	/**
	 * Builds the same intent as a home-screen launch. NEW_TASK lets it start from a non-activity
	 * context, and CLEAR_TOP drops any activities above an existing MainActivity.
	 */
	public static Intent createLauncherIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * A null or empty message keeps the dialog's default text.
	 */
	public static LoadingDialog createProgressDialog(Context context,
			String message) {
		LoadingDialog dialog = new LoadingDialog(context);
		if (!TextUtils.isEmpty(message)) {
			dialog.setMessage(message);
		}
		return dialog;
	}

	/**
	 * Asks the user to confirm unbinding the given account type.
	 */
	public static void showUnbindDialog(final Activity ctx, final String type) {
		if (!UserSession.getInstance().isLoggedIn()) {
			ToastUtils.showToast(ctx, R.string.unlogin, Toast.LENGTH_SHORT);
		} else {
			String lgName = null;
			if ("mobile".equals(type)) {
				lgName = ctx.getString(R.string.phone_num);
				lgName = String.format(ctx.getString(R.string.unbind_account),
						lgName);
			} else if ("weichat".equals(type)) {
				lgName = ctx.getString(R.string.wechat_btn_str);
				lgName = String.format(ctx.getString(R.string.unbind_account),
						lgName);
			} else if ("qq".equals(type)) {
				lgName = ctx.getString(R.string.qq_platform);
				lgName = String.format(ctx.getString(R.string.unbind_account),
						lgName);
			} else if ("weibo".equals(type)) {
				lgName = ctx.getString(R.string.weibo_platform);
				lgName = String.format(ctx.getString(R.string.unbind_account),
						lgName);
			} else {
				// Any type other than mobile, weichat, qq or weibo gets the xiaomi label.
				lgName = ctx.getString(R.string.xiaomi_btn_str);
				lgName = String.format(ctx.getString(R.string.unbind_account),
						lgName);
			}
			CustomAlertDialog dialog = new CustomAlertDialog.Builder(ctx)
					.setTitleResource(R.string.tip)
					.setMessage(lgName)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
                        public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The unbind request is handed to ThreadUtils.execute rather than run
							// inside the click handler.
							ThreadUtils.execute(new Runnable() {
								@Override
								public void run() {
									LoginApi.getInstance().unbindAccount(type);
								}
							});
						}
					})
					.setNegativeButton(R.string.action_cancel,
							new DialogInterface.OnClickListener() {
								@Override
                                public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog.show();
		}
	}

	/**
	 * Does nothing when no user is logged in, so push unregistration and chat logout are skipped
	 * as well.
	 */
	public static void logout(Context context, boolean unregPush) {
		LogUtils.verbose("logout", "logout " + context);
		context.getApplicationContext();
		if (!UserSession.getInstance().isLoggedIn()) {
			return;
		}
		if (unregPush) {
			XiaomiPushManager.getInstance().unbindUserAsync();
		}
		// Clear the stored session on the main thread after a short delay
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting to 0 makes the next contact sync query every contact, because
				// queryContacts(0) applies no time filter.
				PrefsHelper.setLastUploadContactTimestamp(0L);
				PrefsHelper.setAccountFlag(false);

				UserSession.getInstance().clear();
				// Posted after the session is cleared so subscribers see the logged-out state.
				RxBus.getInstance().post(new LoginResultCallbackB());
			}
		}, 300);

		// Runs at once, about 300 ms before the delayed session clear above.
		ChatManager.getInstance().logout(context);
	}

	/**
	 * Opens the QQ QR code page for the given key.
	 *
	 * @return whether an activity could be started
	 */
	public static boolean openQqQrCode(Context context, String key) {
		Intent intent = new Intent();
		boolean isSuccess = false;
		// The key is appended without encoding to a url parameter that is already percent-encoded.
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		// Any failure, such as no installed app handling this scheme, returns false.
		try {
			context.startActivity(intent);
			isSuccess = true;
		} catch (Exception e) {
		}

		return isSuccess;
	}
}
