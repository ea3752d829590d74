/*
 * Gives AbsCommonDataUtils the "appscanconfig" content URI and column list, and adds two filtered
 * loads. Each load builds an equality selection with SelectionBuilder and passes it to the
 * inherited load with no sort order.
 */
package com.cyvolio.shortvideolib.provider;

import android.net.Uri;

import com.cyvolio.shortvideolib.provider.dao.scan.AppScanConfig;

import java.util.List;

/**
 * app scan config database accessible helper
 */

public class AppScanConfigDataUtils extends AbsCommonDataUtils<AppScanConfig> {

    private Uri mUri = ProviderConstants.getContentUri("appscanconfig");

    /**
     * These names match the columns AppScanConfig.initFromCursor reads back, so a column dropped
     * here would be missing from the cursor that method reads.
     */
    private String[] mAppScanProjection = {"DIR_ID", "APP_ID",
            "DIR_NAME", "DIR_TYPE", "SUB_DIR_NAME",
            "SUB_DIR_FLAG", "DIRECT_NAME", "APP_DIR_TAG",
            "STATE", "APP_DIR_PATH", "NOTIFICATION",
            "USER_MODIFIED"};

    public AppScanConfigDataUtils(Class<AppScanConfig> cls) {
        super(cls);
    }

    @Override
    protected Uri getContentUri() {
        return mUri;
    }

    @Override
    protected String[] getProjection() {
        return mAppScanProjection;
    }

    /**
     * load by app id
     *
     * @param appId id
     * @return {@link AppScanConfig} list
     */
    public List<AppScanConfig> loadById(long appId) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        // The id is bound as a string argument rather than concatenated into the selection, so 42
        // becomes "APP_ID =?" with the argument "42".
        selectionBuilder.where("APP_ID" + " =?", String.valueOf(appId));
        return load(selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(), null);
    }

    public List<AppScanConfig> loadByState(String state) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        // A null state is bound as the empty string. Under SQL equality that matches only rows
        // whose STATE is '' and never rows where STATE is NULL.
        selectionBuilder.where("STATE" + " =?", state == null ? "": state);
        return load(selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(), null);
    }
}
