/*
 * Exposes the VIDEO_LIKE table through the shared provider base class by supplying its base path,
 * directory and item MIME types, table name and primary key column. The database is reached
 * through a DAO session that is fetched on the first call to getDatabase and then kept in a field
 * for every later call.
 */
package com.cyvolio.shortvideo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.shortvideo.provider.dao.DaoSession;
import com.cyvolio.shortvideo.provider.dao.VideoDaoUtils;
import com.cyvolio.shortvideo.provider.dao.VideoLikeDao;

public class VideoLikeSubProvider extends AbsCommonProvider {

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/videolike";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/videolike";
    public static final String BASE_PATH = "videolike";

    public VideoLikeSubProvider(Context context) {
        super(context);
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
    protected SQLiteDatabase getDatabase() {
        // The session is fetched here on first use rather than in the constructor, so building the
        // provider does no DAO work.
        if (mDaoSession == null)
            mDaoSession = VideoDaoUtils.getDaoSession(mContext);
        return mDaoSession.getDatabase();
    }

    @Override
    public String getTableName() {
        return "VIDEO_LIKE";
    }

    @Override
    public String getPrimaryKey() {
        // The key column name is taken from the DAO's generated properties, so it always matches
        // the column the DAO writes.
        return VideoLikeDao.Properties.Id.columnName;
    }

    private DaoSession mDaoSession;
}
