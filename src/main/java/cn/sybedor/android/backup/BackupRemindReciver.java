/*
 * Handles two broadcasts for the "image_backup" module. An auto-backup broadcast for an account
 * triggers a check. The check counts pending and recently backed-up images through the image
 * backup content provider, may post a notification, and stores the check time in that account's
 * preferences. That stored time becomes the cutoff for new pending images on the next check. The
 * notification points back at this receiver, carrying a HomeActivity intent. When it fires, that
 * intent is validated, stripped of URI grant flags and started, directly when online or wrapped in
 * LoadingActivity when offline.
 */
package cn.sybedor.android.backup;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import cn.sybedor.android.NotificationHelper;
import cn.sybedor.android.R;
import cn.sybedor.android.app.LoadingActivity;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.util.TimeFormatter;
import cn.sybedor.android.home.HomeActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.impl.backup.file.ImageBackupService;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.SelectionUtils;

public class BackupRemindReciver extends BroadcastReceiver{
	/**
	 * Per-module preference key, e.g. "image_backup" gives "backupremind:image_backup:latesttime".
	 */
	private static String latestTimeKey(String module){
		return String.format("backupremind:%s:latesttime", module);
	}
	
	/**
	 * The notification's broadcast and the matching check in onReceive both build this name, so
	 * the two must use the same package and module strings.
	 */
	private static String remindActionName(String packgeName, String module){
		return String.format("%s.%s.%s", packgeName, 
				"open_remind_target", module);
	}
	
	/**
	 * Accepts only an explicit intent whose component is HomeActivity in this app's package; a
	 * null intent, or one with no component, is rejected.
	 */
	private static boolean isRemindTarget(Context context, Intent target){
		if (target == null){
			return false;
		}
		ComponentName component = target.getComponent();
		return component != null
				&& TextUtils.equals(component.getPackageName(), context.getPackageName())
				&& TextUtils.equals(component.getClassName(), HomeActivity.class.getName());
	}
	
	private void showRemindIfNeeded(Context context, String account, long latest){
		
		// First counts only images whose change was found after the last reminder; if there are
		// any, it recounts with time 0 (no cutoff) so the message shows the full pending total. If
		// there are none, needBackup stays 0 and no pending reminder is shown.
		int needBackup = countPendingImages(context, account, latest);
		if (needBackup != 0){
			needBackup = countPendingImages(context, account, 0);
		}
		
		// Backed-up images count only if they completed within the last 24 hours.
		long oneday = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
		int backuped = countBackupedImages(context, account, oneday);
		
		boolean remind2Backuped = BackupSettings.isRemindBackuped(context, 
				account);
		// Traces: remind2Backuped true with 3 backed up gives the "synced" notice. False with 3
		// backed up and 0 pending also gives it. False with 3 backed up and 2 pending falls to the
		// pending branch. True with 0 backed up shows nothing, even if images are pending.
		boolean megicWork = (remind2Backuped && backuped > 0)
				|| (!remind2Backuped && backuped > 0 && needBackup == 0);
		if (megicWork){
			Intent it = new Intent(context, HomeActivity.class);
			it.putExtra("account", account);
			it.putExtra("target", "feature:backup_gallery");
			
			Bundle args = new Bundle();
			args.putBoolean("remind_backuped", true);
			it.putExtra("args", args);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			String title = context.getString(R.string.backup_remind);
			String content = context.getString(R.string.backup_remind_sync, backuped);
			
			// The notification targets this receiver rather than the activity, so onReceive can
			// check the network before opening the screen.
			Intent other = new Intent(context, BackupRemindReciver.class);
			other.setAction(remindActionName(context.getPackageName(), 
					"image_backup"));
			other.putExtra("target_intent", it);
			
			NotificationHelper.showNotification(
					context, account, other, title, content);

		} else if (needBackup > 0){
			if (!remind2Backuped){
				Intent it = new Intent(context, HomeActivity.class);
				it.putExtra("account", account);
				it.putExtra("target", "feature:backup_gallery");
				Bundle args = new Bundle();
				args.putBoolean("remind_backuped", false);
				it.putExtra("args", args);
				
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				String title = context.getString(R.string.backup_remind);
				String content = context.getString(R.string.backup_remind_need_backup, needBackup);
				
				Intent other = new Intent(context, BackupRemindReciver.class);
				other.setAction(remindActionName(context.getPackageName(), 
						"image_backup"));
				other.putExtra("target_intent", it);
				
				NotificationHelper.showNotification(
						context, account, other, title, content);
			}
		}
		
		// The time is stored whether or not a notification was shown, so each check moves the
		// cutoff for the next one.
		long now = System.currentTimeMillis();
		PreferenceUtils.getInstance(context, account).edit()
			.putLong(latestTimeKey("image_backup"), 
				now).commit();
		Logger.info("BackupRemindReciver", String.format("remind time is %s",
				TimeFormatter.formatTime(now)));
	}
	
