package com.cyvolio.shortvideo.provider.dao;

import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.shortvideo.dao.ResponseCache;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity of the video database, each with its own identity scope for this
 * session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig videoItemDaoConfig;
    private final DaoConfig uploadItemDaoConfig;
    private final DaoConfig commentLikeDaoConfig;
    private final DaoConfig videoLikeDaoConfig;
    private final DaoConfig videoLikeCountDaoConfig;
    private final DaoConfig responseCacheDaoConfig;

    private final VideoItemDao videoItemDao;
    private final UploadItemDao uploadItemDao;
    private final CommentLikeDao commentLikeDao;
    private final VideoLikeDao videoLikeDao;
    private final VideoLikeCountDao videoLikeCountDao;
    private final ResponseCacheDao responseCacheDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        videoItemDaoConfig = daoConfigMap.get(VideoItemDao.class).clone();
        videoItemDaoConfig.initIdentityScope(type);

        uploadItemDaoConfig = daoConfigMap.get(UploadItemDao.class).clone();
        uploadItemDaoConfig.initIdentityScope(type);

        commentLikeDaoConfig = daoConfigMap.get(CommentLikeDao.class).clone();
        commentLikeDaoConfig.initIdentityScope(type);

        videoLikeDaoConfig = daoConfigMap.get(VideoLikeDao.class).clone();
        videoLikeDaoConfig.initIdentityScope(type);

        videoLikeCountDaoConfig = daoConfigMap.get(VideoLikeCountDao.class).clone();
        videoLikeCountDaoConfig.initIdentityScope(type);

        responseCacheDaoConfig = daoConfigMap.get(ResponseCacheDao.class).clone();
        responseCacheDaoConfig.initIdentityScope(type);

        videoItemDao = new VideoItemDao(videoItemDaoConfig, this);
        uploadItemDao = new UploadItemDao(uploadItemDaoConfig, this);
        commentLikeDao = new CommentLikeDao(commentLikeDaoConfig, this);
        videoLikeDao = new VideoLikeDao(videoLikeDaoConfig, this);
        videoLikeCountDao = new VideoLikeCountDao(videoLikeCountDaoConfig, this);
        responseCacheDao = new ResponseCacheDao(responseCacheDaoConfig, this);

        registerDao(VideoItem.class, videoItemDao);
        registerDao(UploadItem.class, uploadItemDao);
        registerDao(CommentLike.class, commentLikeDao);
        registerDao(VideoLike.class, videoLikeDao);
        registerDao(VideoLikeCount.class, videoLikeCountDao);
        registerDao(ResponseCache.class, responseCacheDao);
    }

    /** Empties the entity caches; no rows are deleted. */
    public void clear() {
        videoItemDaoConfig.getIdentityScope().clear();
        uploadItemDaoConfig.getIdentityScope().clear();
        commentLikeDaoConfig.getIdentityScope().clear();
        videoLikeDaoConfig.getIdentityScope().clear();
        videoLikeCountDaoConfig.getIdentityScope().clear();
        responseCacheDaoConfig.getIdentityScope().clear();
    }

    public VideoItemDao getVideoItemDao() {
        return videoItemDao;
    }

    public UploadItemDao getUploadItemDao() {
        return uploadItemDao;
    }

    public CommentLikeDao getCommentLikeDao() {
        return commentLikeDao;
    }

    public VideoLikeDao getVideoLikeDao() {
        return videoLikeDao;
    }

    public VideoLikeCountDao getVideoLikeCountDao() {
        return videoLikeCountDao;
    }

    public ResponseCacheDao getResponseCacheDao() {
        return responseCacheDao;
    }

}
