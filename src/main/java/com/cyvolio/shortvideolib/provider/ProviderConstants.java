package com.cyvolio.shortvideolib.provider;

import android.net.Uri;

import com.cyvolio.shortvideolib.api.ApiConstant;

public class ProviderConstants {
    /**
     * Resolved once, when the class is first loaded.
     */
    public static final String NEW_AUTHORITY = ApiConstant.getShortVideoProvider();

    public static final String UPLOAD_ITEM_PATH = "uploaditem";
    public static final String VIDEO_ITEM_PATH = "videoitem";
    public static final String FILEITEM_PATH = "fileitem";

    public static Uri getContentUri(String path) {
        return Uri.parse("content://" + NEW_AUTHORITY + "/" + path);
    }
}
