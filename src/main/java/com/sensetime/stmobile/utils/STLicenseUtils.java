package com.sensetime.stmobile.utils;

import android.content.Context;
import android.util.Log;

import com.sensetime.stmobile.STMobileAuthentication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The beauty/sticker engine needs a licence: the licence file ships in the assets and the engine
 * checks it. The result is kept once it passed.
 */
public class STLicenseUtils {

    private static final String TAG = "STLicenseUtils";
    public static final String LICENSE_NAME = "SenseME.lic";

    private static volatile boolean sChecked;

    private STLicenseUtils() {
    }

    public static boolean checkLicense(Context context) {
        if (sChecked) {
            return true;
        }
        String license = readLicense(context);
        if (license == null) {
            Log.e(TAG, "no licence file " + LICENSE_NAME);
            return false;
        }
        int result = STMobileAuthentication.checkLicense(context, license);
        Log.i(TAG, "licence check result " + result);
        sChecked = result == 0;
        return sChecked;
    }

    static String readLicense(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(LICENSE_NAME);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
