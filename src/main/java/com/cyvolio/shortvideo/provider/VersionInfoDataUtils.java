/*
 * Reads version info rows as VersionInfo objects through the version info URI, asking only for the
 * MaxOpver and Description columns; all query logic stays in the base class.
 */
package com.cyvolio.shortvideo.provider;

import android.net.Uri;

import com.cyvolio.shortvideo.provider.dao.scan.VersionInfo;
import com.cyvolio.shortvideo.provider.dao.scan.VersionInfoDao;

public class VersionInfoDataUtils extends AbsCommonDataUtils<VersionInfo> {

    private Uri mUri = ProviderConstants.getContentUri(ProviderConstants.VERSION_INFO_PATH);
    /**
     * Only these two columns come back from queries made through getProjection.
     */
    private String[] mVerisonInfoProjection = new String[]{
            VersionInfoDao.Properties.MaxOpver.columnName,
            VersionInfoDao.Properties.Description.columnName
    };
    
    public VersionInfoDataUtils(Class<VersionInfo> cls) {
        super(cls);
    }

    @Override
    protected Uri getContentUri() {
        return mUri;
    }

    @Override
    protected String[] getProjection() {
        return mVerisonInfoProjection;
    }

}
