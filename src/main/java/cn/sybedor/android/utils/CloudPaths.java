package cn.sybedor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

/**
 * The cloud folders of the WeChat backups: "/.klive/weixin/device&tag/name&user&sec/userID". Each
 * part is encoded so it holds no "/", "&" or "_" (the backup tag's file name is parsed back by
 * them). The user name of a user id is remembered from the latest backup path built for it.
 */
public final class CloudPaths {
    private static final String ROOT = "/.klive/weixin";
    private static final String PREF_NAME = "weixin_cloud_paths";

    private CloudPaths() {
    }

    /** A name made safe for one part of the cloud path. */
    public static String encodeName(String name) {
        if (name == null) {
            return "";
        }
        return Uri.encode(name).replace("_", "%5F").replace("&", "%26");
    }

    /** The cloud folder of a WeChat user under his original (not encoded) user name. */
    public static String getUserCloudDir(Context context, String originUserName, long userID) {
        remember(context, userID, originUserName);
        String user = encodeName(originUserName);
        String device = encodeName(Build.MODEL);
        String sec = Long.toHexString(userID & 0xffffffffL);
        return ROOT + "/" + device + "&" + Build.VERSION.SDK_INT + "/" + user + "&" + user + "&"
                + sec + "/" + userID;
    }

    /** The cloud folder of a WeChat user id, under the user name remembered for it. */
    public static String getCloudDir(Context context, long userID) {
        String name = prefs(context).getString(String.valueOf(userID), String.valueOf(userID));
        return getUserCloudDir(context, name, userID);
    }

    /** Remembers the user name of a user id. */
    public static void remember(Context context, long userID, String userName) {
        if (userName != null) {
            prefs(context).edit().putString(String.valueOf(userID), userName).commit();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
