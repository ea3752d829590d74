/*
 * Builds a device identifier from the 32-character MD5 hex of a hardware-derived id, followed by a
 * two-character flag that tells which source supplied the id. getDeviceId reads the value cached
 * in private SharedPreferences first. Only on a miss does it ask AppUtils for a telephony id and
 * then a fallback id. It persists the result only when one of those two was found.
 */
package com.cyvolio.shortvideo.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdUtils {

    private static final String DEV_ID_SP_FILE = "xl_device_id";
    private static final String DEV_ID_KEY = "device_id_new";

    /**
     * Suffixes appended to the hash: NONE_FLAG when no id was found, AID_FLAG for the fallback id,
     * IMEI_FLAG for the telephony id.
     */
    private static final String NONE_FLAG = "00";
    private static final String AID_FLAG = "01";
    private static final String IMEI_FLAG = "10";

    public static String getDeviceId(Context context) {
        String deviceId = getSharedPrefString(context, DEV_ID_KEY);
        if (TextUtils.isEmpty(deviceId)) {
            String identity = null;
            String flag = NONE_FLAG;
            String tmpId = AppUtils.getTelephonyId(context);
            if (!TextUtils.isEmpty(tmpId)) {
                identity = tmpId;
                flag = IMEI_FLAG;
            } else {
                tmpId = AppUtils.getFallbackId();
                if (!TextUtils.isEmpty(tmpId)) {
                    identity = tmpId;
                    flag = AID_FLAG;
                } else {
                    // With neither id available, a fixed placeholder is hashed, so all such
                    // devices get the same value. That value is not cached, so the next call tries
                    // both lookups again.
                    identity = "0000000000";
                    flag = NONE_FLAG;
                }
            }
            deviceId = md5(identity) + flag;
            // 硬件信息md5一下，后两位补标识
            if (!NONE_FLAG.equals(flag)) {
                saveSharedPrefString(context, DEV_ID_KEY, deviceId);
            }
        }
        return deviceId;
    }


    private static String getSharedPrefString(Context context, String key) {
        return context.getSharedPreferences(DEV_ID_SP_FILE, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Hex-encodes the digest with two lowercase digits per byte, padding single-digit values such
     * as 0x0a to "0a". If MD5 or UTF-8 is unavailable, it returns the input unchanged.
     */
    private static String md5(String str) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));
            byte[] result = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.length; ++i) {
                if (Integer.toHexString(0xFF & result[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & result[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & result[i]));
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }


    private static void saveSharedPrefString(Context context, String key, String value) {
        SharedPreferences sh = context.getSharedPreferences(DEV_ID_SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the caller until the preference file is saved.
        editor.commit();
    }
}
