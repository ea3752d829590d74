package com.cyvolio.shortvideo.common.account;

import android.text.TextUtils;

/**
 * The rank badge text of a star user: the server's label for a ranked user (code above 0), none
 * otherwise.
 */
public class RankTypeUtils {

    public static String getRankType(int rankCode, String rankLabel) {
        if (rankCode <= 0 || TextUtils.isEmpty(rankLabel)) {
            return null;
        }
        return rankLabel.trim();
    }
}
