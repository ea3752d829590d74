/*
 * Base settings that an app subclasses to configure the service: most hooks return fixed defaults,
 * while subclasses must supply an empty OAuth session and an action prefix. getStoreRoot resolves
 * the local storage folder once, from getLocalFileRoot or from the device storage folder when that
 * is empty, creates it and caches it; getSaveFile builds paths beneath it.
 */
package cn.sybedor.android.service;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.oauth.OAuthSession;
import cn.sybedor.android.utils.FileUtils;

import java.io.File;

public abstract class Config {
	
	private static final String LOG_TAG = "Config";
	
	protected final Context mContext;

	/**
	 * Set by the first getStoreRoot call; later calls return it without checking the folder again.
	 */
	private File mStoreRoot = null;
	
	public Config(Context context) {
		mContext = context;
	}

	public Notification createNotification(KscService service) {
		return null;
	}

	public int getPreviewCount() {
		return 1;
	}

	public boolean sendReportLogOnlyOnWifi() {
		return false;
	}

	public long reportLogExistDuration() {
		return 0;
	}

	public boolean isBackgroundDataDisabled() {
		return false;
	}

	public abstract OAuthSession generateEmptySession();

	public String[] getRequireServices() {
		return null;
	}

	private static final String ACTION_EMPTY = "EMPTY";
	/**
	 * A null or empty action becomes "EMPTY". For example, with the prefix "cn.sybedor.android" it
	 * gives "cn.sybedor.android.EMPTY".
	 */
	public final String getAction(final String action) {
		String newAction = action;
		if (TextUtils.isEmpty(newAction)) {
			newAction = ACTION_EMPTY;
		}
		return getActionPrefix() + "." + newAction;
	}

	public abstract String getActionPrefix();

	public String getLocalFileRoot() {
		return FileUtils.getStorageDir(mContext, false).toString();
	}

	public final File getStoreRoot() {
		File result;
		if (mStoreRoot != null) {
			result = mStoreRoot;
		} else {
			String path = getLocalFileRoot();
			if (TextUtils.isEmpty(path)) {
				Logger.warn(
						LOG_TAG,
						"Store path from Appliction is empty, reset to default.");
				result =  FileUtils.getStorageDir(mContext, false);
			}else{
				result = new File(path);
			}
			if (!result.exists()) {
				result.mkdirs();
			}
			mStoreRoot = result;
		}
		return result;
	}

	public final File getSaveFile(String root, String path) {
		File result;
		// Both empty gives the store root; an empty root with a path gives null; an empty or "/"
		// path gives the root's folder. Example: root "acc" and path "docs/a.txt" give
		// <store>/acc/docs/a.txt.
		if (TextUtils.isEmpty(root) && TextUtils.isEmpty(path)) {
			result = getStoreRoot();
		}else {
			if (TextUtils.isEmpty(root)) {
				result = null;
			}else {
				result = new File(getStoreRoot(), root);
				if (!TextUtils.isEmpty(path) && !path.equals("/")) {
					result = new File(result, path);
				}
			}
		}
		return result;
	}
}
