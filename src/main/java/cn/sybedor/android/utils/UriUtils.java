package cn.sybedor.android.utils;

import android.net.Uri;

/**
 * Helpers over content Uris.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** The Uri with the query parameter set to the value, replacing an earlier value of it. */
    public static Uri setQueryParameter(Uri uri, String key, String value) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(key)) {
                for (String v : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, v);
                }
            }
        }
        builder.appendQueryParameter(key, value);
        return builder.build();
    }
}
