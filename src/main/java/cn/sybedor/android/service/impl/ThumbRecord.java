/*
 * Models rows of the thumbInfo table in the .thumb.db database: an int _id, a sha1 string and an
 * access_time long. The static column-name sets tell AbsHelperData which type each column has, and
 * BUILDER is created after they are filled.
 */
package cn.sybedor.android.service.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DbOperator;
import cn.sybedor.android.utils.TableBuilder;

import java.util.HashSet;
import java.util.Set;

public class ThumbRecord extends AbsData.AbsHelperData {

	public static final String DATABASE = ".thumb.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "thumbInfo";
	
	private static final String LOG_TAG = "ThumbRecord";
	
	/**
	 * Each column name must sit in exactly one of these sets for the base class to read and write
	 * it with the matching type.
	 */
	private static final Set COLUMN_INT = new HashSet();
	private static final Set COLUMN_STR = new HashSet();
	private static final Set COLUMN_LONG = new HashSet();
	public static final TableBuilder BUILDER;
	
	static {
		COLUMN_INT.add("_id");
		
		COLUMN_STR.add("sha1");
		
		COLUMN_LONG.add("access_time");
		
		BUILDER = new ThumbTableBuilder(TABLE_NAME);
	}
	
	public ThumbRecord() {
		super(true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
	}
	
	/**
	 * Adds a new row with the current time through insert on each call; failures are logged and
	 * not passed on.
	 */
	public static void update(DbOperator operator, String sha1){
		try{
			ContentValues values = new ContentValues();
			values.put("sha1", sha1);
			values.put("access_time", System.currentTimeMillis());
			operator.insert(TABLE_NAME, null, values);
		} catch(Exception e){
			Logger.logException(LOG_TAG, e);
		}
	}
	
	public ThumbRecord(Cursor cursor) {
		super(cursor, true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	public void access(){
		// Changes only the in-memory value; nothing here writes it back to the table.
		setLong("access_time", System.currentTimeMillis());
	}
	
	public long getAccessTime(){
		return getLong("access_time");
	}
	
	public String getSha1() {
		return getString("sha1");
	}

	public void setSha1(String sha1) {
		setString("sha1", sha1);
	}
}
