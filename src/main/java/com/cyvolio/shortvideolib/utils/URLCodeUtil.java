/*
 * Wraps URL form encoding and decoding in UTF-8. Null or empty input gives an empty string, and
 * the checked charset exception is turned into an empty string too.
 */
package com.cyvolio.shortvideolib.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLCodeUtil {
    public static final String UTF_8 = "UTF-8";

    /**
     * A plus sign decodes to a space. Malformed percent escapes are not caught here, so
     * URLDecoder's IllegalArgumentException reaches the caller.
     */
    public static final String URLDecodeUTF8(String value) {
        try {
            String ret = TextUtils.isEmpty(value) ? "" : URLDecoder.decode(value, UTF_8);
            return ret;
        } catch (UnsupportedEncodingException e) {
            return "";
        }

    }

    /**
     * Spaces are encoded as plus signs, as in form encoding.
     */
    public static final String URLEncodeUTF8(String value) {
        try {
            return TextUtils.isEmpty(value) ? "" : URLEncoder.encode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

}
