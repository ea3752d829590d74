package cn.sybedor.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

/**
 * A stand-alone provider whose call method can also be reached by an insert on its call Uri
 * (for callers without ContentResolver.call): the values give "method" and "arg", the other
 * values go into the extras, and the answer comes back as the query of the returned Uri.
 */
public abstract class BaseCallProvider extends ContentProvider {
    public static final String KEY_METHOD = "method";
    public static final String KEY_ARG = "arg";

    /** Whether the Uri is the provider's call Uri. */
    protected abstract boolean isCall(Uri uri);

    /** Inserts a row for a Uri other than the call Uri. */
    public abstract Uri insertRow(Uri uri, ContentValues values);

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isCall(uri)) {
            return insertRow(uri, values);
        }
        String method = values == null ? null : values.getAsString(KEY_METHOD);
        String arg = values == null ? null : values.getAsString(KEY_ARG);
        Bundle extras = new Bundle();
        if (values != null) {
            for (String key : values.keySet()) {
                if (!KEY_METHOD.equals(key) && !KEY_ARG.equals(key)) {
                    Object v = values.get(key);
                    extras.putString(key, v == null ? null : String.valueOf(v));
                }
            }
        }
        Bundle result = call(method, arg, extras);
        Uri.Builder answer = uri.buildUpon();
        if (result != null) {
            for (String key : result.keySet()) {
                Object v = result.get(key);
                if (v != null) {
                    answer.appendQueryParameter(key, String.valueOf(v));
                }
            }
        }
        return answer.build();
    }
}
