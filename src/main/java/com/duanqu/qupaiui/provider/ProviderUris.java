package com.duanqu.qupaiui.provider;

import android.content.Context;
import android.net.Uri;

/** The content Uris of the editor's resource tables (downloaded music, MVs, all resources). */
public class ProviderUris {

    public static final String AUTHORITY_SUFFIX = ".qupai.resources";

    public final String authority;
    public final Uri RESOURCE;
    public final Uri MUSIC;
    public final Uri MV;

    public ProviderUris(Context context) {
        authority = context.getPackageName() + AUTHORITY_SUFFIX;
        Uri base = Uri.parse("content://" + authority);
        RESOURCE = Uri.withAppendedPath(base, "resource");
        MUSIC = Uri.withAppendedPath(base, "music");
        MV = Uri.withAppendedPath(base, "mv");
    }
}
