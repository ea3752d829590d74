/*
 * Serves the version info path from the VERSION_INFO table through the common provider base. Like
 * the app scan config, it takes its database from the scan DAO session. Rows are keyed by the
 * Description column rather than by a numeric id.
 */
package com.cyvolio.shortvideo.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.shortvideo.provider.dao.scan.DaoSession;
import com.cyvolio.shortvideo.provider.dao.scan.ScanDaoUtils;
import com.cyvolio.shortvideo.provider.dao.scan.VersionInfoDao;

public class VersionInfoSubProvider extends AbsCommonProvider {

    public static final String BASE_PATH = ProviderConstants.VERSION_INFO_PATH;
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + BASE_PATH;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + BASE_PATH;

    private DaoSession mDaoSession;

    public VersionInfoSubProvider(Context context) {
        super(context);
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // The first call fetches the scan session; later calls reuse the cached one.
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
        return "VERSION_INFO";
    }

    @Override
    public String getPrimaryKey() {
        // Description serves as the key column, so its value is what tells version rows apart.
        return VersionInfoDao.Properties.Description.columnName;
    }

}
