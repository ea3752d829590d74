package cn.sybedor.android.utils;

import java.io.File;

/**
 * The MD5 of a file, as lower-case hex text (null when it can't be read).
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    public static String getMd5(File file) {
        return Sha1Utils.digest(file, "MD5");
    }
}