	/**
	 * Counts the account's rows with state 2 or 1 and a non-null, non-empty sync_sha1, plus
	 * time_complete after time when time > 0. The argument order account, "", time must match the
	 * placeholder order in where.
	 */
	private int countBackupedImages(Context context, String account, long time){

		String[] args = new String[0];
		String where = SelectionUtils.columnEquals("account");
		args = SelectionUtils.concat(new String[][]{args, {account}});
		
		where = SelectionUtils.and(where, SelectionUtils.format("%s IN ( %s )", new String[]{"state", 
				SelectionUtils.join(2, 1)}));
		where = SelectionUtils.and(where, SelectionUtils.format("%s NOT NULL", new String[]{"sync_sha1"}));
		where = SelectionUtils.and(where, SelectionUtils.format("%s<>?", new String[]{"sync_sha1"}));
		// Binds the empty string to the "<>?" placeholder added just above.
		args = SelectionUtils.concat(new String[][]{args, {""}});
		if (time > 0){
			where = SelectionUtils.and(where, SelectionUtils.format("%s>?", new String[]{"time_complete"}));
			args = SelectionUtils.concat(new String[][]{args, {String.valueOf(time)}});
		}
		return SelectionUtils.count(context.getContentResolver(), ImageBackupService.getContentUri(), 
				where, args);
	}
	
	/**
	 * Counts the account's rows with state 3 or 0; when time > 0, only those whose
	 * time_change_found is later than time.
	 */
	private int countPendingImages(Context context, String account, long time){
		String[] args = new String[0];
		String where = SelectionUtils.columnEquals("account");
		args = SelectionUtils.concat(new String[][]{args, {account}});
		
		where = SelectionUtils.and(where, SelectionUtils.format("%s IN ( %s )", new String[]{"state", 
				SelectionUtils.join(String.valueOf(3), 
						String.valueOf(0))}));
		if (time > 0){
			where = SelectionUtils.and(where, SelectionUtils.format("%s>?", 
					new String[]{"time_change_found"}));
			args = SelectionUtils.concat(new String[][]{args, {String.valueOf(time)}});
		}
		return SelectionUtils.count(context.getContentResolver(), ImageBackupService.getContentUri(), 
				where, args);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info("BackupRemindReciver", action);
		if (TextUtils.equals(action, 
				BackupRemindReciver.remindActionName(context.getPackageName(), 
						"image_backup"))){
			Bundle args = intent.getExtras();
			Intent target = (Intent) args.getParcelable("target_intent");
			if (!isRemindTarget(context, target)){
				return;
			}
			// Clears the read and write URI grant flags, so starting the carried intent cannot
			// hand out URI permissions set on it.
			target.setFlags(target.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
			// context, not from an activity.
			if (NetworkUtils.isConnected(context)){
				target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(target);
			} else {
				Intent it = new Intent(context, LoadingActivity.class);
				it.putExtra("LoadingActivity.intent", target);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		} else if (TextUtils.equals(action, 
			AutoBackup.actionName(context.getPackageName(), "image_backup"))){
			String account = intent.getStringExtra("account");
			// Broadcasts without an account are ignored; on the first check the stored time
			// defaults to 0, so no cutoff applies.
			if (!TextUtils.isEmpty(account)){
				long latest = PreferenceUtils.getInstance(context, account)
						.getLong(latestTimeKey("image_backup"), 0);
				
				showRemindIfNeeded(context, account, latest);
			}
		}
	}
}
