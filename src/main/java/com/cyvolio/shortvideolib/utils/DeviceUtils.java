package com.cyvolio.shortvideolib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Device facts (model, maker, app version) and the gcid, the content id a video file is known
 * by on the upload server.
 */
public class DeviceUtils {

    private static final long GCID_MIN_BLOCK = 256 * 1024;
    private static final long GCID_MAX_BLOCKS = 512;

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    public static boolean isZte() {
        return getManufacturer().contains("zte");
    }

    public static boolean isViVO() {
        return getManufacturer().contains("vivo");
    }

    /**
     * versionName of this app, or "" when the package manager doesn't know it.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Content id of a file: the file is cut into blocks (256 KB, doubled until there are at most
     * 512 of them), each block is hashed with SHA-1, and the SHA-1 of all block hashes in order,
     * in upper-case hex, is the gcid. Null when the path is empty or the file can't be read.
     */
    public static String calcGcid(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        long size = file.length();
        long blockSize = GCID_MIN_BLOCK;
        while (size / blockSize > GCID_MAX_BLOCKS) {
            blockSize *= 2;
        }
        InputStream in = null;
        try {
            MessageDigest total = MessageDigest.getInstance("SHA-1");
            MessageDigest block = MessageDigest.getInstance("SHA-1");
            in = new FileInputStream(file);
            byte[] buffer = new byte[64 * 1024];
            long inBlock = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                int offset = 0;
                while (offset < read) {
                    int n = (int) Math.min(read - offset, blockSize - inBlock);
                    block.update(buffer, offset, n);
                    offset += n;
                    inBlock += n;
                    if (inBlock == blockSize) {
                        total.update(block.digest());
                        inBlock = 0;
                    }
                }
            }
            if (inBlock > 0) {
                total.update(block.digest());
            }
            return toHex(total.digest());
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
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

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }
}
