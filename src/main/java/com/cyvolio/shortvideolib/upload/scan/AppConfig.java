/*
 * Keeps, for one app, the scan-directory configs as loaded from storage ("raw") and as expanded
 * into absolute directory paths ("decoded"), plus the set of directory ids that notification
 * changes apply to. Adding a raw config also puts its dir id into that set, and setNotifyDirs can
 * replace the set. IsNotifyEnabled reads the notification flag from raw configs. setNotifyEnabled
 * writes the flag into both lists and persists the changed raw configs through the
 * AppScanConfigManager singleton. getMonitorDirs builds a path-to-dir-id map from the decoded
 * configs that have notification on.
 */
package com.cyvolio.shortvideolib.upload.scan;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.provider.dao.scan.AppInfo;
import com.cyvolio.shortvideolib.provider.dao.scan.AppScanConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AppConfig {
	/**
	 * Dir ids the notify methods read and toggle; filled one by one by addRawScanConfigs or
	 * replaced wholesale by setNotifyDirs.
	 */
	private HashSet<Long> mNotifyDirs;
	private AppScanConfigManager mAppMan;
	private List<AppScanConfig> mRawConfigs;
	private List<AppScanConfig> mDecodedConfigs;

	private AppInfo mAppInfo;

	public AppConfig(AppInfo info) {
		mAppInfo = info;
		mRawConfigs = new ArrayList<AppScanConfig>();
		mDecodedConfigs = new ArrayList<AppScanConfig>();
		mAppMan = AppScanConfigManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext());
		mNotifyDirs = new HashSet<Long>();
	}

	/**
	 * Returns the flag of the first raw config, in insertion order, whose dir id is in the set and
	 * whose flag is not null; e.g. flags null then true give true; no such config gives false.
	 */
	public boolean IsNotifyEnabled() {
		for (AppScanConfig config : mRawConfigs) {
			if (config.getNotification() == null) {
				continue;
			}
			if (mNotifyDirs.contains(config.getDirId())) {
				return config.getNotification();
			}
		}
		return false;
	}

	public void addDecodedScanConfigs(AppScanConfig config) {
		mDecodedConfigs.add(config);
	}

	public void addRawScanConfigs(AppScanConfig config) {
		mRawConfigs.add(config);
		mNotifyDirs.add(config.getDirId());
	}

	/**
	 * Configs with a null or false flag are skipped; a trailing slash is added so "x/Camera" and
	 * "x/Camera/" share one key, and a later config with the same path replaces the earlier dir
	 * id.
	 */
	public HashMap<String, Long> getMonitorDirs() {
		HashMap<String, Long> result = new HashMap<String, Long>();
		for (AppScanConfig config : mDecodedConfigs) {
			if (config.getNotification() == null) {
				continue;
			}
			if (config.getNotification()) {
				String path = config.getAppDirPath();
				if (!path.endsWith("/")) {
					path = path + "/";
				}
				result.put(path, config.getDirId());
			}
		}
		return result;
	}

	public void removeDecodedScanConfigs(AppScanConfig config) {
		mDecodedConfigs.remove(config);
	}

	public void removeRawScanConfigs(AppScanConfig config) {
		mRawConfigs.remove(config);
		mNotifyDirs.remove(config.getDirId());
	}

	/**
	 * A null or empty array leaves the current set as it is instead of clearing it.
	 */
	public void setNotifyDirs(Long[] dirIds) {
		if (dirIds == null || dirIds.length == 0) {
			return;
		}
		mNotifyDirs.clear();
		Collections.addAll(mNotifyDirs, dirIds);
	}

	/**
	 * Both lists get the new flag so raw and decoded views agree, but only raw configs are written
	 * to storage, and the store call is skipped when no dir id matched.
	 */
	public void setNotifyEnabled(boolean enable) {
		List<AppScanConfig> storeConfigs = new ArrayList<AppScanConfig>();

		for (AppScanConfig config : mRawConfigs) {
			if (mNotifyDirs.contains(config.getDirId())) {
				config.setNotification(enable);
				config.setUserModified(true);
				storeConfigs.add(config);
			}
		}

		for (AppScanConfig config : mDecodedConfigs) {
			if (mNotifyDirs.contains(config.getDirId())) {
				config.setNotification(enable);
				config.setUserModified(true);
			}
		}
		if (!storeConfigs.isEmpty()) {
			mAppMan.insertAppScanConfig(storeConfigs);
		}
	}
}
