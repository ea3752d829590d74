package com.cyvolio.shortvideo.utils;

/**
 * Text helpers. Properties reject null values, so toPropertyValue stores null as "".
 */
public class StringUtils {

    public static String toPropertyValue(String value) {
        return value == null ? "" : value;
    }
}
