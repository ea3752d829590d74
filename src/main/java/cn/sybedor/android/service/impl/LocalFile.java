/*
 * Describes one row of the localInfo table in the .localInfo.db database, with typed accessors
 * over the path, remote, type, modtime, size and sha1 columns. The column-name sets built in the
 * static block tell the AbsHelperData superclass which columns hold strings, ints or longs. Both
 * constructors pass the same sets, so an empty row and a row loaded from a Cursor share one
 * schema.
 */
package cn.sybedor.android.service.impl;

import android.database.Cursor;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.Builder;

import java.util.HashSet;
import java.util.Set;

public class LocalFile extends AbsData.AbsHelperData {

    public static final String DATABASE = ".localInfo.db";
    public static final int DATABASE_VERSION = 1;

    public static final Builder BUILDER;

    public static final int TYPE_FILE = 0;
    public static final int TYPE_FOLDER = 1;

    public static final String PATH = "path";
    public static final String REMOTE = "remote";
    public static final String TYPE = "type";
    public static final String MODTIME = "modtime";
    public static final String SIZE = "size";
    public static final String SHA1 = "sha1";

    public static final String TABLE_NAME = "localInfo";

    /**
     * Groups each column name by its value type; "_id" is listed with the ints alongside TYPE.
     */
    private static final Set COLUMN_INT = new HashSet();
    private static final Set COLUMN_STR = new HashSet();
    private static final Set COLUMN_LONG = new HashSet();
    static {
        COLUMN_INT.add("_id");
        COLUMN_INT.add(TYPE);

        COLUMN_STR.add(PATH);
        COLUMN_STR.add(REMOTE);
        COLUMN_STR.add(SHA1);

        COLUMN_LONG.add(MODTIME);
        COLUMN_LONG.add(SIZE);

        BUILDER = new LocalFileBuilder(TABLE_NAME);
    }

    public LocalFile() {
        super(true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
    }

    /**
     * Uses the same column sets as the empty constructor, with values filled from the given Cursor
     * by the superclass.
     */
    public LocalFile(Cursor c) {
        super(c, true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
    }

    public long getModTime() {
        return getLong(MODTIME);
    }

    public String getPath() {
        return getString(PATH);
    }

    public String getRemote() {
        return getString(REMOTE);
    }

    public String getSha1() {
        return getString(SHA1);
    }

    public long getSize() {
        return getLong(SIZE);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public void setModTime(long modtime) {
        setLong(MODTIME, modtime);
    }

    public void setPath(String path) {
        setString(PATH, path);
    }

    public void setRemote(String remote) {
        setString(REMOTE, remote);
    }
    
    /**
     * Expected values are TYPE_FILE (0) and TYPE_FOLDER (1); no check is made here.
     */
    public void setType(int type) {
        setInt(TYPE, type);
    }

    public void setSha1(String sha1) {
        setString(SHA1, sha1);
    }

    public void setSize(long size) {
        setLong(SIZE, size);
    }
}
