/*
 * greenDAO registry for the scan database's three tables. The constructor registers the three DAO
 * classes so their configs land in daoConfigMap, which every newSession call passes to a
 * DaoSession. The static helpers create or drop all three tables at once, and the nested open
 * helpers call them on first creation or, in DevOpenHelper, on any version change. A new table
 * needs an entry in each of these lists.
 */
package com.cyvolio.shortvideo.provider.dao.scan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

	/** If you db schema changes: Do make sure you update the db version. */
	public static final int SCHEMA_VERSION = 12;

	/**
	 * Every DAO that DaoSession looks up must be registered here, or the session constructor fails
	 * on the missing config.
	 */
	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(AppScanConfigDao.class);
		registerDaoClass(AppInfoDao.class);
		registerDaoClass(VersionInfoDao.class);
	}

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		AppScanConfigDao.createTable(db, ifNotExists);
		AppInfoDao.createTable(db, ifNotExists);
		VersionInfoDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		AppScanConfigDao.dropTable(db, ifExists);
		AppInfoDao.dropTable(db, ifExists);
		VersionInfoDao.dropTable(db, ifExists);
	}

	@Override
	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// false means plain CREATE TABLE: onCreate runs only for a new database, where the
			// tables cannot already exist.
			createAllTables(db, false);
		}
	}

	/** WARNING: Drops all table on Upgrade! Use only during development. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Downgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Both version changes discard every row in all three tables and rebuild an empty
			// schema.
			dropAllTables(db, true);
			onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Same drop-and-recreate as a downgrade, so upgrading loses all stored rows.
			dropAllTables(db, true);
			onCreate(db);
		}
	}
}
