/*
 * Tracks one offline sync task as a row of the file_task table, matched by path, type and extra.
 * syncWithDB loads the stored row, and the commit methods call it first only if it has not yet
 * succeeded. commitStart stamps task_time, while commitEnd clears it and records the outcome, each
 * writing back through commitChange. isNeedRefresh judges staleness from update_time.
 */
package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.SqlUtils;

import java.util.HashSet;

/**
 * 同步离线任务
 */
public class DBTask extends AbsData {
	
	static final DataTableInfo fileTaskStore =
		new RemoteContactTable("kss_file_task");
	
	private static final long EXPIRE_TIME = 3888000000L; /* 45 * 24 * 3600 * 1000 */
	private static final long CURSOR_EXPIRE_TIME = 5000L; // 5秒
	
	//任务归类
	public static final String TYPE = "type";
	
	public static final int TYPE_FOLDER_FILTER = 0;
	public static final int TYPE_METADATA = 1;
	public static final int TYPE_SHARE_METADATA = 2;
	public static final int TYPE_SHAREINFO = 3;
	public static final int TYPE_SHARE_USER = 4;
	public static final int TYPE_FILEDIFF = 5;
	public static final int TYPE_SHAREDIFF = 6;
	private static final int TYPE_MIN = 0;
	private static final int TYPE_MAX = TYPE_SHAREDIFF;
	
	/**
	 * Column names grouped by value type and handed to AbsData for reading and writing each field.
	 */
	private static final HashSet COLUMNS_INT = new HashSet(); 
	private static final HashSet COLUMNS_STR = new HashSet();
	private static final HashSet COLUMNS_LONG = new HashSet();
	private static final HashSet COLUMNS_BOOL = new HashSet();
	
    private static final String WHERE = SqlUtils.whereAnd(
    		new String[]{"path", "type", "extra"});
    
	static {
		COLUMNS_INT.add("_id");
		COLUMNS_STR.add("path");
		COLUMNS_INT.add("type");
		COLUMNS_STR.add("extra");
		COLUMNS_LONG.add("task_time");
		COLUMNS_LONG.add("update_time");
		COLUMNS_BOOL.add("success");
	}
	
	private static Uri sContentUri = null;
	
	static Uri getFileTaskUri() {
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(
					BaseDataProvider.getContentUri(), 
					"file_task");
		}
		return sContentUri;
	}
	
	private boolean queryed;
	
	public DBTask(String path, int type, String extra) {
		super(false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
		setString("path", path);
		setInt("type", type);
		setString("extra", extra);
		
		queryed = false;
	}
	
	private boolean isStarted() {
		// A task counts as started only with a positive id and a nonzero task_time. commitEnd
		// therefore records success and update_time only after a start was recorded on a stored
		// row.
		return getId() > 0 && getLong("task_time") != 0;
	}
	
	private void syncIfNot(Context context) {
		if (!queryed) { 
			syncWithDB(context);
		}
	}
	
	public synchronized void commitEnd(Context context, boolean success) {
		syncIfNot(context);
		
		if (isStarted()) {
			setLong("task_time", 0L);
			setBoolean("success", success);
			// update_time moves only on success, so a failed run leaves the task stale for
			// isNeedRefresh.
			if (success) {
				setLong("update_time", System.currentTimeMillis());
			}
		}
		commitChange(context.getContentResolver());
	}
	
	public synchronized void commitStart(Context context) {
		syncIfNot(context);
		setLong("task_time", System.currentTimeMillis());
		commitChange(context.getContentResolver());
	}
	
	@Override
	protected Uri getBaseUri() {
		return getFileTaskUri();
	}
	
	public boolean isForShare() {
		boolean share = false;
		switch (getInt("type")) {
		case TYPE_SHARE_METADATA:
		case TYPE_SHAREINFO:
		case TYPE_SHARE_USER:
		case TYPE_SHAREDIFF:
			share = true;
			break;
		}
		return share;
	}
	
	public synchronized boolean isNeedRefresh() {
		// The two diff types go stale after 5 seconds and all others after 45 days. For example, a
		// TYPE_FILEDIFF task updated at 10,000 ms is stale at 16,000 ms, since 6,000 > 5,000. A
		// negative id always forces a refresh.
		long expire = (getInt("type") == TYPE_FILEDIFF 
						|| getInt("type") == TYPE_SHAREDIFF) 
							? CURSOR_EXPIRE_TIME : EXPIRE_TIME;
		return getId() < 0 || System.currentTimeMillis() - getLong("update_time") > expire;
	}
	
	public void syncWithDB(Context context) {
		String path = getString("path");
		int type = getInt("type");
		String extra = getString("extra");
		if (path == null || type < TYPE_MIN || type > TYPE_MAX) {
			throw new IllegalArgumentException();
		}
		
		ContentResolver resolver = context.getContentResolver();
		// Arguments follow the path, type, extra order given to whereAnd, and a null extra is sent
		// as the empty string.
		String[] args = new String[]{path, String.valueOf(type), extra == null ? "" : extra};
		Cursor c = null;
		try {
			c = resolver.query(getFileTaskUri(), null, WHERE, args, null);
			// Only the first matching row is loaded. With no match, the constructor's fields stay
			// as they are, but queryed still becomes true. If the query throws, queryed stays
			// false and the next commit retries.
			if (c.moveToFirst()) {
				reload(c, false);
			}
		} finally {
			IoUtils.closeQuietly(null, c);
		}
		queryed = true;
	}
	
}
