/*
 * Holds the provider authority, the table path segments, and a builder that turns a path into a
 * content URI under that authority.
 */
package com.cyvolio.shortvideo.provider;

import android.net.Uri;

public class ProviderConstants { 
    public static final String AUTHORITY = "com.cyvolio.shortvideo.dao.provider";
    
    //object table path
    public static final String APPSCAN_CONFIG_PATH = "appscanconfig";
    public static final String APP_INFO_PATH = "appinfo";
    public static final String VERSION_INFO_PATH = "versioninfo";
    public static final String RESPONSE_CACHE_PATH = "responsecache";
    public static final String VIDEO_ITEM_PATH = "videoitem";
    public static final String UPLOAD_ITEM_PATH = "uploaditem";
    public static final String FILEITEM_PATH = "fileitem";
    public static final String VIDEO_LIKE_COUNT_PATH = "videolikecount";
    
    private static final String BASE_CONTENT_URI = "content://";
    
    public static Uri getContentUri(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_CONTENT_URI).append(AUTHORITY).append("/").append(path);
        return Uri.parse(sb.toString());
    }
}
