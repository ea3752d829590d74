/*
 * Encodes a byte array as single-line Base64 text with Android's Base64 and the NO_WRAP flag.
 */
package com.cyvolio.shortvideolib.utils;

import android.util.Base64;

/**
 * Base64工具类
 */
public class Base64Utils {

    /**
     * 编码
     *
     * @param source 原字符数组
     */
    public static String encode(byte[] source) {
        return new String(Base64.encode(source, Base64.NO_WRAP));
    }

}
