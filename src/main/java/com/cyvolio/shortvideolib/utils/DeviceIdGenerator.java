package com.cyvolio.shortvideolib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XlpsDeviceIdCallback;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/**
 * The device id sent with every SDK request: the host app's id when it registered an
 * XlpsDeviceIdCallback, else the one given in the SDK's init params, else an id of the SDK's
 * own (MD5 of the Android id, or of a random UUID when there is none), made once and kept.
 */
public class DeviceIdGenerator {

    private static final String PREFS = "xlps_device_id";
    private static final String KEY_ID = "device_id";

    public static String getDeviceId(Context context) {
        XlpsDeviceIdCallback callback = XunleiShortVideoSdkImpl.getInstance().getDeviceIdCallback();
        if (callback != null) {
            String id = callback.getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        String configured = SdkConfig.getDeviceId();
        if (!TextUtils.isEmpty(configured)) {
            return configured;
        }
        return getOwnId(context);
    }

    private static synchronized String getOwnId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (TextUtils.isEmpty(id)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            id = md5(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return text;
        }
    }
}
