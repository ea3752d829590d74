/*
 * Converts between text or bytes and Base64 or hex strings. Decoding uses Android's Base64 with
 * default flags, encoding uses it with no line wrapping, and hex goes through XlpsBase16. Failure
 * handling differs by method: some return null, some return an empty string, and the encoders that
 * take a charset throw to the caller.
 */
package com.cyvolio.shortvideolib.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.MalformedInputException;

public abstract class XlpsBase64Util {

    /**
     * Nothing is caught here, so malformed input throws IllegalArgumentException from Android's
     * Base64.
     */
    public static byte[] decode(byte[] base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Returns null only if US-ASCII is unsupported. A null target or malformed Base64 throws,
     * uncaught.
     */
    public static byte[] decode(String target) {
        byte[] decodedBytes = null;
        try {
            byte[] bytes = target.getBytes("US-ASCII");
            decodedBytes = Base64.decode(bytes, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return decodedBytes;
    }

    /**
     * Any failure, including a null target, yields null.
     */
    public static byte[] decodeHex(String target) {
        byte[] retArr = null;

        try {
            retArr = XlpsBase16.decode(target.getBytes(), 0);
        } catch (Exception e) {
        }

        return retArr;
    }

    /**
     * An unknown charset falls back to the platform default charset. A MalformedInputException
     * from the hex decoder leaves the empty string.
     */
    public static String decodeHexToString(String target, String charset) {
        String retStr = "";

        try {
            byte[] bytes = XlpsBase16.decode(target.getBytes(), 0);
            try {
                retStr = new String(bytes, charset);
            } catch (UnsupportedEncodingException e) {
                retStr = new String(bytes);
            }
        } catch (MalformedInputException e) {
        }

        return retStr;
    }

    /**
     * Unlike decode(String), malformed Base64 and unknown charsets are caught here and give an
     * empty string.
     */
    public static String decodeToString(String target, String charset) {
        String retStr = "";

        try {
            byte[] bytes = target.getBytes("US-ASCII");
            byte[] decodedBytes = Base64.decode(bytes, Base64.DEFAULT);
            retStr = new String(decodedBytes, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return retStr;
    }

    /**
     * NO_WRAP keeps the output on one line with no trailing newline.
     */
    public static String encode(byte[] bytes) {
        return new String(Base64.encode(bytes, Base64.NO_WRAP));
    }

    /**
     * The text's bytes use the platform default charset; the overload below takes the charset
     * explicitly.
     */
    public static String encode(String target) {
        return new String(Base64.encode(target.getBytes(), Base64.NO_WRAP));
    }

    public static String encode(String target, String charset) throws UnsupportedEncodingException {
        byte[] bytes = target.getBytes(charset);
        return new String(Base64.encode(bytes, Base64.NO_WRAP));
    }

    /**
     * Null and empty arrays both give an empty string without calling the hex encoder.
     */
    public static String encodeToHexString(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            return XlpsBase16.encodeToString(bytes, 0);
        } else {
            return "";
        }
    }

    /**
     * URL_SAFE uses '-' and '_' in place of '+' and '/', while '=' padding is kept.
     */
    public static String encodeUrlSafe(byte[] bytes) {
        return new String(Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE));
    }

    public static String encodeUrlSafe(String target, String charset) throws UnsupportedEncodingException {
        byte[] bytes = target.getBytes(charset);
        return new String(Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE));
    }
}
