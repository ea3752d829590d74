package cn.sybedor.android.utils.cache;

import android.net.Uri;

/**
 * The Uri of portraits for the image cache: the portrait's address goes in its "url" parameter.
 */
public final class KscProtraitLoader {
    public static final Uri portraitUri = Uri.parse("ksc-portrait://portrait");

    private KscProtraitLoader() {
    }

    /** Whether the Uri names a portrait, and so its "url" parameter the address to fetch. */
    static boolean isPortrait(Uri uri) {
        return uri != null && portraitUri.getScheme().equals(uri.getScheme())
                && portraitUri.getAuthority().equals(uri.getAuthority());
    }
}
