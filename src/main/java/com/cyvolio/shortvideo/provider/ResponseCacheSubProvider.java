/*
 * Serves the response cache path from the RESPONSE_CACHE table, whose rows are keyed by the
 * CacheKey column. Unlike the scan tables, it takes its database from the video DAO session, which
 * it looks up on first use and then keeps.
 */
package com.cyvolio.shortvideo.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.shortvideo.provider.dao.DaoSession;
import com.cyvolio.shortvideo.provider.dao.ResponseCacheDao;
import com.cyvolio.shortvideo.provider.dao.VideoDaoUtils;

public class ResponseCacheSubProvider extends AbsCommonProvider {

    public static final String BASE_PATH = ProviderConstants.RESPONSE_CACHE_PATH;
    /**
     * Gives vnd.android.cursor.dir/responsecache for lists and the matching
     * vnd.android.cursor.item type for single rows.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + BASE_PATH;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + BASE_PATH;

    private DaoSession mDaoSession;

    public ResponseCacheSubProvider(Context context) {
        super(context);
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // A null session means this is the first call; later calls reuse the stored session.
        if (mDaoSession == null) {
            mDaoSession = VideoDaoUtils.getDaoSession(mContext);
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
        return "RESPONSE_CACHE";
    }

    @Override
    public String getPrimaryKey() {
        return ResponseCacheDao.Properties.CacheKey.columnName;
    }

}
