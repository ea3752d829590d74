/*
 * Serves the video like count path from the VIDEO_LIKE_COUNT table, keyed by its Id column,
 * through the common provider base; its database comes from the video DAO session.
 */
package com.cyvolio.shortvideo.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.shortvideo.provider.dao.DaoSession;
import com.cyvolio.shortvideo.provider.dao.VideoDaoUtils;
import com.cyvolio.shortvideo.provider.dao.VideoLikeCountDao;

public class VideoLikeCountSubProvider extends AbsCommonProvider {

    public static final String BASE_PATH = ProviderConstants.VIDEO_LIKE_COUNT_PATH;
    /**
     * Gives vnd.android.cursor.dir/videolikecount for lists and
     * vnd.android.cursor.item/videolikecount for a single row.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + BASE_PATH;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + BASE_PATH;

    private DaoSession mDaoSession;

    public VideoLikeCountSubProvider(Context context) {
        super(context);
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // The session is fetched once, on the first call, and reused on later calls.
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
        return "VIDEO_LIKE_COUNT";
    }

    @Override
    public String getPrimaryKey() {
        // Id is the key column for the like count rows served here.
        return VideoLikeCountDao.Properties.Id.columnName;
    }
    
}
