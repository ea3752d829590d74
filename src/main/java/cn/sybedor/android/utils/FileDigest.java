package cn.sybedor.android.utils;

import java.io.File;

/**
 * Digests of files for the backup: the SHA-1 of the content.
 */
public final class FileDigest {

    private FileDigest() {
    }

    /** The SHA-1 of the file, or null when it can't be read. */
    public static String sha1(File file) {
        return Sha1Utils.getFileSha1(file);
    }

    /**
     * The SHA-1 of the file, or null when it can't be read; with lowerCase false the hex digits
     * are upper case.
     */
    public static String digest(File file, boolean lowerCase) {
        String sha1 = sha1(file);
        return sha1 == null || lowerCase ? sha1 : sha1.toUpperCase();
    }
}
