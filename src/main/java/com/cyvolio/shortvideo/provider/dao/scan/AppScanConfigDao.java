package com.cyvolio.shortvideo.provider.dao.scan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for APP_SCAN_CONFIG, one row per scanned app directory, keyed by dirId.
 */
public class AppScanConfigDao extends AbstractDao<AppScanConfig, Long> {

    public static final String TABLENAME = "APP_SCAN_CONFIG";

    /**
     * Properties of entity AppScanConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DirId = new Property(0, Long.class, "dirId", true, "DIR_ID");
        public final static Property AppId = new Property(1, Long.class, "appId", false, "APP_ID");
        public final static Property DirName = new Property(2, String.class, "dirName", false, "DIR_NAME");
        public final static Property DirType = new Property(3, Integer.class, "dirType", false, "DIR_TYPE");
        public final static Property SubDirName = new Property(4, String.class, "subDirName", false, "SUB_DIR_NAME");
        public final static Property SubDirFlag = new Property(5, String.class, "subDirFlag", false, "SUB_DIR_FLAG");
        public final static Property DirectName = new Property(6, String.class, "directName", false, "DIRECT_NAME");
        public final static Property AppDirTag = new Property(7, String.class, "appDirTag", false, "APP_DIR_TAG");
        public final static Property State = new Property(8, String.class, "state", false, "STATE");
        public final static Property AppDirPath = new Property(9, String.class, "appDirPath", false, "APP_DIR_PATH");
        public final static Property Notification = new Property(10, Boolean.class, "notification", false, "NOTIFICATION");
        public final static Property UserModified = new Property(11, Boolean.class, "userModified", false, "USER_MODIFIED");
    }

    public AppScanConfigDao(DaoConfig config) {
        super(config);
    }

    public AppScanConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'APP_SCAN_CONFIG' (" + //
                "'DIR_ID' INTEGER PRIMARY KEY," + // 0: dirId
                "'APP_ID' INTEGER," + // 1: appId
                "'DIR_NAME' TEXT," + // 2: dirName
                "'DIR_TYPE' INTEGER," + // 3: dirType
                "'SUB_DIR_NAME' TEXT," + // 4: subDirName
                "'SUB_DIR_FLAG' TEXT," + // 5: subDirFlag
                "'DIRECT_NAME' TEXT," + // 6: directName
                "'APP_DIR_TAG' TEXT," + // 7: appDirTag
                "'STATE' TEXT," + // 8: state
                "'APP_DIR_PATH' TEXT," + // 9: appDirPath
                "'NOTIFICATION' INTEGER," + // 10: notification
                "'USER_MODIFIED' INTEGER );"); // 11: userModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APP_SCAN_CONFIG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AppScanConfig entity) {
        stmt.clearBindings();

        Long dirId = entity.getDirId();
        if (dirId != null) {
            stmt.bindLong(1, dirId);
        }

        Long appId = entity.getAppId();
        if (appId != null) {
            stmt.bindLong(2, appId);
        }

        String dirName = entity.getDirName();
        if (dirName != null) {
            stmt.bindString(3, dirName);
        }

        Integer dirType = entity.getDirType();
        if (dirType != null) {
            stmt.bindLong(4, dirType);
        }

        String subDirName = entity.getSubDirName();
        if (subDirName != null) {
            stmt.bindString(5, subDirName);
        }

        String subDirFlag = entity.getSubDirFlag();
        if (subDirFlag != null) {
            stmt.bindString(6, subDirFlag);
        }

        String directName = entity.getDirectName();
        if (directName != null) {
            stmt.bindString(7, directName);
        }

        String appDirTag = entity.getAppDirTag();
        if (appDirTag != null) {
            stmt.bindString(8, appDirTag);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(9, state);
        }

        String appDirPath = entity.getAppDirPath();
        if (appDirPath != null) {
            stmt.bindString(10, appDirPath);
        }

        Boolean notification = entity.getNotification();
        if (notification != null) {
            stmt.bindLong(11, notification ? 1L: 0L);
        }

        Boolean userModified = entity.getUserModified();
        if (userModified != null) {
            stmt.bindLong(12, userModified ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AppScanConfig readEntity(Cursor cursor, int offset) {
        AppScanConfig entity = new AppScanConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dirId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // appId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dirName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // dirType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subDirName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // subDirFlag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // directName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // appDirTag
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // state
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // appDirPath
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // notification
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // userModified
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppScanConfig entity, int offset) {
        entity.setDirId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDirName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDirType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSubDirName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSubDirFlag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDirectName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAppDirTag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setState(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppDirPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNotification(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setUserModified(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AppScanConfig entity, long rowId) {
        entity.setDirId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AppScanConfig entity) {
        if(entity != null) {
            return entity.getDirId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
