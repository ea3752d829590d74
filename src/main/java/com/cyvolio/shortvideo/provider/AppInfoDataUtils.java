/*
 * Data access helper for the app-info table: it points AbsCommonDataUtils at the appinfo
 * sub-provider's URI and reads five app-info columns per row. It takes its context from the
 * application singleton through the single-argument base constructor.
 */
package com.cyvolio.shortvideo.provider;

import android.net.Uri;

import com.cyvolio.shortvideo.provider.dao.scan.AppInfo;
import com.cyvolio.shortvideo.provider.dao.scan.AppInfoDao;

public class AppInfoDataUtils extends AbsCommonDataUtils<AppInfo> {

    private Uri mUri = ProviderConstants.getContentUri(AppInfoSubProvider.BASE_PATH);
    
    /**
     * Only these five columns are fetched by load and loadHelper.
     */
    private String[] mAppInfoProjection= {
            AppInfoDao.Properties.AppId.columnName,
            AppInfoDao.Properties.PackageName.columnName,
            AppInfoDao.Properties.AppName.columnName,
            AppInfoDao.Properties.AppIcon.columnName,
            AppInfoDao.Properties.AppTag.columnName
    };
    
    public AppInfoDataUtils(Class<AppInfo> clazz) {
        super(clazz);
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
