/*
 * On each media-mounted broadcast, gets the account service from the application and starts
 * automatic backup for the current account only when that account is logged in. Any failure along
 * the way is logged and ignored.
 */
package cn.sybedor.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sybedor.android.backup.AutoBackup;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.aidl.IAccountService;

public class MediaMountedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			try {
				IAccountService accountService = SybedorApplication.getInstance()
						.getServiceProvider().getService(IAccountService.class);
				String account = accountService.getCurrentAccount();
				// An account that is not logged in is cleared, so backup is skipped.
				if (!accountService.isLogined(account, false)) {
					account = null;
				}
				if (!TextUtils.isEmpty(account)) {
					AutoBackup.start(context, account);
				}
			} catch (Exception e) {
				Logger.d("MediaMountedReceiver",
						"Failed get account info.", e);
			}
		}
	}
}
