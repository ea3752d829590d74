/*
 * Gives one unit of work its own DAO instances for the three scan tables. The constructor clones
 * each config from the DaoMaster map, attaches an identity scope of the requested type, builds the
 * DAOs and registers them by entity class so the base session can route entity-based calls to the
 * right DAO.
 */
package com.cyvolio.shortvideo.provider.dao.scan;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig appScanConfigDaoConfig;
	private final DaoConfig appInfoDaoConfig;
	private final DaoConfig versionInfoDaoConfig;

	private final AppScanConfigDao appScanConfigDao;
	private final AppInfoDao appInfoDao;
	private final VersionInfoDao versionInfoDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning keeps this session's identity scope apart from other sessions built from the
		// same map; if the DAO class was never registered in DaoMaster, get returns null and the
		// clone call throws.
		appScanConfigDaoConfig = daoConfigMap.get(AppScanConfigDao.class).clone();
		appScanConfigDaoConfig.initIdentityScope(type);

		appInfoDaoConfig = daoConfigMap.get(AppInfoDao.class).clone();
		appInfoDaoConfig.initIdentityScope(type);

		versionInfoDaoConfig = daoConfigMap.get(VersionInfoDao.class).clone();
		versionInfoDaoConfig.initIdentityScope(type);

		appScanConfigDao = new AppScanConfigDao(appScanConfigDaoConfig, this);
		appInfoDao = new AppInfoDao(appInfoDaoConfig, this);
		versionInfoDao = new VersionInfoDao(versionInfoDaoConfig, this);

		registerDao(AppScanConfig.class, appScanConfigDao);
		registerDao(AppInfo.class, appInfoDao);
		registerDao(VersionInfo.class, versionInfoDao);
	}

	public void clear() {
		// Empties each table's entity cache so later loads read fresh rows; the database itself is
		// not changed.
		appScanConfigDaoConfig.getIdentityScope().clear();
		appInfoDaoConfig.getIdentityScope().clear();
		versionInfoDaoConfig.getIdentityScope().clear();
	}

	public AppInfoDao getAppInfoDao() {
		return appInfoDao;
	}

	public AppScanConfigDao getAppScanConfigDao() {
		return appScanConfigDao;
	}

	public VersionInfoDao getVersionInfoDao() {
		return versionInfoDao;
	}
}
