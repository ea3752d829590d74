/*
 * Row model for the local file index table, where each row holds a file path with its modification
 * time, size, SHA-1 and the last time it was checked. The static column sets tell AbsData which
 * columns are read and written as int, string or long. The DATABASE, TABLE_NAME, BUILDER and
 * CONTENT_NAME constants are the public fields SimpleSubProvider reads by reflection to serve this
 * table. The static helpers find or delete rows by path through a ContentResolver against
 * getContentUri.
 */
package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableBuilder;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.SqlUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 本地文件索引数据
 */
public class LocalIndex extends AbsData {
	public static final String TABLE_NAME = "local_index";
	public static final String CONTENT_NAME = "local_index";
	
	public static final String DATABASE = "local_index.db";
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * Column names grouped by type and handed to AbsData by both constructors; _ID is the only int
	 * column.
	 */
	private static final Set COLUMN_INT = new HashSet();
	private static final Set COLUMN_STR = new HashSet(); 
	private static final Set COLUMN_LONG = new HashSet();
	
	static{
		COLUMN_INT.add(_ID);
		
		COLUMN_STR.add(LocalIndex.PATH);
		COLUMN_STR.add(LocalIndex.SHA1);
		
		COLUMN_LONG.add(LocalIndex.MODTIME);
		COLUMN_LONG.add(LocalIndex.SIZE);
		COLUMN_LONG.add(LocalIndex.CHECK_TIME);
	}
	
	public static final String PATH = "path";

	public static final String MODTIME = "modtime";

	public static final String SHA1 = "sha1";

	public static final String SIZE = "size";
	
	/**
	 * 上次检查的毫秒时间戳
	 */
	public static final String CHECK_TIME = "checktime";

	public static final long SAFE_DUR = 1000;
	
	/**
	 * Five minutes, or 300,000 ms: the smallest gap from the stored check time that setChecked
	 * acts on.
	 */
	private static final long CHECK_UPDATE_DUR = 5*60*1000;
	
	public static final DataTableBuilder BUILDER =
		new LocalIndexTableInfo(TABLE_NAME);
	
	private static Uri sContentUri;
	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}
	
	public LocalIndex(){
		super(true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
	}
	
	public LocalIndex(Cursor c){
		super(c, true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
	}
	
	public long getModTime() {
		return getLong(MODTIME);
	}

	public String getPath() {
		return getString(PATH);
	}

	public String getSha1() {
		return getString(SHA1);
	}

	public long getSize() {
		return getLong(SIZE);
	}
	
	/**
	 * Stores the current time only when it is at least CHECK_UPDATE_DUR away from the stored value
	 * in either direction, so a clock moved backwards also triggers a write. Example: stored
	 * 1,000,000 and now 1,200,000 differ by 200,000, which is under 300,000, so nothing changes.
	 */
	public void setChecked(){
		long checkTime = getLong(CHECK_TIME);
		long time_now = System.currentTimeMillis();
		if(Math.abs(time_now - checkTime) >= CHECK_UPDATE_DUR){
			setLong(CHECK_TIME, time_now);
		}
	}

	public void setModTime(long modTime) {
		setLong(MODTIME, modTime);
	}

	public void setPath(String path) {
		setString(PATH, path);
	}

	public void setSha1(String sha1) {
		setString(SHA1, sha1);
	}

	public void setSize(long size) {
		setLong(SIZE, size);
	}
	
	/**
	 * Built once from the base provider URI plus CONTENT_NAME, then cached in sContentUri.
	 */
	public static Uri getContentUri(){
		if(sContentUri == null){
			sContentUri = 
				Uri.withAppendedPath(BaseDataProvider.getContentUri(), CONTENT_NAME);
		}
		return sContentUri;
	}
	
	private static final String LOG_TAG = "LocalIndex";
	/**
	 * First queries the paths matched by the combined selection: the path itself, OR the SqlUtils
	 * like-selection built from path plus "/". Then it deletes with that same selection, but only
	 * when the query found rows. Returns the collected paths, or an empty array if none matched.
	 */
	public static String[] deleteByPath(ContentResolver resolver, String path){
		String select =
			SqlUtils.joinOr(new String[]{
					SqlUtils.equalsSelection(PATH),
					SqlUtils.likeSelection(PATH, path+"/")});
		String [] args = new String[]{
				path
		};
		
		Cursor c = null;
		ArrayList list = new ArrayList();
		try{
			c = resolver.query(
					getContentUri(), 
					new String[]{PATH}, 
					select, 
					args, 
					null);
			
			final int indexPath = c.getColumnIndexOrThrow(PATH);
			c.moveToFirst();
			while(!c.isAfterLast()){
				list.add(c.getString(indexPath));
				c.moveToNext();
			}
		}finally{
			IoUtils.closeQuietly(LOG_TAG, c);
		}
		
		if(!list.isEmpty()){
			resolver.delete(
					getContentUri(), 
					select,
					args);
		}
		String[] result = new String[list.size()];
		return (String[]) list.toArray(result);
	}
	
	/**
	 * Returns the first row whose path equals the argument, or null when the cursor is null or
	 * empty; the cursor is closed before returning in every case.
	 */
	public static LocalIndex getByPath(ContentResolver resolver, String path){
		String select = SqlUtils.equalsSelection(PATH);
		String [] args = new String[]{
				path
		};
		
		Cursor c = null;
		try{
			c = resolver.query(
					getContentUri(), 
					null, 
					select, 
					args, 
					null);
			if((null != c)
					&& c.moveToFirst()){
				return new LocalIndex(c);
			}
		}finally{
			IoUtils.closeQuietly(LOG_TAG, c);
		}
		return null;
	}
}
