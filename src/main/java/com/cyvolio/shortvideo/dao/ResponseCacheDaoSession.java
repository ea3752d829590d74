/*
 * Builds the session's single ResponseCacheDao from a private copy of the master's configuration,
 * so the chosen identity scope stays local to this session.
 */
package com.cyvolio.shortvideo.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding the DAOs of the schema.
 */
public class ResponseCacheDaoSession extends AbstractDaoSession {

  private final DaoConfig responseCacheDaoConfig;

  private final ResponseCacheDao responseCacheDao;

  public ResponseCacheDaoSession(Database db, IdentityScopeType type,
      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
    super(db);

    // Cloning keeps the identity scope on this copy only; the lookup assumes the master registered
    // ResponseCacheDao.
    responseCacheDaoConfig = daoConfigMap.get(ResponseCacheDao.class).clone();
    responseCacheDaoConfig.initIdentityScope(type);

    responseCacheDao = new ResponseCacheDao(responseCacheDaoConfig, this);

    registerDao(ResponseCache.class, responseCacheDao);
  }
    
  public ResponseCacheDao getResponseCacheDao() {
    return responseCacheDao;
  }
}
