/*
 * Sub-provider for the APP_INFO table under base path "appinfo", keyed by the AppId column, with
 * its database taken from a lazily fetched DAO session.
 */
package com.cyvolio.shortvideo.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.shortvideo.provider.dao.scan.AppInfoDao;
import com.cyvolio.shortvideo.provider.dao.scan.DaoSession;
import com.cyvolio.shortvideo.provider.dao.scan.ScanDaoUtils;

public class AppInfoSubProvider extends AbsCommonProvider {

    public static final String BASE_PATH = "appinfo";

    /**
     * Example: ContentResolver's dir base type gives "vnd.android.cursor.dir/appinfo".
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH;

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + BASE_PATH;

    private DaoSession mDaoSession;

    public AppInfoSubProvider(Context context) {
        super(context);
    }

    @Override
    public String getPrimaryKey() {
        // Column matched by id URIs and by id-based deletes and updates.
        return AppInfoDao.Properties.AppId.columnName;
    }

    @Override
    public String getTableName() {
        return "APP_INFO";
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // The first database access fetches the session; later calls reuse it.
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
}
