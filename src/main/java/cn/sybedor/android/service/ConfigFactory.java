package cn.sybedor.android.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sybedor.android.app.BaseActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.KssFile;
import cn.sybedor.android.provider.NotifyMode;

import java.io.File;

public final class ConfigFactory {
	
	private static volatile Config sInstance = null;

	/** The results of a PreCreateFileOperation. */
	public static final int RESULT_SUCCESSED = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_NOT_FOUND = 2;

	/** The requests a screen gets once the file is prepared: compare sha1s, or look up by sha1. */
	static final int REQUEST_CHECK_SHA1 = 200;
	static final int REQUEST_FIND_LOCAL = 210;

	public static PreCreateFileOperation createPreCreateFileOperation(Activity activity,
			Looper looper, String account, String path, boolean refresh) {
		return new PreCreateFileOperation(activity, looper, account, path, refresh);
	}

	/**
	 * Prepares opening a remote file: reads its entry from the file provider (from the server
	 * first when refresh is set), creates the local folder it is saved to, and then asks the
	 * screen (on the given looper) to compare the local copy's sha1 when one exists, or else to
	 * look for a local file with the remote sha1 (the request carries the entry read).
	 */
	public static class PreCreateFileOperation {
		private final Activity mActivity;
		private final Handler mHandler;
		private final String mAccount;
		private final String mPath;
		private final boolean mRefresh;
		private int mResult = RESULT_FAILED;
		private KssFile mFile;

		PreCreateFileOperation(Activity activity, Looper looper, String account, String path,
				boolean refresh) {
			mActivity = activity;
			mHandler = new Handler(looper);
			mAccount = account;
			mPath = path;
			mRefresh = refresh;
		}

		public void process() {
			ContentResolver resolver = mActivity.getContentResolver();
			Uri uri = FileUris.generateUri(mPath, 0, 0, FileCategory.ALL, 0,
					mRefresh ? NotifyMode.FORCE : NotifyMode.AUTO);
			Cursor c = resolver.query(uri, null, null, null, null);
			try {
				mFile = c != null && c.moveToFirst() ? new KssFile(c) : null;
			} finally {
				if (c != null) {
					c.close();
				}
			}
			if (mFile == null) {
				mResult = RESULT_NOT_FOUND;
				return;
			}
			final File local = getConfig(mActivity).getSaveFile(mAccount, mPath);
			File folder = local == null ? null : local.getParentFile();
			if (folder == null || !(folder.isDirectory() || folder.mkdirs())) {
				Logger.warn("ConfigFactory", "Cannot create the folder of " + local);
				mResult = RESULT_FAILED;
				return;
			}
			mResult = RESULT_SUCCESSED;
			if (mActivity instanceof BaseActivity) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						((BaseActivity) mActivity).callAfterReady(
								local.exists() ? REQUEST_CHECK_SHA1 : REQUEST_FIND_LOCAL, mFile);
					}
				});
			}
		}

		public int getResult() {
			return mResult;
		}
	}
	
	/**
	 * Reads the class name from KSC_MID_CONFIG meta-data and falls back to
	 * cn.sybedor.android.MidConfig. The class needs a public constructor taking a Context. Any
	 * failure uses DefaultConfig instead.
	 */
	private static Config loadConfig(Context context) {
		String className = null;
		Config result = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			className = appInfo.metaData.getString("KSC_MID_CONFIG");
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(className)) {
			Logger.info("ConfigFactory", "Not define KSC_MID_CONFIG meta-data in AndroidManifest.xml");
			className = "cn.sybedor.android.MidConfig";
		}
		try {
			Class<?> clazz = Class.forName(className);
			result = (Config)clazz
					.getConstructor(new Class[]{Context.class})
					.newInstance(new Object[]{context});
		} catch (Throwable e) {
			Logger.warn("ConfigFactory", "Failed load cofig from " + className, e);
			result = new DefaultConfig(context);
		}
		return result;
	}
	
	/**
	 * Double-checked locking on a volatile field. Only the first caller's context is used.
	 */
	public static Config getConfig(Context context) {
		if (sInstance == null) {
			synchronized (ConfigFactory.class) {
				if (sInstance == null) {
					sInstance = loadConfig(context);
				}
			}
		}
		return sInstance;
	}

}
