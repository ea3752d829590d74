/*
 * Stores pending ad statistics in one SQLite table, ad_stat, through a SQLiteOpenHelper subclass.
 * Rows are inserted one at a time, counted, read back in full with their _id values, and deleted
 * by id in a single transaction. Each data method is synchronized on this instance, so inserts
 * from the PersistenceHelper worker never overlap with reads or deletes from the upload thread.
 */
package com.cyvolio.shortvideo.banner.stat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

// 数据持久化： 记录上传数据
class StatDBHelper {
    // 数据库Schema相关定义
    private static final String DATABASE_NAME = "adp.db"; // 数据库

    /**
     * Any change from the version on disk, up or down, drops and recreates the table and discards
     * unsent rows.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String TABLE_NAME = "ad_stat"; // 表

    private static final String _ID = "_id";
    private static final String ORDER_ID = "order_id";
    private static final String POSITION_ID = "position_id";
    private static final String STAT_TYPE = "stat_type";
    private static final String STAT_VALUE = "stat_value";
    private static final String STAT_BUSINESS = "stat_business";

    // 数据库Schema类
    private DatabaseHelper mDatabaseHelper;

    /**
     * 构造函数
     */
    public StatDBHelper(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
    }


    /**
     * 删除数据
     */
    public synchronized int delete(int[] adStatIds) {
        // A null or empty id array touches no database and reports 0.
        if (null == adStatIds || adStatIds.length == 0) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
        String sql = "delete from " + TABLE_NAME + " where " + _ID + "=?";
        // One compiled statement is rebound for each id inside a single transaction, so the
        // deletes commit together or not at all.
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(sql);
        sqLiteDatabase.beginTransaction();
        try {
            for (int id : adStatIds) {
                sqLiteStatement.bindLong(1, id);
                sqLiteStatement.executeInsert();
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            // On an SQLException, setTransactionSuccessful is skipped, so endTransaction rolls
            // back every delete in the batch; the method then returns -1, and otherwise 0.
            count = -1;
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteStatement.close();
        }
        return count;
    }

    /**
     * 获取数据量
     */
    public synchronized long getCount() {
        // Stays -1 if an SQLException is thrown before the count is read; a null cursor yields 0.
        long count = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper
                    .getReadableDatabase();
            String sql = "select count(*) from " + TABLE_NAME;
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // count(*) returns exactly one row, so moveToFirst lands on it.
                count = cursor.getLong(0);
            } else {
                count = 0;
            }
        } catch (SQLException e) {
            // 该异常数据库操作相关的异常。如，SQL 语句的语法错误、约束冲突、无法从文件中读取。
            // 发生这些情况时，返回的默认值是-1。
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 插入一条数据
     */
    public synchronized long insert(AdStat stat) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ORDER_ID, stat.getOrderId());
        initialValues.put(POSITION_ID, stat.getPositionId());
        initialValues.put(STAT_TYPE, stat.getStatType());
        initialValues.put(STAT_VALUE, stat.getStatValue());
        initialValues.put(STAT_BUSINESS, stat.getBusiness());

        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        return sqLiteDatabase.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * 查询数据
     */
    public synchronized List<AdStat> queryAll() {
        SQLiteDatabase database;
        Cursor dbCursor = null;
        try {
            // 用来办完成表数据的创建以及表数据版本的管理
            SQLiteOpenHelper openHelper = mDatabaseHelper;
            database = openHelper.getReadableDatabase();
            // 查询获得游标
            dbCursor = database.query(TABLE_NAME, new String[]{_ID, ORDER_ID,
                    POSITION_ID, STAT_TYPE, STAT_VALUE, STAT_BUSINESS}, null, null, null,
                    null, null);
            if (dbCursor == null) {
                // A null cursor gives an empty list, while an SQLException gives null; callers
                // must handle both.
                return new ArrayList<AdStat>();
            }
            List<AdStat> adStatList = new ArrayList<AdStat>();
            // These indices follow the projection order: _id is 0, order_id 1, position_id 2,
            // stat_type 3, stat_value 4 and stat_business 5.
            int colOrderId = 1;
            int colPositionId = 2;
            int colStatType = 3;
            int colStatValue = 4;
            int colBusiness = 5;
            while (dbCursor.moveToNext()) {
                AdStat adStat = new AdStat(dbCursor.getInt(colOrderId),
                        dbCursor.getInt(colPositionId),
                        dbCursor.getInt(colStatType),
                        dbCursor.getInt(colStatValue),
                        dbCursor.getString(colBusiness));
                // For example, a row with _id 7 produces an AdStat whose getId returns 7, and the
                // uploader later passes that id to delete.
                adStat.setId(dbCursor.getInt(0));
                adStatList.add(adStat);
            }
            return adStatList;
        } catch (SQLException e) {
            e.printStackTrace();// SQLException
            // - if the database cannot be opened
            return null;
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
    }

    /**
     * 用来办完成表数据的创建以及表数据版本的管理
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // An autoincrement _id is never reused after deletion, so an id sent in one upload
            // cannot match a newer row.
            db.execSQL("create table " + TABLE_NAME
                    + "(" + _ID + " integer primary key autoincrement, "
                    + ORDER_ID + " integer, "
                    + POSITION_ID + " integer, "
                    + STAT_TYPE + " integer, "
                    + STAT_VALUE + " integer, "
                    + STAT_BUSINESS + " text);");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 降级时与升级同样处理
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Schema changes are handled by dropping all stored rows rather than migrating them.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }


    }
}
