/*
 * Maps one row of the file_backup table, which tracks a file's backup status by volume and path.
 * Static helpers query, update and delete such rows through a ContentResolver. Path-scoped helpers
 * reuse prebuilt selection strings, and their ? placeholders are filled in a fixed order: volume
 * id, path, depth, then the low and high bounds of a path-prefix range. Instance methods move a
 * record between the MODIFIED, SYNCING, SYNCED and FAILED states by rewriting its in-memory
 * columns, and a newly built record starts as MODIFIED. Query helpers turn each returned cursor
 * row into a record bound to the Uri that was queried.
 */
package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.SqlUtils;
import cn.sybedor.android.utils.DebugFlags;
import cn.sybedor.android.utils.VolumeInfo;
import cn.sybedor.android.utils.FileLocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FileBackupRecord extends AbsData{
	
	private static final String LOG_TAG = "FileBackupRecord";
	
	public static final String TABLE_NAME = "file_backup";
	public static final String VOLUME = "volume";
	public static final String PATH = "path";
	public static final String ACCOUNT = "account";
	public static final String NAME = "name";
	public static final String ABSPATH = "abspath";
	public static final String DEPTH = "depth";
	public static final String NAME_TYPE = "name_type";
	public static final String STATE = "state";
	public static final String MODTIME = "modtime";
	public static final String SIZE = "size";
	public static final String SHA1 = "sha1";
	/**
	 * The SYNCED_ columns keep the values from the last completed sync; synced() copies them from
	 * MODTIME, SIZE and SHA1.
	 */
	public static final String SYNCED_MODTIME = "sync_modtime";
	public static final String SYNCED_SIZE = "sync_size";
	public static final String SYNCED_SHA1 = "sync_sha1";
	public static final String TIME_CHANGE_FOUND = "time_change_found";
	public static final String TIME_ADD_TRAN= "time_add_tran";
	public static final String TIME_COMPLETE= "time_complete";
	public static final String TID = "tid";
	public static final String ERROR = "errCode";
	
	@Deprecated
	public static final String LOCAL_PATH = "local_path";
	
	/**
	 * Codes stored in STATE; modified, syncing, synced, syncFailed, restart and reset move a
	 * record between them.
	 */
	public static final int STATE_MODIFIED = 0;
	public static final int STATE_SYNCING = 1;
	public static final int STATE_SYNCED = 2;
	public static final int STATE_FAILED = 3;
	
	public static final long TIME_UNKNOW = -1;
	public static final long TIME_UNDEFINE = 0;
	
	public static final int DATABASE_VERSION = 2;
	
	/**
	 * Read once at class load and off by default; when on, modified() logs the path of each change
	 * it marks.
	 */
	private static final boolean LOGV = DebugFlags.getBoolean(
					"ksc.mid.log.backup", false);
	private final Uri mBaseUri;
	
	/**
	 * Column-type sets passed to AbsData by every constructor, so each column is read and written
	 * with its SQL type; "_id" is typed as int.
	 */
	private static final Set COLUMN_INT;
	private static final Set COLUMN_STR;
	private static final Set COLUMN_LONG;
	static {
		COLUMN_INT = new HashSet();
		COLUMN_STR = new HashSet();
		COLUMN_LONG = new HashSet();
		COLUMN_INT.add("_id");
		COLUMN_INT.add(TID);
		COLUMN_INT.add(STATE);
		COLUMN_INT.add(DEPTH);
		COLUMN_INT.add(ERROR);
		COLUMN_INT.add(NAME_TYPE);
		
		COLUMN_STR.add(VOLUME);
		COLUMN_STR.add(PATH);
		COLUMN_STR.add(ACCOUNT);
		COLUMN_STR.add(NAME);
		COLUMN_STR.add(ABSPATH);
		COLUMN_STR.add(SHA1);
		COLUMN_STR.add(SYNCED_SHA1);
		
		COLUMN_LONG.add(MODTIME);
		COLUMN_LONG.add(SIZE);
		COLUMN_LONG.add(SYNCED_MODTIME);
		COLUMN_LONG.add(SYNCED_SIZE);
		COLUMN_LONG.add(TIME_CHANGE_FOUND);
		COLUMN_LONG.add(TIME_ADD_TRAN);
		COLUMN_LONG.add(TIME_COMPLETE);
	}
	
	/**
	 * Built once in the static block below; each caller's params array must follow the placeholder
	 * order of the selection it uses.
	 */
	private static final String SELECTION_SELF;
	private static final String SELECTION_CHILDREN;
	private static final String SELECTION_CHILDREN_INROOT;
	private static final String SELECTION_SELF_CHILDREN;
	private static final String SELECTION_SELF_CHILDREN_INROOT;
	private static final String SELECTION_WITH_TID;
	private static final String SELECTION_WITH_TID_INROOT;
	private static final String SELECTION_WITH_DEPTH;
	private static final String SELECTION_WITH_DEPTH_INROOT;
	private static final String SELECTION_BY_STATE;
	
	static {
		final String columnDepth = SqlUtils.whereEquals(DEPTH);
		final String columnDepthLow = SqlUtils.formatSelection("%s>=?", new String[]{DEPTH});
		// Used with the bounds path+'/' and path+'0'. Because '0' is the character right after
		// '/', this range holds exactly the paths that begin with path+'/': for "a/b" the range
		// ("a/b/", "a/b0") holds "a/b/c" but not "a/bc" or "a/b" itself.
		final String columnPathHigh = SqlUtils.formatSelection("%s>?", new String[]{PATH});
		final String columnPathLow = SqlUtils.formatSelection("%s<?", new String[]{PATH});
		final String columnTidNotEq = SqlUtils.formatSelection("%s<>?", new String[]{TID});
		final String columnName = SqlUtils.whereEquals(NAME);
		final String columnVolume = SqlUtils.whereEquals(VOLUME);
		SELECTION_SELF = SqlUtils.whereAllEquals(new String[]{VOLUME, PATH});
		// Direct children: volume, depth exactly one more than the parent, then the prefix range;
		// params are volume, depth, low bound, high bound.
		SELECTION_CHILDREN = SqlUtils.andJoin(
				columnVolume, columnDepth, columnPathHigh, columnPathLow);
		// At the root there is no prefix range, so the match is every row on the volume at the
		// given depth.
		SELECTION_CHILDREN_INROOT = SqlUtils.andJoin(columnVolume, columnDepth);
		
		final String pathDepthFilter = SqlUtils.andJoin(
				columnDepthLow, columnPathHigh, columnPathLow);
		// Matches the row itself, or any row at least one level deeper inside the prefix range;
		// the volume test sits only in the self branch. Params are volume, path, depth, low bound,
		// high bound.
		SELECTION_SELF_CHILDREN = SqlUtils.orJoin(
				new String[]{SELECTION_SELF, pathDepthFilter});
		SELECTION_SELF_CHILDREN_INROOT = SqlUtils.orJoin(
				new String[]{SELECTION_SELF, columnDepthLow});
		// Puts a TID<>? test in front, so the params list starts with the tid value (callers pass
		// "0").
		SELECTION_WITH_TID = SqlUtils.andJoin(
				columnTidNotEq, SELECTION_SELF_CHILDREN);
		SELECTION_WITH_TID_INROOT = SqlUtils.andJoin(
				columnTidNotEq, SELECTION_SELF_CHILDREN_INROOT);
		
		// The NAME equality comes first, so the first param binds to NAME, followed by the minimum
		// depth and the range bounds.
		SELECTION_WITH_DEPTH = SqlUtils.andJoin(columnName, pathDepthFilter);
		SELECTION_WITH_DEPTH_INROOT = SqlUtils.andJoin(columnName, columnDepthLow);
		
		SELECTION_BY_STATE = SqlUtils.whereEquals(STATE);
	}
	
	/**
	 * Wraps the cursor's current row; the cursor is not moved here.
	 */
	public FileBackupRecord(Uri baseUri, Cursor cursor) {
		super(cursor, true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
		mBaseUri = baseUri;
	}
	
	/**
	 * Builds a record not yet read from the table. A null volume or volume id is stored as "", and
	 * the query helpers substitute "" in the same way, so the row can still be matched. Depth is
	 * derived from the path, and modified() marks the record MODIFIED with the change time set to
	 * now.
	 */
	public FileBackupRecord(Uri baseUri,
					VolumeInfo volumeInfo,
					String path,
					String account,
					String name,
					String absPath,
					int nameType) {
		super(true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
		mBaseUri = baseUri;
		String volumeId = "";
		if (volumeInfo != null)
			volumeId = volumeInfo.volumeId;
		if (volumeId == null)
			volumeId = "";
		setString(VOLUME, volumeId);
		setString(PATH, path);
		setInt(DEPTH, KssFile.getDepth(path));
		setString(ACCOUNT, account);
		setString(NAME, name);
		setString(ABSPATH, absPath);
		setInt(NAME_TYPE, nameType);
		modified();
	}
	
	/**
	 * Appends an "abspath LIKE '...' ESCAPE '\'" clause that turns a glob into a LIKE pattern: *
	 * becomes %, ? becomes _, a literal \, _ or % is escaped with a backslash, and ' is doubled.
	 * start and end are copied verbatim so callers can add wildcards; for example, name "a_b*"
	 * with start "%/" gives abspath LIKE '%/a\_b%' ESCAPE '\'.
	 */
	private static void append(StringBuilder sb, String name,
					String start, String end) {
		sb.append(ABSPATH);
		sb.append(" LIKE '");
		if (!TextUtils.isEmpty(start))
			sb.append(start);
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			switch (c) {
			case '*':
				sb.append('%');
				break;
			case '?':
				sb.append('_');
				break;
			case '\\':
			case '_':
			case '%':
				sb.append('\\').append(c);
				break;
			case '\'':
				sb.append('\'').append(c);
				break;
			default:
				sb.append(c);
			}
		}
		if (!TextUtils.isEmpty(end))
			sb.append(end);
		sb.append("' ESCAPE '\\' ");
	}
	
	/**
	 * When accounts are given, an ACCOUNT IN (...) clause is added from SQL-escaped literals. This
	 * limits rows to those accounts without adding placeholders, so params still line up. Failures
	 * are logged and swallowed, and the caller cannot tell whether anything was deleted.
	 */
	private static void delete(ContentResolver cr, Uri uri,
			String selection, String[] params, String... ignoreAccounts) {
		try {
			StringBuilder sb = new StringBuilder();
			if (ignoreAccounts != null && ignoreAccounts.length > 0) {
				for (int i = 0; i < ignoreAccounts.length; i++) {
					if (i > 0)
						sb.append(',');
					DatabaseUtils.appendEscapedSQLString(sb, ignoreAccounts[i]);
				}
				selection = SqlUtils.andJoin(selection, SqlUtils.formatSelection(
						"%s IN ( %s )", new String[]{ACCOUNT, sb.toString()}));
			}
			cr.delete(uri, selection, params);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Failed delete in backup database", e);
		}
	}
	
	/**
	 * Deletes the row at fl's path together with every row below it. For an empty path the
	 * selection is the row itself or any row at depth one or more.
	 */
	public static void deleteSelfAndChildren(ContentResolver cr, Uri uri,
			FileLocation fl, String... ignoreAccounts) {
		String account = null;
		if (fl.volume != null)
			account = fl.volume.volumeId;
		String path = fl.path;
		if (account == null)
			account = "";
		int depth = KssFile.getDepth(path);
		String selection;
		String[] params;
		if (TextUtils.isEmpty(path)) {
			selection = SELECTION_SELF_CHILDREN_INROOT;
			params = new String[]{
					account,
					path,
					String.valueOf(depth + 1)
			};
		} else {
			selection = SELECTION_SELF_CHILDREN;
			params = new String[]{
			account,
			path,
			String.valueOf(depth + 1),
			path + '/',
			path + '0'
			};
		}
		delete(cr, uri, selection, params, ignoreAccounts);
	}
	
	/**
	 * Returns a new builder for the given uid on each call.
	 */
	public static DataTableInfo getDBBuilder(Context context, String uid) {
		return new BackupDatabaseBuilder(uid, context);
	}
	
	/**
	 * For each pattern, ORs four LIKE clauses so that a pattern matches whole path segments:
	 * abspath equals it, ends with "/p", starts with "p/", or contains "/p/". For example, "tmp"
	 * matches "tmp", "x/tmp", "tmp/y" and "x/tmp/y" but not "xtmp". Clauses for different patterns
	 * are also ORed, and the method returns null when there are no patterns.
	 */
	private static String getSelectionFromIgnores(String[] ignoreAccounts) {
		if (ignoreAccounts == null || ignoreAccounts.length <= 0)
			return null;
		
		StringBuilder sb = new StringBuilder();
		for (String account : ignoreAccounts) {
			if (sb.length()>0)
				sb.append(" OR ");
			
			append(sb, account, null, null);
			sb.append(" OR ");
			append(sb, account, "%/", null);
			sb.append(" OR ");
			append(sb, account, null, "/%");
			sb.append(" OR ");
			append(sb, account, "%/", "/%");
		}
		return sb.toString();
	}

	/**
	 * Runs the query and builds one record per row. Any error, including a null cursor, is logged,
	 * and the set then holds whatever rows were read so far (possibly none); the result is never
	 * null. The cursor is closed in every case.
	 */
	private static HashSet query(ContentResolver cr, Uri uri, 
			String selection, String[] params, String... ignoreAccounts) {
		Cursor cursor = null;
		HashSet result = new HashSet();
		try {
			if (ignoreAccounts != null && ignoreAccounts.length > 0) {
				selection = SqlUtils.andJoin(selection, SqlUtils.formatSelection(
						"%s IN ( %s )", 
						new String[]{ACCOUNT, SqlUtils.joinValues((Object[])ignoreAccounts)}));
			}
			
			cursor = cr.query(uri, null, selection, params, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(new FileBackupRecord(uri, cursor));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Failed query in backup database", e);
		} finally {
			IoUtils.closeQuietly(LOG_TAG, cursor);
		}
		return result;
	}
	
	/**
	 * Returns null when there are no patterns; otherwise returns rows not in STATE_SYNCED whose
	 * abspath matches any pattern. The LIKE clauses are inline literals, so the STATE value is the
	 * only bound param.
	 */
	public static HashSet queryByIgnores(ContentResolver cr, Uri uri,
			String[] ignoresPath, String... ignoreAccounts) {
		String selection = getSelectionFromIgnores(ignoresPath);
		if (selection == null)
			return null;
		
		selection = SqlUtils.andJoin(
				SqlUtils.formatSelection("%s<>?", new String[]{STATE}), selection);
		String[] params = new String[] {
				String.valueOf(STATE_SYNCED)
		};
		return query(cr, uri, selection, params, ignoreAccounts);
	}
	
	public static HashSet queryByName(ContentResolver cr, Uri uri,
			String name, String... ignoreAccounts) {
		String selection = SqlUtils.whereEquals(NAME);

		String[] params = new String[] {
				name
		};
		return query(cr, uri, selection, params, ignoreAccounts);
	}
	
	public static HashSet queryByState(ContentResolver cr, Uri uri,
			int state, String... ignoreAccounts) {
		String[] params = new String[] {
				String.valueOf(state)
		};
		return query(cr, uri, SELECTION_BY_STATE, params, ignoreAccounts);
	}

	/**
	 * Returns null when no tids are given. The ids are written into the IN list itself, so no
	 * params are bound and no account filter is applied.
	 */
	public static Set queryByTid(ContentResolver cr, Uri uri, int... tids) {
		if (tids == null || tids.length <= 0)
			return null;
		
		Integer[] params = new Integer[tids.length];
		for (int i = 0; i < tids.length; i ++)
			params[i] = Integer.valueOf(tids[i]);

		String selection = SqlUtils.formatSelection("%s IN ( %s )",
				new String[]{TID, SqlUtils.joinValues((Object[]) params)});
		return query(cr, uri, selection, null);
	}
	
	/**
	 * Returns direct children only, one level below fl's path; for an empty path, returns every
	 * row on the volume at depth one.
	 */
	public static HashSet queryChildren(ContentResolver cr, Uri uri,
			FileLocation fl, String... ignoreAccounts) {
		String path = fl.path;
		String account = null;
		if (fl.volume != null)
			account = fl.volume.volumeId;
		if (account == null)
			account = "";
		int depth = KssFile.getDepth(path);
		String selection;
		String[] params;
		if (TextUtils.isEmpty(path)) {
			selection = SELECTION_CHILDREN_INROOT;
			params = new String[] {
					account,
					String.valueOf(depth + 1)
			};
		} else {
			selection = SELECTION_CHILDREN;
			params = new String[] {
					account,
					String.valueOf(depth + 1),
					path + '/',
					path + '0'
			};
		}
		return query(cr, uri, selection, params, ignoreAccounts);
	}
	
	/**
	 * The path is passed through unchanged, so this matches the single row with that volume and
	 * path.
	 */
	public static HashSet querySelf(ContentResolver cr, Uri uri,
			FileLocation fl, String... ignoreAccounts) {
		String account = null;
		if (fl.volume != null)
			account = fl.volume.volumeId;
		String[] params = new String[] {
				account != null ? account : "",
				fl.path
		};
		return query(cr, uri, SELECTION_SELF, params, ignoreAccounts);
	}
	
	/**
	 * Uses the same scope as deleteSelfAndChildren but keeps only rows whose TID is not 0.
	 * syncing() sets a TID, and modified() and reset() clear it.
	 */
	public static HashSet querySelfAndChildrenWithTid(ContentResolver cr, Uri uri,
			FileLocation fl, String... ignoreAccounts) {
		String account = null;
		if (fl.volume != null)
			account = fl.volume.volumeId;
		if (account == null)
			account = "";
		String name = fl.path;
		int depth = KssFile.getDepth(name);
		String[] params;
		String selection;
		if (TextUtils.isEmpty(name)) {
			selection = SELECTION_WITH_TID_INROOT;
			params = new String[] {
					"0", account, name, String.valueOf(depth + 1)
			};
		} else {
			selection = SELECTION_WITH_TID;
			params = new String[] {
					"0", account, name, String.valueOf(depth + 1),
					name + '/', name + '0'
			};
		}

		return query(cr, uri, selection, params, ignoreAccounts);
	}

	/**
	 * The account argument binds to the NAME column. The depth floor is depth+1+withDepth, so
	 * withDepth 0 returns every descendant and withDepth 2 skips the first two levels below path.
	 * Volumes in ignoreVolume are excluded with NOT IN.
	 */
	public static Set queryWithDepth(ContentResolver cr, Uri uri,
			String account, String path, int withDepth,
			ArrayList ignoreVolume, String... ignoreAccounts) {
		int depth = KssFile.getDepth(path);
		String selection;
		String[] params;
		if (TextUtils.isEmpty(path)) {
			selection = SELECTION_WITH_DEPTH_INROOT;
			params = new String[] {
					account,
					String.valueOf(depth + 1 + withDepth)
			};
		} else {
			selection = SELECTION_WITH_DEPTH;
			params = new String[] {
					account,
					String.valueOf(depth + 1 + withDepth),
					path + '/',
					path + '0'
			};
		}
		
		if (ignoreVolume != null && !ignoreVolume.isEmpty()) {
			selection = SqlUtils.andJoin(selection, SqlUtils.formatSelection(
					"%s NOT IN ( %s )",
					new String[]{VOLUME, SqlUtils.joinValues(ignoreVolume.toArray())}));
		}
		
		return query(cr, uri, selection, params, ignoreAccounts);
	}
	
	/**
	 * Works in two steps over the row and its descendants. First it updates every match to SYNCED,
	 * clearing TID, error, change time, MODTIME, SIZE and SHA1. Then it deletes the matches whose
	 * SYNCED_SHA1 is empty or null. The extra "" param goes last to fill the SYNCED_SHA1=?
	 * placeholder, and the account clause uses literals, so the params stay aligned.
	 */
	public static void resetSelfAndChildren(ContentResolver cr, Uri uri,
			FileLocation fl, String... ignoreAccounts) {
		String account = null;
		if (fl.volume != null)
			account = fl.volume.volumeId;
		if (account == null)
			account = "";
		String path = fl.path;
		int depth = KssFile.getDepth(path);
		String selection;
		String[] params;
		if (TextUtils.isEmpty(path)) {
			selection = SELECTION_SELF_CHILDREN_INROOT;
			params = new String[]{
					account,
					path,
					String.valueOf(depth + 1)
			};
		} else {
			selection = SELECTION_SELF_CHILDREN;
			params = new String[]{
			account,
			path,
			String.valueOf(depth + 1),
			path + '/',
			path + '0'
			};
		}
		
		ContentValues v = new ContentValues();
		v.put(TID, Integer.valueOf(0));
		v.put(ERROR, Integer.valueOf(0));
		v.put(TIME_CHANGE_FOUND, Integer.valueOf(0));
		v.put(MODTIME, Integer.valueOf(0));
		v.put(SIZE, Integer.valueOf(0));
		v.put(SHA1, "");
		v.put(STATE, Integer.valueOf(STATE_SYNCED));
		update(cr, uri, v, selection, params, ignoreAccounts);
		
		String delSelection = SqlUtils.andJoin(selection, SqlUtils.orJoin(
				new String[]{
						SqlUtils.whereEquals(SYNCED_SHA1), 
						SqlUtils.formatSelection("%s IS NULL", new String[]{SYNCED_SHA1})}
				));
		delete(cr, uri, delSelection,  SqlUtils.concatArgs(new String[][]{params, {""}}), 
				ignoreAccounts);
	}
	
	/**
	 * Adds the same account clause as delete() before updating; errors are logged and swallowed.
	 */
	private static void update(ContentResolver cr, Uri uri, ContentValues v,
			String selection, String[] params, String... ignoreAccounts) {
		try {
			StringBuilder sb = new StringBuilder();
			if (ignoreAccounts != null && ignoreAccounts.length > 0) {
				for (int i = 0; i < ignoreAccounts.length; i++) {
					if (i > 0)
						sb.append(',');
					DatabaseUtils.appendEscapedSQLString(sb, ignoreAccounts[i]);
				}
				selection = SqlUtils.andJoin(selection, SqlUtils.formatSelection(
						"%s IN ( %s )", new String[]{ACCOUNT, sb.toString()}));
			}
			cr.update(uri, v, selection, params);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Failed delete in backup database", e);
		}
	}
	
	/**
	 * Returns the Uri given at construction; the query helpers pass the Uri they queried.
	 */
	@Override
	protected Uri getBaseUri() {
		return mBaseUri;
	}
	
	/**
	 * Clears the transfer fields and hash, sets the change-found time to now and sets MODIFIED.
	 * The SYNCED_ columns are left untouched.
	 */
	public void modified() {
		setInt(TID, 0);
		setInt(ERROR, 0);
		setLong(TIME_CHANGE_FOUND, System.currentTimeMillis());
		setLong(MODTIME, 0);
		setLong(SIZE, 0);
		setString(SHA1, "");
		setInt(STATE, STATE_MODIFIED);
		
		if (LOGV) {
			Logger.log(LOG_TAG, "Found changes: " + getString(PATH));
		}
	}
	
	/**
	 * Does nothing when the record is already SYNCED. Otherwise it clears the same fields as
	 * modified() but sets the change time to 0 instead of now. The SYNCED_ values are kept.
	 */
	public void reset() {
		int state = getInt(STATE);
		if (state != STATE_SYNCED) {
			setInt(TID, 0);
			setInt(ERROR, 0);
			setLong(TIME_CHANGE_FOUND, 0);
			setLong(MODTIME, 0);
			setLong(SIZE, 0);
			setString(SHA1, "");
			setInt(STATE, STATE_SYNCED);
		}
	}
	
	/**
	 * Same column changes as modified(), but without the verbose log.
	 */
	public void resetInfo() {
		setInt(TID, 0);
		setInt(ERROR, 0);
		setLong(TIME_CHANGE_FOUND, System.currentTimeMillis());
		setLong(MODTIME, 0);
		setLong(SIZE, 0);
		setString(SHA1, "");
		setInt(STATE, STATE_MODIFIED);
	}
	
	/**
	 * The new name and name type are always applied; the state is reverted to MODIFIED only from
	 * SYNCING, so a FAILED or SYNCED record keeps its state.
	 */
	public void resetInfo(String newName, int newNameType) {
		setString(NAME, newName);
		setInt(NAME_TYPE, newNameType);
		int state = getInt(STATE);
		if (state == STATE_SYNCING) {
			setInt(TID, 0);
			setInt(ERROR, 0);
			setLong(TIME_CHANGE_FOUND, System.currentTimeMillis());
			setLong(MODTIME, 0);
			setLong(SIZE, 0);
			setString(SHA1, "");
			setInt(STATE, STATE_MODIFIED);
		}
	}
	
	/**
	 * Resumes a FAILED record only when it still has a TID above 0, which happens when syncFailed
	 * was called with isFinish false; otherwise the record stays FAILED.
	 */
	public void restart() {
		if (getInt(STATE) == STATE_FAILED) {
			int tid = getInt(TID);
			if (tid > 0)
				setInt(STATE, STATE_SYNCING);
		}
	}
	
	/**
	 * Passing isFinish true clears TID, so a later restart() leaves the record FAILED.
	 */
	public void syncFailed(int error, boolean isFinish) {
		if (isFinish)
			setInt(TID, 0);
		setInt(ERROR, error);
		setInt(STATE, STATE_FAILED);
	}
	
	/**
	 * Acts only on a SYNCING record, so calls in any other state are ignored. It copies the
	 * current MODTIME, SIZE and SHA1 into the SYNCED_ columns and records the completion time.
	 */
	public void synced() {
		if (getInt(STATE) == STATE_SYNCING) {
			setInt(TID, 0);
			setInt(ERROR, 0);
			setLong(TIME_COMPLETE, System.currentTimeMillis());
			setLong(SYNCED_MODTIME, getLong(MODTIME));
			setLong(SYNCED_SIZE, getLong(SIZE));
			setString(SYNCED_SHA1, getString(SHA1));
			setInt(STATE, STATE_SYNCED);
		}
	}
	
	/**
	 * Runs regardless of state. The time is written to both modtime columns, SIZE is taken from
	 * SYNCED_SIZE, and neither SHA1 column changes.
	 */
	public void synced(long time) {
		setInt(TID, 0);
		setInt(ERROR, 0);
		setLong(MODTIME, time);
		setLong(SIZE, getLong(SYNCED_SIZE));
		setLong(SYNCED_MODTIME, time);
		setInt(STATE, STATE_SYNCED);
	}
	
	/**
	 * Stores the values that synced() later copies into the SYNCED_ columns, and always sets
	 * SYNCING.
	 */
	public void syncing (int tid, long time, long size, String sha1,
			long timeAddTran) {
		setInt(TID, tid);
		setInt(ERROR, 0);
		setLong(TIME_ADD_TRAN, timeAddTran);
		setLong(MODTIME, time);
		setLong(SIZE, size);
		setString(SHA1, sha1);
		setInt(STATE, STATE_SYNCING);
	}
	
	/**
	 * Updates MODTIME only; the state and all other columns stay as they are.
	 */
	public void syncing(long time) {
		setLong(MODTIME, time);
	}

}
