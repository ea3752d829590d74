/*
 * Maps the app scan config path to the APP_SCAN_CONFIG table, keyed by the DirId column, for the
 * common provider base. Its database comes from the scan DAO session, which is fetched on first
 * use and then kept.
 */
package com.cyvolio.shortvideo.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.shortvideo.provider.dao.scan.AppScanConfigDao;
import com.cyvolio.shortvideo.provider.dao.scan.DaoSession;
import com.cyvolio.shortvideo.provider.dao.scan.ScanDaoUtils;

public class AppScanConfigSubProvider extends AbsCommonProvider {

    public static final String BASE_PATH = ProviderConstants.APPSCAN_CONFIG_PATH;
    /**
     * Builds the dir and item MIME types on the platform cursor prefixes, giving for example
     * vnd.android.cursor.dir/appscanconfig for a list of rows.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + BASE_PATH;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + BASE_PATH;

    private DaoSession mDaoSession;

    public AppScanConfigSubProvider(Context context) {
        super(context);
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // The session is looked up on the first call only and stored, so later calls reuse the
        // same session's database.
        if (mDaoSession == null) {
            mDaoSession = ScanDaoUtils.getDaoSession(mContext);
        }
        return mDaoSession.getDatabase();
    }

    @Override
    public String getBasePath() {
        return BASE_PATH;
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public String getContentItemType() {
        return CONTENT_ITEM_TYPE;
    }

    @Override
    public String getTableName() {
        return "APP_SCAN_CONFIG";
    }

    @Override
    public String getPrimaryKey() {
        return AppScanConfigDao.Properties.DirId.columnName;
    }

}
