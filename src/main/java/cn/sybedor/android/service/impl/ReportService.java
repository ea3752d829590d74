/*
 * Turns collected log files into report files and uploads them, driven by alarms and by
 * connectivity changes. A repeating alarm delivers ReportService.MAKE_FILE, which starts a
 * StoreReportThread. A send alarm, set two minutes ahead while the network is connected, delivers
 * ReportService.SEND_FILE, which starts a SendReportThread. The mSending and mConverting flags,
 * checked and set under mLocker, keep a second request from starting another thread of the same
 * kind while one is flagged. doCheckStoreData converts logs and then plans a send. doCheckSendData
 * uploads reports, keeps optional copies and prunes them.
 */
package cn.sybedor.android.service.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.log.LogReporter;
import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IReportService;
import cn.sybedor.android.utils.AppInfoKey;
import cn.sybedor.android.utils.AppInfoUtils;
import cn.sybedor.android.utils.DailyTimeUtils;
import cn.sybedor.android.utils.DebugFlags;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.UploadUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class ReportService extends IReportService.Stub implements ServiceComponent {
	
	private static final String LOG_TAG = "ReportService";
	
	/**
	 * Reporting is on unless this preference was set to false by setEnable.
	 */
	private static final String PREF_KEY_OPEN = "ReportService.OPEN";
	/**
	 * Holds the per-device delay added to the 2:30 start; it is computed once and then reused, so
	 * the daily time stays fixed.
	 */
	private static final String PREF_KEY_OFFSET = "ReportService.OFFSET";
	
	private static final String ACTION_MAKE_FILE = "ReportService.MAKE_FILE";
	private static final String ACTION_SEND_FILE = "ReportService.SEND_FILE";
	
	private static final String SEND_URL = DebugFlags.getString("sybedor.report.url", "http://info.example");
	private static final String SEND_USERAGENT = "filebox; android";
	
	private static final long ONE_DAY = 1000 * 60 * 60 * 24;
	/**
	 * Two minutes, in milliseconds.
	 */
	private static final long SEND_WAIT_TIME = 2 * 60 * 1000l;

	private final KscService mService;
	private final PendingIntent mSendOperation;
	private final SharedPreferences mPreferences;
	
	private final String mReportLogRoot;
	private final boolean mSendReportLogOnlyOnWifi;
	/**
	 * When above 0, each uploaded file is copied into the local "log" folder, and that folder is
	 * pruned through mFileFilter after each send run.
	 */
	final long mReportLogExistDuration;
	
	private LogReporter mFactory;

	/**
	 * Guards mSending and mConverting; each flag is tested and set in one locked step.
	 */
	final Object mLocker = new Object();
	boolean mSending = false;
	boolean mConverting = false;
	private final FileFilter mFileFilter = new LogFileFilter(this);
	
	public ReportService(KscService service) {
		mService = service;
		mPreferences = PreferenceUtils.getPreferences(mService, null);
		Intent intent = new Intent(mService, KscService.class);
		intent.setAction(ACTION_SEND_FILE);
		// The request code comes from the action's hash, and the same PendingIntent is used by
		// prepareSend and cancelSend, so scheduling again replaces the earlier send alarm instead
		// of adding one.
		mSendOperation = PendingIntent.getService(mService, ACTION_SEND_FILE.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Config config = ConfigFactory.getConfig(mService);
		mReportLogExistDuration = config.reportLogExistDuration();
		mReportLogRoot = config.getLocalFileRoot();
		mSendReportLogOnlyOnWifi = config.sendReportLogOnlyOnWifi();
	}
	
	public static String[] getDepends() {
		return new String[0];
	}

	@Override
	public IBinder getBinder() {
		return this;
	}

	@Override
	public boolean isEnabled() {
		Config config = ConfigFactory.getConfig(mService);
		// Both the user preference and the background-data setting must allow reporting.
		return mPreferences.getBoolean(PREF_KEY_OPEN, true) && !config.isBackgroundDataDisabled();
	}

	@Override
	public void setEnable(boolean enable) {
		mPreferences.edit().putBoolean(PREF_KEY_OPEN, enable).commit();
	}

	@Override
	public long needKeepService() {
		return 0;
	}

	@Override
	public void onCreate() {
		mFactory = LogReporter.getInstance(mService);
		mService.registerActionListener(ACTION_MAKE_FILE, this);
		mService.registerActionListener(ACTION_SEND_FILE, this);
		mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
	}

	@Override
	public void onDestroy() {
		mService.unregisterActionListener(ACTION_MAKE_FILE);
		mService.unregisterActionListener(ACTION_SEND_FILE);
		mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE", this);
		cancelSend();
	}

	@Override
	public void onEventSent(Intent intent) {
	}

	@Override
	public void onReceiveAction(Intent intent) {
		String action = intent.getAction();
		if (TextUtils.equals(ACTION_MAKE_FILE, action)) {
			checkStoreData();
		} else if (TextUtils.equals(ACTION_SEND_FILE, action)) {
			checkSendData();
		}
	}

	@Override
	public void onReceiveEvent(ServiceComponent component, Intent intent) {
		String action = intent.getAction();
		if (TextUtils.equals("KscService.CONNECTIVITY_CHANGE", action)) {
			updateSendPlan(true);
		}
	}

	@Override
	public void onStart() {
		AlarmManager am = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mService, KscService.class);
		intent.setAction(ACTION_MAKE_FILE);
		// Built on each start so the enabled branch registers it and the disabled branch cancels a
		// matching earlier alarm.
		PendingIntent op = PendingIntent.getService(mService, ACTION_MAKE_FILE.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		if (isEnabled()) {
			long triggerAtTime = getNotifyTime();
			// Repeats about every 90 minutes (3,600,000 × 3 / 2 = 5,400,000 ms); inexact and RTC,
			// so it is batched and does not wake a sleeping device.
			am.setInexactRepeating(AlarmManager.RTC, triggerAtTime, AlarmManager.INTERVAL_HOUR * 3 / 2, op);
		} else {
			am.cancel(op);
		}
		
		// Besides setting the alarm, each start converts pending logs at once and plans a send
		// under the 6 AM rule.
		checkStoreData();
		updateSendPlan(true);
	}
	
	private long getNotifyTime(){
		// Starts from today's 2:30 and adds whole days until it is in the future; e.g. at 10:00
		// the result is tomorrow's 2:30.
		long nextTime = DailyTimeUtils.getTimeOfToday(mService, 2, 30, 0);
		while(nextTime <= System.currentTimeMillis()){
			nextTime += ONE_DAY;
		}
		// -1 means no offset has been stored yet.
		long offset = mPreferences.getLong(PREF_KEY_OFFSET, -1);
		if(offset < 0){
			String id = AppInfoUtils.getInfo(mService, AppInfoKey.DEVICE_ID);
			// For example, hash 10,000,000 gives 10,000,000 % 7,200,000 = 2,800,000 ms, so the
			// alarm starts about 46 minutes after 2:30. A negative hash gives a negative
			// remainder, whose magnitude is used instead.
			offset = Math.abs(id.hashCode() % (AlarmManager.INTERVAL_HOUR * 2));
			mPreferences.edit()
					.putLong(PREF_KEY_OFFSET, offset)
					.commit();
		}
		
		return nextTime + offset;
	}

	private void cancelSend(){
		AlarmManager am = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
		am.cancel(mSendOperation);
	}

	private void prepareSend(){
		AlarmManager am = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
		// Two minutes of elapsed realtime from now; ELAPSED_REALTIME does not wake the device.
		long time = SystemClock.elapsedRealtime() + SEND_WAIT_TIME;
		am.set(AlarmManager.ELAPSED_REALTIME, time, mSendOperation);
	}

	private void updateSendPlan(boolean deadline){
		if (!isEnabled()) {
			cancelSend();
			return;
		}
		// When deadline is true, before 6 AM today this returns without scheduling or cancelling
		// anything; the call after log conversion passes false and skips this rule.
		if(deadline){
			long endTime = DailyTimeUtils.getTimeOfToday(mService, 6, 0, 0);// 6 AM
			if(System.currentTimeMillis() < endTime){
				return;
			}
		}
		
		// A disconnected network cancels a pending send rather than leaving it to fire offline.
		if (NetworkUtils.isNetworkConnected(mService)) {
			prepareSend();
		} else {
			cancelSend();
		}
	}

	private void checkSendData() {
		synchronized (mLocker) {
			if (mSending) {
				return;
			}
			mSending = true;
		}

		new SendReportThread(this).start();
	}

	private void checkStoreData() {
		synchronized (mLocker) {
			if (mConverting) {
				return;
			}
			mConverting = true;
		}

		new StoreReportThread(this).start();
	}
	
	final void doCheckSendData(){
		List<File> files = mFactory.getReportFiles();
		// With no reports or with reporting disabled, this returns before the pruning step too.
		if(files == null || files.isEmpty() || !isEnabled()){
			return;
		}
		if(!NetworkUtils.isNetworkConnected(mService)){
			return;
		}
		Exception exception = null;
		File[] its = files.toArray(new File[files.size()]);
		File saveRoot = new File(mReportLogRoot, "log");
		if(!saveRoot.exists()){
			saveRoot.mkdirs();
		}
		// When sending is limited to Wi-Fi and another network is in use, uploads are skipped but
		// old copies are still pruned below.
		if(!mSendReportLogOnlyOnWifi || NetworkUtils.isWifiConnected(mService)){
			for(File it : its){
				try{
					// Each file is tried on its own; a failure is recorded and the loop goes on,
					// leaving that file in place for a later run.
					UploadUtils.upload(SEND_URL, it, SEND_USERAGENT, true);
					if(mReportLogExistDuration > 0){
						if(saveRoot.exists() && saveRoot.isDirectory()){
							FileUtils.copy(it, new File(saveRoot, it.getName()));
						}
					}
					// Reached only after the upload and the optional copy succeed, so a failed
					// upload is never lost.
					it.delete();
				} catch(Exception e){
					exception = e;
				}
			}
		}
		if(mReportLogExistDuration > 0){
			if(saveRoot.exists() && saveRoot.isDirectory()){
				File[] expired = saveRoot.listFiles(mFileFilter);
				for(File it : expired){
					FileUtils.delete(it);
				}
			}
		}
		
		if(exception != null){
			// Rethrown only after every file and the pruning step are done; with several failures
			// only the last one surfaces.
			throw rethrow(exception);
		}
	}

	final void doCheckStoreData(){
		List<File> files = mFactory.getLogFiles();
		if(files == null || files.isEmpty() || !isEnabled()){
			return;
		}
		for(File it : files){
			try{
				String data = mFactory.readLog(it);
				if(!TextUtils.isEmpty(data)){
					// A log is deleted only when its report was written; an empty log is left
					// where it is.
					boolean success = mFactory.writeReport(it, data);
					if(success){
						FileUtils.delete(it);
					}
				}
			} catch(Throwable e){
				// A failure on one log is logged and the rest are still converted.
				Logger.d(LOG_TAG, "Failed cover log file: " + it, e);
			}
		}
		// Plans a send with no 6 AM rule, so fresh reports go out two minutes later whenever the
		// network is connected.
		updateSendPlan(false);
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T erases at runtime, so the original exception object is thrown as
		// is; it never returns normally, and the RuntimeException return type lets callers write
		// it as a throw statement.
		throw (T) thrown;
	}
}
