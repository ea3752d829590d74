/*
 * Counts how many times the SDK has been loaded in the "xlps_count" preferences, storing the count
 * under the version string "3.7", and uses that count to tell a first launch from later ones. The
 * stored count is latched once per process into a volatile static, so every later query in that
 * process sees the value from before this launch's increment. On a first launch,
 * checkAndReportInstallLaunchCase reads the same preferences to choose between new install and
 * upgrade, then records "3.7" as the installed version. updateLoadingCounts latches before it
 * writes, so calling it before or after the queries yields the same latched value.
 */
package com.cyvolio.shortvideolib.launch;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class XlpsLaunchCounter {
	static final String TAG = XlpsLaunchCounter.class.getSimpleName();

	/**
	 * Marks ints meant to hold one of the CASE_ constants; with SOURCE retention and no declared
	 * value set, it enforces nothing.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface InstallLaunchCase {
	}

	public static final int CASE_NORMAL = 0;
	public static final int CASE_NEW_INSTALL = 1;
	public static final int CASE_UPGRADE = 2;
	/**
	 * -1 means not yet latched; once set, it keeps the count read at first use for the rest of the
	 * process.
	 */
	private static volatile int sCurrentLaunchLoadingCount = -1;
	/**
	 * Gives CASE_NORMAL unless the latched count is 0. Otherwise a recorded install version other
	 * than "3.7" means upgrade; with no record, the highest stored key shaped like a two-part
	 * version other than "3.7" means upgrade; anything else means new install.
	 */
	@InstallLaunchCase
	public static int checkAndReportInstallLaunchCase() {
		// 如果不是第一次使用SDK，则直接返回CASE_NORMAL

		@InstallLaunchCase
		int launchCase = CASE_NORMAL;
		// Stays empty unless an upgrade is found, and is only used in the log line.
		String fromVersion = "";
		if (isFirstLaunch()) {
			// 是第一次使用SDK，判断一下是否是新安装或者从旧版本升级上来的
			launchCase = CASE_NEW_INSTALL;

			SharedPreferences pref = getContext().getSharedPreferences(XlpsCountsPreference.XLPS_PREFERENCE_LOADING_COUNT,
					Context.MODE_PRIVATE);
			if (pref.contains(XlpsCountsPreference.XLPS_KEY_CURRENT_INSTALL_VERSION)) {
				// 现在的SDK比较注意，记录了当前安装版本的版本号，直接判断和当前使用的版本号是否一致
				fromVersion = pref.getString(XlpsCountsPreference.XLPS_KEY_CURRENT_INSTALL_VERSION, "");
				// Example: a stored "3.6" gives CASE_UPGRADE from 3.6; a stored "3.7" means the
				// count was reset while the version matched, so it counts as a new install.
				boolean isUpgrade = !"3.7".equals(fromVersion);
				if (isUpgrade) {
					launchCase = CASE_UPGRADE;
					// Keeps the previous version under the last-install key before the
					// current-install key is overwritten below.
					pref.edit().putString(XlpsCountsPreference.XLPS_KEY_LAST_INSTALL_VERSION, fromVersion).apply();
				} else {
					launchCase = CASE_NEW_INSTALL;
					fromVersion = "";
				}
			} else {
				// 没有记录当前安装版本号时，从以版本号为key保存的加载次数中查找旧版本
				Map<String, ?> allPrefs = pref.getAll();
				// An empty file means no earlier count was kept, which falls to the new-install
				// branch.
				if (allPrefs != null && !allPrefs.isEmpty()) {
					Set<String> keys = allPrefs.keySet();

					if (!keys.isEmpty()) {
						ArrayList<String> keyStrings = new ArrayList<String>(3);
						// matches() must cover the whole key, so "3.6" qualifies while "3.6.1" and
						// the named install-version keys do not.
						Pattern pattern = Pattern.compile("\\d+\\.\\d+", 0);
						for (String key : keys) {
							AppLogger.debug(TAG, "checkAndReportInstallLaunchCase key=" + key);
							// 查找所有符合版本号格式的key（因为SharedPreferences里也可能保存其他类型的值），并且过滤掉当前version
							if (pattern.matcher(key).matches() && !"3.7".equals(key)) {
								keyStrings.add(key);
							}
						}

						// Example: keys "3.5", "3.6" and "3.7" leave "3.5" and "3.6"; sorted
						// ascending, the last one, "3.6", becomes fromVersion.
						if (!keyStrings.isEmpty()) {
							sortVersionNames(keyStrings);
							fromVersion = keyStrings.get(keyStrings.size() - 1);
							launchCase = CASE_UPGRADE;
							pref.edit().putString(XlpsCountsPreference.XLPS_KEY_LAST_INSTALL_VERSION, fromVersion).apply();
						} else {
							// 记录的都是当前versionName
							launchCase = CASE_NEW_INSTALL;
						}

					}
				} else {
					// 安装这个版本之前没有记录过SDK的LoadingCounts，可能是未安装SDK，也可能是版本比较老
					launchCase = CASE_NEW_INSTALL;
				}
			}
			// 记录一下“当前安装的SDK版本”
			SharedPreferences.Editor editor = pref.edit();
			// Written on every first-launch check, so any later check takes the recorded-version
			// branch above.
			editor.putString(XlpsCountsPreference.XLPS_KEY_CURRENT_INSTALL_VERSION, "3.7");
			editor.apply();
			AppLogger.info(TAG,
					"InstallLaunchCase = " + launchCase + " from:" + fromVersion + " to:" + "3.7");
		}
		return launchCase;
	}

	private static Context getContext() {
		return XunleiShortVideoSdkImpl.getApplicationContext();
	}

	// 修改规则：
	// 1、第一次使用的时候，count为0
	// 2、每次加载后，更新count
	// 3、如果遇到异常，尽量把count置成初始值，保证大于0即可
	public static int getCurrentLaunchLoadingCount() {
		// Lazy latch on first query; getLoadingCounts already latches, making this outer set a
		// no-op.
		if (sCurrentLaunchLoadingCount < 0) {
			setCurrentLaunchLoadingCount(getLoadingCounts());
		}
		AppLogger.debug(TAG, "getCurrentLaunchLoadingCount sCurrentLaunchLoadingCount=" + sCurrentLaunchLoadingCount);
		return sCurrentLaunchLoadingCount;
	}

	public static int getLoadingCounts() {
		int count = 0;

		SharedPreferences pref = getContext().getSharedPreferences("xlps_count", Context.MODE_PRIVATE);
		if (pref != null) {
			// The count is keyed by the version string, so a new version starts again at 0.
			count = pref.getInt("3.7", 0);

			// sCurrentLaunchLoadingCount是这次打开Activity的次数和更新count的时机决定的
			if (sCurrentLaunchLoadingCount < 0) {
				setCurrentLaunchLoadingCount(count);
			}
		}
		AppLogger.debug(TAG, "getLoadingCounts count=" + count);

		return count;
	}

	public static boolean isFirstLaunch() {
		return getCurrentLaunchLoadingCount() == 0;
	}

	/**
	 * Synchronized with a guard so the first caller wins and later sets are ignored; a negative
	 * count is stored as 0.
	 */
	private static synchronized void setCurrentLaunchLoadingCount(int count) {
		// 这里要修改为check一下，初始化过以后不可以再set
		if (sCurrentLaunchLoadingCount < 0) {
			sCurrentLaunchLoadingCount = count < 0 ? 0 : count;
		}
	}

	/**
	 * 按照大版本号排序<br/>
	 * 例如：<br/>
	 * "1.1", "2.0", "1.5", "1.3.2", "1.3", "1.3.1"<br/>
	 * 按大小排序结果为：<br/>
	 * "1.1", "1.3", "1.3.1", "1.3.2", "1.5", "2.0"
	 */
	private static void sortVersionNames(ArrayList<String> list) {
		// Compares dot-separated parts numerically from the left until one differs; equal common
		// parts put the shorter name first.
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				int result = 0;
				String[] lParts = lhs.split("\\.");
				String[] rParts = rhs.split("\\.");
				int count = Math.min(lParts.length, rParts.length);
				for (int i = 0; i < count; i++) {
					try {
						int lInt = Integer.parseInt(lParts[i]);
						int rInt = Integer.parseInt(rParts[i]);
						if (lInt == rInt) {
							continue;
						}
						// Only the sign matters: "1.5" vs "2.0" gives 1 - 2 = -1, so "1.5" sorts
						// first.
						result = lInt - rInt;
					} catch (Exception e) {
						// A non-numeric part makes the whole pair fall back to plain string order.
						result = lhs.compareTo(rhs);
					}
					break;
				}
				if (result == 0) {
					// Example: "1.3" vs "1.3.1" share equal parts, so 2 - 3 = -1 puts "1.3" first.
					result = lParts.length - rParts.length;
				}

				return result;
			}
		});
	}

	/**
	 * 每次启动时调用，记录使用的次数；Synchronize the count of launching
	 * times. Should be invoked every launch. Increment count on all launch.
	 */
	public static int updateLoadingCounts() {
		int count = 0;

		SharedPreferences pref = getContext().getSharedPreferences("xlps_count", Context.MODE_PRIVATE);
		if (pref != null) {
			count = pref.getInt("3.7", 0);

			// At Integer.MAX_VALUE the count is left unchanged rather than overflowing; a negative
			// value is reset to 1.
			if (count >= 0 && count < Integer.MAX_VALUE) {
				count = count + 1;
			} else if (count < 0) {
				// 数据出错，应该不会出现这个分支，避免count<0不停的用count++
				count = 1;
			}

			// sCurrentLaunchLoadingCount是这次打开Activity的次数和更新count的时机决定的
			if (sCurrentLaunchLoadingCount < 0) {
				// Latching happens before the write below, so it keeps the pre-increment count:
				// stored 0 latches 0 and stores 1, and isFirstLaunch stays true for this whole
				// process.
				setCurrentLaunchLoadingCount(getLoadingCounts());
			}

			AppLogger.debug(TAG, "updateLoadingCounts count=" + count);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("3.7", count);
			editor.apply();
		}

		// Returns the newly stored count, not the latched one.
		return count;
	}
}
