package cn.sybedor.android.utils;

import java.security.SecureRandom;

/**
 * Random tokens.
 */
public final class RandomUtils {

    private static final char[] CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /** A string of the given length made of letters and digits. */
    public static String randomString(int length) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = CHARS[RANDOM.nextInt(CHARS.length)];
        }
        return new String(out);
    }
}
