/*
 * Maps one row of the t_filediff table in kss_diff.db on top of AbsData. A row holds a path,
 * account, state code, modification time and transfer id. The content Uri is built on first use
 * under the provider's base Uri, then reused for every instance.
 */
package cn.sybedor.android.provider;

import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FileDiff extends AbsData{
	public static final String CONTENT_NAME = "filediff";
	public static final String DATABASE = "kss_diff.db";
	public static final int DATABASE_VERSION = 3;
	public static final String TABLE_NAME = "t_filediff";
	public static final String PATH = "path";
	public static final String ACCOUNT = "account";
	public static final String STATE = "state";
	public static final String MODTIME = "modtime";
	public static final String TRANS_ID = "trans_id";
	
	/**
	 * State codes stored in STATE; they run from 2000 to 2003, unlike the 0 to 3 codes of
	 * FileBackupRecord.
	 */
	public static final int STATE_WAITING = 2000;
	public static final int STATE_RUNNING = 2001;
	public static final int STATE_FAIL = 2002;
	public static final int STATE_SUCCESS = 2003;
	
	private static final Set COLUMN_STR;
	private static final Set COLUMN_INT;
	private static final Set COLUMN_LONG;
	/**
	 * Stays null until the first getContentUri() call fills it.
	 */
	private static Uri sContentUri;
	
	/**
	 * Created once at class load for TABLE_NAME.
	 */
	public static final DataTableInfo BUILDER;
	
	static {
		COLUMN_INT = new HashSet();
		COLUMN_STR = new HashSet();
		COLUMN_LONG = new HashSet();
		COLUMN_INT.add("_id");
		COLUMN_INT.add(STATE);
		COLUMN_INT.add(TRANS_ID);
		COLUMN_STR.add(PATH);
		COLUMN_STR.add(ACCOUNT);
		COLUMN_LONG.add(MODTIME);
		sContentUri = null;
		BUILDER = new FileDiffDatabaseBuilder(TABLE_NAME);
	}
	
	public FileDiff(Cursor cursor) {
		super(cursor, true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
	}
	
	/**
	 * MODTIME comes from File.lastModified, which gives 0 when the file is missing or cannot be
	 * read; ACCOUNT, STATE and TRANS_ID stay unset.
	 */
	public FileDiff(String path) {
		super(true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);		
		setString(PATH, path);
		setLong(MODTIME, new File(path).lastModified());
	}
	
	/**
	 * On the first call, appends "filediff" to the provider's base Uri and caches the result for
	 * later calls.
	 */
	public static Uri getContentUri() {
		if (sContentUri == null)
			sContentUri = Uri.withAppendedPath(BaseDataProvider.getContentUri(), CONTENT_NAME);
		return sContentUri;
	}

	public String getAccount() {
		return getString(ACCOUNT);
	}
	
	@Override
	protected Uri getBaseUri() { 
		return getContentUri();
	}

	public long getModtime() {
		return getLong(MODTIME);
	}

	public String getPath() {
		return getString(PATH);
	}

	public int getState() {
		return getInt(STATE);
	}

	public int getTransId() {
		return getInt(TRANS_ID);
	}

	/**
	 * These setters pass the column and value unchanged to AbsData.
	 */
	@Override
	public void setInt(String column, int value) {
		super.setInt(column, value);
	}

	@Override
	public void setLong(String column, long value) {
		super.setLong(column, value);
	}

	@Override
	public void setString(String column, String value) {
		super.setString(column, value);
	}

	/**
	 * Returns the path column, which is null for a row that has none.
	 */
	@Override
	public String toString() {
		return getString(PATH);
	}
	

}
