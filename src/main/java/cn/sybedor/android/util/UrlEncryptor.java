package cn.sybedor.android.util;

import android.net.Uri;
import android.util.Base64;

/**
 * Puts the user's web token into the address of a web page, so that the page signs the user in.
 * The token travels Base64-encoded (URL-safe) in the query parameter "token".
 */
public final class UrlEncryptor {

    private UrlEncryptor() {
    }

    public static String encrypt(String token, String target) {
        String encoded = token == null ? "" : Base64.encodeToString(token.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String base = target == null ? "" : target;
        String sep = base.indexOf('?') >= 0 ? "&" : "?";
        return base + sep + "token=" + Uri.encode(encoded);
    }
}
