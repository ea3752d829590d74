/*
 * sha1File drives the work. getBufferSize turns the file length into a chunk threshold, and the
 * read loop feeds bytes into an inner digest until that threshold is reached. Each finished inner
 * digest goes, in order, into the outer SHA-1, and bytesToHex and byteToHex render the outer
 * result as lowercase hex. Open or read failures are printed, and the method returns null.
 */
package com.cyvolio.shortvideo.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件散列工具类.
 * 按文件大小选定分块大小，对每块计算sha1，再对各块的sha1整体计算sha1。
 */
public class FileDigest {

    private static final String[] HEX_CHARS = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Example: a 200 MB file (209,715,200 bytes) falls in (128 << 20, 256 << 20], that is
     * (134,217,728, 268,435,456], so chunks are 512 KB.
     */
    private static long getBufferSize(long fileSize) {
        if (0 <= fileSize && fileSize <= (128 << 20)) {
            // 128M 以下适用 256K
            return 256 * 1024;
        } else if ((128 << 20) < fileSize && fileSize <= (256 << 20)) {
            // 128M~256M 适用 512K
            return 512 * 1024;
        } else if ((256 << 20) < fileSize && fileSize <= (512 << 20)) {
            // 256M~512M 适用 1M
            return 1024 * 1024;
        } else {
            // 512M以上适用2M
            return 2 * 1024 * 1024;
        }
    }


    /**
     * Adding 256 maps a negative byte into 0..255. For example, (byte) 0xAB is -85, which becomes
     * 171 and yields "a" then "b".
     */
    private static String byteToHex(byte b) {
        int i = b;
        if (i < 0) {
            i += 256;
        }
        return HEX_CHARS[(i >>> 4) & 0x0F] + HEX_CHARS[i & 0x0F];
    }

    public static String sha1File(String filename) {
        File file = new File(filename);
        InputStream in = null;
        long bufferSize = getBufferSize(file.length());
        // Reads are at most 8 KB, so a chunk ends on the first read that brings the running count
        // to at least the threshold. A chunk can exceed the threshold when earlier reads returned
        // fewer bytes than the buffer holds.
        byte buffer[] = new byte[8192];
        MessageDigest sha1Digest = null;
        MessageDigest source = null;
        int temp = 0;
        int tempTotal = 0;
        String digestStr = null;
        try {
            sha1Digest = MessageDigest.getInstance("SHA-1");
            in = new FileInputStream(file);
            while ((temp = in.read(buffer)) != -1) {
                if (source == null) {
                    source = MessageDigest.getInstance("SHA-1");
                }
                source.update(buffer, 0, temp);

                tempTotal += temp;
                if (tempTotal >= bufferSize) {
                    sha1Digest.update(source.digest());
                    // Clearing source makes the next read start a fresh inner digest for the next
                    // chunk.
                    source = null;
                    tempTotal = 0;
                }
            }
            // Adds the trailing partial chunk. For an empty file no chunk exists, so the outer
            // digest covers zero bytes.
            if (tempTotal > 0) {
                sha1Digest.update(source.digest());
            }
            digestStr = bytesToHex(sha1Digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return digestStr;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            buf.append(byteToHex(bytes[i]));
        }

        return buf.toString();
    }

}
