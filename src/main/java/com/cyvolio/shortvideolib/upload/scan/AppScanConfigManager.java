/*
 * Singleton that reads app records and their scan-directory configs from two data stores once and
 * then answers path, monitor and notification lookups from in-memory maps. loadScanConfig runs
 * cacheAppInfo before cacheAppScanConfig, because the second attaches each config to the AppConfig
 * that the first creates per app id. Enabled configs get an absolute path under external storage.
 * Those with a sub-directory name are expanded into one copy per matching directory found on disk.
 * Non-root paths go into an exact lowercase-path map; root-type configs go into a list matched by
 * longest prefix, and getConfigForPath tries them in that order. Every public instance method is
 * synchronized on the singleton, and clear resets the loaded flag so the next load reads the
 * stores again.
 */
package com.cyvolio.shortvideolib.upload.scan;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.provider.AppInfoDataUtils;
import com.cyvolio.shortvideolib.provider.AppScanConfigDataUtils;
import com.cyvolio.shortvideolib.provider.dao.scan.AppInfo;
import com.cyvolio.shortvideolib.provider.dao.scan.AppScanConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class AppScanConfigManager {
	/**
	 * Dir type value that sends a config to mRootPathList, where it is matched by path prefix
	 * rather than by exact path.
	 */
	private static final int DIR_TYPE_ROOT = 2;

	private static final String TAG = "AppScanConfig";
	private static volatile AppScanConfigManager sInstance;

	private AppInfoDataUtils mAppInfoDataUtils;

	private AppScanConfigDataUtils mAppScanConfigDataUtils;

	/**
	 * Lowercased absolute path to decoded non-root config; the first config seen for a path wins
	 * and later duplicates are dropped.
	 */
	private HashMap<String, AppScanConfig> mAppScanConfigMap = new HashMap<String, AppScanConfig>();

	private long mConfigVer = -1;

	private HashMap<Long, AppInfo> mAppInfoMap = new HashMap<Long, AppInfo>();

	/**
	 * One AppConfig per app id, created together with its mAppInfoMap entry; scan configs whose
	 * app id has no AppInfo are not attached to any AppConfig.
	 */
	private HashMap<Long, AppConfig> mAppConfigMap = new HashMap<Long, AppConfig>();

	private ArrayList<AppScanConfig> mRootPathList = new ArrayList<AppScanConfig>();

	/**
	 * Every non-null stored config keyed by dir id, whatever its state; a later config with the
	 * same dir id replaces the earlier one.
	 */
	private HashMap<Long, AppScanConfig> mAppScanConfigMapRaw = new HashMap<Long, AppScanConfig>();

	/**
	 * Makes loadScanConfig read the stores only once until clear sets it back to false.
	 */
	private AtomicBoolean mHasLoad = new AtomicBoolean(false);

	private AtomicBoolean mServerLoad;

	private AppScanConfigManager(Context context) {
		mServerLoad = new AtomicBoolean(false);
		mAppInfoDataUtils = new AppInfoDataUtils(AppInfo.class);
		mAppScanConfigDataUtils = new AppScanConfigDataUtils(AppScanConfig.class);
	}

	/**
	 * Null lists, null entries and entries without an app id are skipped; for a repeated app id
	 * the first record and its AppConfig are kept.
	 */
	private void cacheAppInfo(List<AppInfo> appInfoList) {
		if (appInfoList != null) {
			for (AppInfo appInfo : appInfoList) {
				if (appInfo != null) {
					if (appInfo.getAppId() != null) {
						if (!mAppInfoMap.containsKey(appInfo.getAppId())) {
							mAppInfoMap.put(appInfo.getAppId(), appInfo);
							mAppConfigMap.put(appInfo.getAppId(), new AppConfig(appInfo));
						}
					}
				}
			}
		}
	}

	/**
	 * Only non-null configs with a non-empty dir name and state "enable" are decoded into paths,
	 * but every non-null config, whatever its state, is still recorded as raw below.
	 */
	private void cacheAppScanConfig(List<AppScanConfig> appScanConfigList) {
		if (appScanConfigList != null) {
			for (AppScanConfig appScanConfig : appScanConfigList) {
				if (appScanConfig != null && !TextUtils.isEmpty(appScanConfig.getDirName())
						&& "enable".equals(appScanConfig.getState())) {
					AppConfig config = mAppConfigMap.get(appScanConfig.getAppId());
					// Without a sub-directory name the dir name is appended straight to the
					// storage root, so it is expected to start with a separator, e.g. "/sdcard" +
					// "/DCIM/Camera".
					if (TextUtils.isEmpty(appScanConfig.getSubDirName())) {
						appScanConfig
								.setAppDirPath(Environment.getExternalStorageDirectory() + appScanConfig.getDirName());
						String key = appScanConfig.getAppDirPath().toLowerCase();
						// Root-type configs are always added to the root list, even with a
						// repeated path; non-root ones are mapped only if their lowercase path is
						// new, yet both are attached to the app's decoded list.
						if (appScanConfig.getDirType() != null && appScanConfig.getDirType() == DIR_TYPE_ROOT) {
							mRootPathList.add(appScanConfig);
						} else if (!mAppScanConfigMap.containsKey(key)) {
							mAppScanConfigMap.put(key, appScanConfig);
						}
						if (config != null) {
							config.addDecodedScanConfigs(appScanConfig);
						}
					} else {
						// Expanded copies are handled like direct configs, except that a non-root
						// copy with an already mapped path is also kept out of the app's decoded
						// list; a null result means the sub-dir flag was empty and nothing is
						// added.
						List<AppScanConfig> configList = getAppScanConfigList(appScanConfig);
						if (configList != null) {
							for (AppScanConfig dirConfig : configList) {
								String key = dirConfig.getAppDirPath().toLowerCase();
								if (appScanConfig.getDirType() != null && appScanConfig.getDirType() == DIR_TYPE_ROOT) {
									mRootPathList.add(dirConfig);
									if (config != null) {
										config.addDecodedScanConfigs(dirConfig);
									}
								} else if (!mAppScanConfigMap.containsKey(key)) {
									mAppScanConfigMap.put(key, dirConfig);
									if (config != null) {
										config.addDecodedScanConfigs(dirConfig);
									}
								}
							}
						}
					}
				}

				// Raw recording runs for disabled or nameless configs too, so AppConfig can still
				// read and toggle their notification flags.
				if (appScanConfig != null) {
					mAppScanConfigMapRaw.put(appScanConfig.getDirId(), appScanConfig);
					AppConfig config = mAppConfigMap.get(appScanConfig.getAppId());
					if (config != null) {
						config.addRawScanConfigs(appScanConfig);
					}
				}
			}
		}
	}

	/**
	 * Null parts become empty strings before formatting, so a missing part leaves a gap in the
	 * resource text rather than the word null.
	 */
	public static String formatConfigName(String appName, String dirName, String dirDetailName) {
		if (appName == null) {
			appName = "";
		}

		if (dirName == null) {
			dirName = "";
		}

		if (dirDetailName == null) {
			dirDetailName = "";
		}

		Context context = XunleiShortVideoSdkImpl.getApplicationContext();
		return context.getString(R.string.xlps_notification_name_combine, appName, dirName, dirDetailName);
	}

	/**
	 * Returns null when the sub-dir flag is empty. Otherwise each directory found by getPathList
	 * becomes a copy of the source config with that directory as its path, and null notification
	 * or user-modified flags in the copy become false.
	 */
	private List<AppScanConfig> getAppScanConfigList(AppScanConfig appScanConfig) {
		List<AppScanConfig> result = null;
		if (!TextUtils.isEmpty(appScanConfig.getSubDirFlag())) {
			String str = appScanConfig.getSubDirFlag();
			result = new ArrayList<AppScanConfig>();
			String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
			// Cuts a trailing slash off the storage root so joining it with the dir name gives a
			// single separator.
			if (externalStorage.endsWith("/")) {
				externalStorage = externalStorage.substring(0, externalStorage.length() - 1);
			}
			List<String> list = getPathList(str, externalStorage + appScanConfig.getDirName(),
					appScanConfig.getSubDirName());
			for (String item : list) {
				AppScanConfig config = new AppScanConfig();
				config.setAppId(appScanConfig.getAppId());
				config.setDirId(appScanConfig.getDirId());
				config.setDirName(appScanConfig.getDirName());
				config.setAppDirPath(item);
				config.setDirType(appScanConfig.getDirType());
				config.setSubDirName(appScanConfig.getSubDirName());
				config.setSubDirFlag(appScanConfig.getSubDirFlag());
				config.setDirectName(appScanConfig.getDirectName());
				config.setState(appScanConfig.getState());
				config.setAppDirTag(appScanConfig.getAppDirTag());
				config.setNotification(appScanConfig.getNotification() != null ? appScanConfig.getNotification()
						.booleanValue() : false);
				config.setUserModified(appScanConfig.getUserModified() != null ? appScanConfig.getUserModified()
						.booleanValue() : false);
				result.add(config);
			}
		}
		return result;
	}

	/**
	 * Both the path and each root get a trailing slash before comparing, so "/a/bc" does not match
	 * root "/a/b"; returns null when no root is a prefix.
	 */
	private AppScanConfig getConfigByRootPath(String path) {
		AppScanConfig config = null;
		String lpath = path.toLowerCase();
		if (!lpath.endsWith("/")) {
			lpath += "/";
		}

		// the longest matching root directory wins
		for (AppScanConfig rootConfig : mRootPathList) {
			String rootDir = rootConfig.getAppDirPath();
			if (!TextUtils.isEmpty(rootDir) && !rootDir.endsWith("/")) {
				rootDir += "/";
			}
			if (!TextUtils.isEmpty(rootDir) && lpath.startsWith(rootDir.toLowerCase())
					&& (config == null || rootDir.length() > config.getAppDirPath().length())) {
				config = rootConfig;
			}
		}
		return config;
	}

	/**
	 * Double-checked locking on the volatile field creates the instance once; later calls return
	 * it whatever context they pass.
	 */
	public static AppScanConfigManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (AppScanConfigManager.class) {
				if (sInstance == null) {
					sInstance = new AppScanConfigManager(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * str counts only by its trimmed length, which sets the depth: with "11", every directory
	 * exactly two levels below rootPath is a candidate. Length zero returns just rootPath,
	 * unfiltered. Otherwise a candidate is kept when rootPath + pattern, compiled as a regex, is
	 * found in it; e.g. root "/s/App" with pattern "/.+/Media" keeps "/s/App/u1/Media" but not
	 * "/s/App/u1/Docs".
	 */
	public static List<String> getPathList(String str, String rootPath, String pattern) {
		int strLength = 0;
		if (str != null) {
			str = str.trim();
			strLength = str.length();
		}
		List<String> recursionPathList = recursionPathList(rootPath, strLength);
		if (strLength == 0) {
			return recursionPathList;
		}
		List<String> list = new ArrayList<String>();
		if (recursionPathList != null) {
			Pattern compile = Pattern.compile(rootPath + pattern);
			for (String path : recursionPathList) {
				if (compile.matcher(path).find()) {
					list.add(path);
				}
			}
		}
		return list;
	}

	private List<String> getPathslist(String str, String rootPath, List<String> list) {
		if (list == null) {
			return null;
		}
		List<String> pathsall = new ArrayList<String>();
		pathsall.add(rootPath);
		List<String> pathstmp = new ArrayList<String>();
		int index = 0;
		while (index < list.size()) {
			if (str.charAt(index) == '1') {
				for (String path : pathsall) {
					String curPath = path + File.separator;
					pathstmp.addAll(pathMatcher(path, curPath + list.get(index)));
				}
				pathsall.clear();
				pathsall.addAll(pathstmp);
			} else {
				for (String path : pathsall) {
					String curPath = path + list.get(index);
				}
			}
			index++;
		}
		return pathsall;
	}

	/**
	 * Lists the direct subdirectories of path whose absolute path contains a match for the regex;
	 * a path that does not exist gives an empty list.
	 */
	private List<String> pathMatcher(String path, String pattern) {
		List<String> array = new ArrayList<String>();
		File file = new File(path);
		Pattern compile = Pattern.compile(pattern);
		if (file.exists()) {
			for (File f : file.listFiles()) {
				if (f.isDirectory() && compile.matcher(f.getAbsolutePath()).find()) {
					array.add(f.getAbsolutePath());
				}
			}
		}
		return array;
	}

	/**
	 * Depth-first walk that returns only directories exactly depth levels down; depth 2 from "/r"
	 * yields "/r/a/x" but not "/r/a". A missing path, a non-directory or a null listing adds
	 * nothing.
	 */
	private static List<String> recursionPathList(String path, int depth) {
		List<String> result = new ArrayList<String>();
		if (depth == 0) {
			result.add(path);
		} else {
			File file = new File(path);
			if (file.exists() && file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File f : files) {
						if (f.exists() && f.isDirectory()) {
							List<String> list = recursionPathList(f.getAbsolutePath(), depth - 1);
							if (list != null) {
								result.addAll(list);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * mAppScanConfigMapRaw is not emptied here, so a reload overwrites its entries by dir id.
	 */
	public synchronized void clear() {
		mAppInfoMap.clear();
		mAppScanConfigMap.clear();
		mRootPathList.clear();
		mAppConfigMap.clear();
		mHasLoad.set(false);
	}

	public synchronized void forceloadAllConfig() {
		// Clearing first resets the loaded flag; without it loadScanConfig would return at once.
		clear();
		loadScanConfig();
	}

	public synchronized AppInfo getAppInfoByAppId(long appId) {
		return mAppInfoMap.get(appId);
	}

	public synchronized List<String> getAppRootPathList() {
		List<String> result = new ArrayList<String>();
		for (AppScanConfig config : mRootPathList) {
			String path = config.getAppDirPath();
			if (!TextUtils.isEmpty(path)) {
				result.add(path);
			}
		}
		return result;
	}

	/**
	 * The exact lookup lowercases the path but adds no trailing slash, so the path must have the
	 * same form as the stored one; otherwise the root list is tried, and null means neither
	 * matched.
	 */
	public synchronized AppScanConfig getConfigForPath(String path) {
		AppScanConfig config = mAppScanConfigMap.get(path.toLowerCase());
		if (config == null) {
			config = getConfigByRootPath(path);
		}
		return config;
	}

	/**
	 * Merges every app's map; if two apps monitor the same path, the app iterated later, in
	 * HashMap order, supplies its dir id.
	 */
	public synchronized HashMap<String, Long> getMonitorDirs() {
		HashMap<String, Long> result = new HashMap<String, Long>();
		for (AppConfig config : mAppConfigMap.values()) {
			HashMap<String, Long> items = config.getMonitorDirs();
			if (!items.isEmpty()) {
				result.putAll(items);
			}
		}
		return result;
	}

	/**
	 * Long.MIN_VALUE marks "not found". A package-name match is preferred and the app name is the
	 * fallback. If neither matches, the lookup finds no AppConfig and the answer is false; the
	 * same happens before any load.
	 */
	public synchronized boolean getMonitorStatusByName(String appName, String packageName) {
		long appId = Long.MIN_VALUE;

		if (!TextUtils.isEmpty(packageName)) {
			for (AppInfo info : mAppInfoMap.values()) {
				if (info.getPackageName() != null && info.getPackageName().equals(packageName)) {
					appId = info.getAppId();
					break;
				}
			}
		}

		if (appId == Long.MIN_VALUE) {
			for (AppInfo info : mAppInfoMap.values()) {
				if (info.getAppName() != null && info.getAppName().equals(appName)) {
					appId = info.getAppId();
					break;
				}
			}
		}

		AppConfig config = mAppConfigMap.get(appId);
		return config == null ? false : config.IsNotifyEnabled();
	}

	/**
	 * Loads the caches if needed, then scans only the non-root path map; several entries can share
	 * a dir id because sub-directory expansion copies it.
	 */
	public synchronized List<AppScanConfig> getScanConfigByDirId(long dirId) {
		loadScanConfig();
		List<AppScanConfig> configs = new ArrayList<AppScanConfig>();
		for (AppScanConfig config : mAppScanConfigMap.values()) {
			if (config.getDirId().longValue() == dirId) {
				configs.add(config);
			}
		}
		return configs;
	}

	/**
	 * Returns the map keys, i.e. lowercased paths, not the configs' original spelling.
	 */
	public synchronized List<String> getScanPathList() {
		List<String> result = new ArrayList<String>();
		Set<String> keys = mAppScanConfigMap.keySet();
		for (String key : keys) {
			if (!TextUtils.isEmpty(key)) {
				result.add(key);
			}
		}
		return result;
	}

	public synchronized long getVersion() {
		return -1;
	}

	public synchronized void insertAppInfo(List<AppInfo> appInfoList) {
		mAppInfoDataUtils.insert(appInfoList);
	}

	/**
	 * Writes to the store only; the in-memory maps keep their old contents until a reload.
	 */
	public synchronized void insertAppScanConfig(List<AppScanConfig> items) {
		mAppScanConfigDataUtils.insert(items);
	}

	public synchronized List<AppInfo> loadAllAppInfo() {
		return mAppInfoDataUtils.loadAll();
	}

	public synchronized List<AppScanConfig> loadAllAppScanInfo() {
		return mAppScanConfigDataUtils.loadAll();
	}

	public synchronized void loadScanConfig() {
		if (!mHasLoad.get()) {
			// Both stores are read before caching so that every AppConfig exists by the time the
			// scan configs are attached to them.
			List<AppInfo> appInfoList = loadAllAppInfo();
			List<AppScanConfig> configList = loadAllAppScanInfo();
			cacheAppInfo(appInfoList);
			cacheAppScanConfig(configList);
			mConfigVer = getVersion();
			mHasLoad.set(true);
		}
	}

	/**
	 * Uses the same package-then-name lookup as getMonitorStatusByName, then lets the matching
	 * AppConfig change and persist the flag for its notify dir ids; nothing happens if no app
	 * matches.
	 */
	public synchronized void setMonitorStatus(String appName, String packageName, boolean enable) {
		long appId = Long.MIN_VALUE;

		if (!TextUtils.isEmpty(packageName)) {
			for (AppInfo info : mAppInfoMap.values()) {
				if (info.getPackageName() != null && info.getPackageName().equals(packageName)) {
					appId = info.getAppId();
					break;
				}
			}
		}

		if (appId == Long.MIN_VALUE) {
			for (AppInfo info : mAppInfoMap.values()) {
				if (info.getAppName() != null && info.getAppName().equals(appName)) {
					appId = info.getAppId();
					break;
				}
			}
		}

		if (appId != Long.MIN_VALUE) {
			AppConfig config = mAppConfigMap.get(appId);
			config.setNotifyEnabled(enable);
		}
	}

}
