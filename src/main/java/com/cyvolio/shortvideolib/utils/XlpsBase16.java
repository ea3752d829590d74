package com.cyvolio.shortvideolib.utils;

import java.nio.charset.MalformedInputException;

/**
 * Hexadecimal (base 16) text of bytes, two lower-case digits a byte; the flags argument is
 * there for the same calling form as android.util.Base64 and isn't used.
 */
public final class XlpsBase16 {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private XlpsBase16() {
    }

    public static String encodeToString(byte[] input, int flags) {
        char[] out = new char[input.length * 2];
        for (int i = 0; i < input.length; i++) {
            out[2 * i] = DIGITS[(input[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[input[i] & 0xf];
        }
        return new String(out);
    }

    /**
     * Bytes of hex text (either case; whitespace is skipped).
     *
     * @throws MalformedInputException on a character that isn't a hex digit or an odd count
     */
    public static byte[] decode(byte[] input, int flags) throws MalformedInputException {
        byte[] digits = new byte[input.length];
        int n = 0;
        for (byte b : input) {
            if (b == ' ' || b == '\n' || b == '\r' || b == '\t') {
                continue;
            }
            digits[n++] = b;
        }
        if (n % 2 != 0) {
            throw new MalformedInputException(n);
        }
        byte[] out = new byte[n / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((value(digits[2 * i]) << 4) | value(digits[2 * i + 1]));
        }
        return out;
    }

    private static int value(byte c) throws MalformedInputException {
        int v = Character.digit((char) c, 16);
        if (v < 0) {
            throw new MalformedInputException(1);
        }
        return v;
    }
}
