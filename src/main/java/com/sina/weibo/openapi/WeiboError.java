/*
 * Turns a Weibo SDK exception into a user-facing message. getErrorCode parses the exception
 * message as JSON and reads its error_code, then getReason looks that code up in a table of string
 * resources. Any parse failure yields code 0, which has no entry in the table, so the caller's
 * default text is used.
 */
package com.sina.weibo.openapi;

import android.content.Context;
import android.util.SparseIntArray;

import cn.sybedor.android.R;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.JsonParser;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

public class WeiboError {
	private static final String LOG_TAG = "WeiboError";
	
	private static final String ERROR_CODE = "error_code";

	/**
	 * Codes are a base plus an offset, e.g. CAN_NOT_FOLLOW_YOURSELF = 20500 + 4 = 20504 and
	 * REPEATED_WEIBO_TEXT = 20100 + 11 = 20111.
	 */
	private static final int FOLLOW_ERROR = 20500;
	private static final int CAN_NOT_FOLLOW_YOURSELF = FOLLOW_ERROR + 4;
	private static final int FOLLOWED_UPDATES_OUT_LIMIT = FOLLOW_ERROR + 5;
	private static final int ALREADY_FOLLOWED = FOLLOW_ERROR + 6;
	private static final int PRIVATE_FRIEND_OUT_LIMIT = FOLLOW_ERROR + 9;
	private static final int NOT_PRIVATE_FRIEND = FOLLOW_ERROR + 10;
	private static final int ALREADY_FOLLOWED_PRIVATELY = FOLLOW_ERROR + 11;
	private static final int DELETE_FROM_BLACKLIST = FOLLOW_ERROR + 12;
	private static final int FRIENDS_OUT_LIMIT = FOLLOW_ERROR + 13;

	private static final int SEND_WEIBO_ERROR = 20100;
	private static final int INLLEGAL_WEIBO = SEND_WEIBO_ERROR + 4;
	private static final int WEIBO_ID_NULL = SEND_WEIBO_ERROR + 9;
	private static final int REPEATED_WEIBO_TEXT = SEND_WEIBO_ERROR + 11;
	
	/**
	 * SparseIntArray.get returns 0 for a missing key, which getReason treats as "no message
	 * known".
	 */
	private static final SparseIntArray ERROR_MAP = new SparseIntArray();
	static {
		ERROR_MAP.put(CAN_NOT_FOLLOW_YOURSELF, R.string.error_can_not_follow_yourself);
		ERROR_MAP.put(FOLLOWED_UPDATES_OUT_LIMIT, R.string.error_followed_updates_out_limit);
		ERROR_MAP.put(ALREADY_FOLLOWED, R.string.error_already_followed);
		ERROR_MAP.put(PRIVATE_FRIEND_OUT_LIMIT, R.string.error_private_friend_out_limit);
		ERROR_MAP.put(NOT_PRIVATE_FRIEND, R.string.error_not_private_friend);
		ERROR_MAP.put(ALREADY_FOLLOWED_PRIVATELY, R.string.error_already_followed_privately);
		ERROR_MAP.put(DELETE_FROM_BLACKLIST, R.string.error_delete_from_blacklist);
		ERROR_MAP.put(FRIENDS_OUT_LIMIT, R.string.error_friends_out_limit);

		ERROR_MAP.put(INLLEGAL_WEIBO, R.string.error_inllegal_weibo);
		ERROR_MAP.put(WEIBO_ID_NULL, R.string.error_weibo_id_null);
		ERROR_MAP.put(REPEATED_WEIBO_TEXT, R.string.error_repeated_weibo_text);
	}
	
	public static int getErrorCode(WeiboException e) {
		String msg = e.getMessage();
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		try {
			// Any exception here, including a message that is not JSON, falls into the catch block
			// and ends in a return of 0.
			Map<String, Object> errMap = (Map<String, Object>) JsonParser.parse(is);
			if (errMap == null || errMap.isEmpty()) {
				return 0;
			} else {
				// A missing error_code unboxes null and throws NullPointerException, and a
				// non-Integer value throws ClassCastException; both are caught below and give 0.
				return (Integer) errMap.get(ERROR_CODE);
			}
		} catch (Exception parseError) {
			Logger.d(LOG_TAG, "Failed parser weibo error form: " + msg, parseError);
		} finally {
			// Runs on every path, including the early returns inside the try block.
			IoUtils.safeClose(LOG_TAG, is);
		}
		return 0;
	}
	
	public static String getReason(Context context, WeiboException e, String dft) {
		int code = getErrorCode(e);
		// For example, code 20111 maps to the repeated-text resource, while code 0 or any unlisted
		// code gives resId 0 and returns dft.
		int resId = ERROR_MAP.get(code);
		return resId == 0 ? dft : context.getString(resId);
	}
}
