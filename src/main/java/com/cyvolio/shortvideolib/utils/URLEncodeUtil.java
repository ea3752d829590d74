/*
 * URL-encodes a string as UTF-8, returning an empty string for null or empty input.
 */
package com.cyvolio.shortvideolib.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncodeUtil {
    public static final String UTF_8 = "UTF-8";

    public static final String URLEncodeUTF8(String value) {
        String encodedParam = "";
        try {
            if (TextUtils.isEmpty(value)) {
                return "";
            }

            // Example: "a b&c" becomes "a+b%26c"; spaces become plus signs, not %20.
            encodedParam = URLEncoder.encode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            // falls back to an empty string
        }
        return encodedParam;
    }
}
