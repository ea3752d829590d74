/*
 * Reads app scan configuration rows as AppScanConfig objects through the content URI for the app
 * scan config path. It gives the base class its URI and column list through getContentUri and
 * getProjection. Each of its two lookups builds a one-condition selection with SelectionBuilder
 * and passes the selection, its arguments and no sort order to the inherited load.
 */
package com.cyvolio.shortvideo.provider;

import android.net.Uri;

import com.cyvolio.shortvideo.provider.dao.scan.AppScanConfig;
import com.cyvolio.shortvideo.provider.dao.scan.AppScanConfigDao;

import java.util.List;

public class AppScanConfigDataUtils extends AbsCommonDataUtils<AppScanConfig>{

    private Uri mUri = ProviderConstants
            .getContentUri(ProviderConstants.APPSCAN_CONFIG_PATH);
    /**
     * These are the columns requested on every query made through getProjection, so a column left
     * out here is absent from the returned cursor.
     */
    private String[] mAppScanProjection = new String[] { 
            AppScanConfigDao.Properties.DirId.columnName,
            AppScanConfigDao.Properties.AppId.columnName,
            AppScanConfigDao.Properties.DirName.columnName,
            AppScanConfigDao.Properties.DirType.columnName,
            AppScanConfigDao.Properties.SubDirName.columnName,
            AppScanConfigDao.Properties.SubDirFlag.columnName,
            AppScanConfigDao.Properties.DirectName.columnName,
            AppScanConfigDao.Properties.AppDirTag.columnName,
            AppScanConfigDao.Properties.State.columnName,
            AppScanConfigDao.Properties.AppDirPath.columnName,
            AppScanConfigDao.Properties.Notification.columnName,
            AppScanConfigDao.Properties.UserModified.columnName };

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
     * Filters on the AppId column, not on the DirId key, so one id can return several directory
     * rows; the long is bound as its decimal string.
     */
    public List<AppScanConfig> loadById(long id) {
        SelectionBuilder sb = new SelectionBuilder();
        sb.where(AppScanConfigDao.Properties.AppId.columnName + " =?",
                String.valueOf(id));
        return load(sb.getSelection(), sb.getSelectionArgs(), null);
    }
    
    public List<AppScanConfig> loadByState(String state) {
        SelectionBuilder sb = new SelectionBuilder();
        // A null state is bound as an empty string, so it matches rows whose state is '' and not
        // rows where the column is NULL.
        sb.where(AppScanConfigDao.Properties.State.columnName + " =?", state == null ? "" : state);
        return load(sb.getSelection(), sb.getSelectionArgs(), null);
    }

}
