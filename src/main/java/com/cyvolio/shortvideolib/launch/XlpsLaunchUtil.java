/*
 * Thin entry points over XlpsLaunchCounter and the recorder state helper, used for first-use
 * checks and for counting launches.
 */
package com.cyvolio.shortvideolib.launch;

import com.common.XunleiRecorderStateHelper;

public class XlpsLaunchUtil {

	/**
	 * 当前是否是第一次使用拍摄SDK
	 */
	public static boolean isFirstUseSDK() {
		// True only for CASE_NEW_INSTALL; an upgrade and any later launch both give false.
		return XlpsLaunchCounter.CASE_NEW_INSTALL == XlpsLaunchCounter.checkAndReportInstallLaunchCase();
	}

	// 由录制状态判断是否为本次第一次进入录制
	public static boolean isTempFirstUseSDK() {
		return XunleiRecorderStateHelper.getInstance().isFirstInRecord();
	}

	/**
	 * 更新加载次数
	 */
	public static void updateLoadingCounts() {
		XlpsLaunchCounter.updateLoadingCounts();
	}
}
