/*
 * Supplies the app-info table's content URI and its five column names to AbsCommonDataUtils by
 * overriding the base class's two hooks, so all data access for AppInfo rows goes through the
 * inherited methods.
 */
package com.cyvolio.shortvideolib.provider;

import android.net.Uri;

import com.cyvolio.shortvideolib.provider.dao.scan.AppInfo;

/**
 * app info database helper
 */

public class AppInfoDataUtils extends AbsCommonDataUtils<AppInfo> {

    /**
     * The URI is built once per instance from the "appinfo" path segment.
     */
    private Uri mUri = ProviderConstants.getContentUri("appinfo");

    private String[] mAppInfoProjection = {"APP_ID", "PACKAGE_NAME", "APP_NAME",
            "APP_ICON", "APP_TAG"};

    public AppInfoDataUtils(Class<AppInfo> cls) {
        super(cls);
    }

    @Override
    protected Uri getContentUri() {
        return mUri;
    }

    @Override
    protected String[] getProjection() {
        return mAppInfoProjection;
    }
}
