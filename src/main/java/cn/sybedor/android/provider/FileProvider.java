/*
 * Serves the file database behind a content-provider front: raw UriMatcher codes are turned
 * through mMatchMap into local route codes, which pick a table from mTableMap and a branch in
 * query, insert, update, delete, bulkInsert or getType. Named call methods such as copy, move,
 * delete, mkdir, newfile and rebuild run under mCallLock, are built from those same routines, then
 * recompute cached folder statistics with rebuildFolderInfo and keep the KssFolder folder map in
 * step. Update, delete and every insert except a folder insert do nothing for a caller in another
 * process. Long writes are split into chunks of BULK_SIZE, and between chunks a call from this
 * process waits until stateIdle marks the provider idle. registerMatch must run before any
 * routing, and onCreate before any busy or idle call.
 */
package cn.sybedor.android.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.utils.DebugFlags;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.KssDatabaseHelper;
import cn.sybedor.android.utils.PreviewList;
import cn.sybedor.android.utils.SqlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public class FileProvider extends BaseProvider {

	private static final String LOG_TAG = "FileProvider";

	/**
	 * Debug logging is off unless the named debug flag is set; LOGV simply follows it.
	 */
	private static final boolean LOGD = DebugFlags.getBoolean("ksc.mid.debug.db.file",
			false);
	private static final boolean LOGV = LOGD;

	/**
	 * Local route codes. Every public entry point maps its raw match id to one of these through
	 * mMatchMap before it switches, so the switches never see UriMatcher codes directly.
	 */
	private static final int TASK = 1;
	private static final int TASK_ID = 2;
	private static final int FOLDER = 3;
	private static final int FOLDER_ID = 4;
	private static final int ENTITY = 5;
	private static final int ENTITY_ID = 6;
	private static final int FILE = 7;
	private static final int FILE_ID = 8;
	private static final int PATH = 9;
	private static final int V_FILE_ALL = 10;
	private static final int V_FOLDER = 11;
	private static final int V_FILE = 12;
	private static final int DUP_SHA1 = 13;

	/**
	 * Built lazily and then shared by all callers, so the Context passed on the first call decides
	 * the action name.
	 */
	private static IntentFilter FILE_CHNAGE_BROADCAST_FILTER;

	/**
	 * Matches the DB_SYNC action from the config together with both the single-item and the
	 * directory MIME type of the ".file" data, so a receiver sees changes to one file and to a
	 * list alike. A malformed type is logged, and the filter is still returned with whatever was
	 * added before the error.
	 */
	public static IntentFilter getSyncBroadcastFilter(Context context) {
		if (FILE_CHNAGE_BROADCAST_FILTER == null) {
			Config config = ConfigFactory.getConfig(context);
			FILE_CHNAGE_BROADCAST_FILTER = new IntentFilter(
					config.getAction("DB_SYNC"));
			try {
				FILE_CHNAGE_BROADCAST_FILTER.addDataType("vnd.android.cursor.item/"
						+ BaseDataProvider.getAuthority() + ".file");
				FILE_CHNAGE_BROADCAST_FILTER.addDataType("vnd.android.cursor.dir/"
						+ BaseDataProvider.getAuthority() + ".file");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				Logger.e(LOG_TAG, "Unscheduled Exception", e);
			}
		}
		return FILE_CHNAGE_BROADCAST_FILTER;
	}

	/**
	 * Internal ids for the named call methods. call() switches on these after looking up the
	 * method name in CALL_MAP.
	 */
	private static final int CALL_ID_REBUILD_DB = 1;
	private static final int CALL_ID_REFRESH_PATH = 2;
	private static final int CALL_ID_STATUS_BUSY = 3;
	private static final int CALL_ID_STATUS_IDEL = 4;
	private static final int CALL_ID_COPY = 5;
	private static final int CALL_ID_MOVE = 6;
	private static final int CALL_ID_DELETE = 7;
	private static final int CALL_ID_DELETES = 8;
	private static final int CALL_ID_MKDIRS = 9;
	private static final int CALL_ID_NEW_FILE = 10;
	private static final int CALL_ID_BUILD_FOLDERINFO = 11;

	public static final String CALL_REBUILD_DB = "rebuild";
	public static final String CALL_REFRESH_PATH = "refresh_path";
	public static final String CALL_STATUS_BUSY = "status_busy";
	public static final String CALL_STATUS_IDEL = "status_idle";
	public static final String CALL_NEW_FILE = "newfile";
	/** arg is path */
	public static final String CALL_DELETE = "delete";
	/** bundle key is files */
	public static final String CALL_DELETES = "deletes";
	/** arg is path */
	public static final String CALL_MKDIRS = "mkdir";
	/** bundle key is des_dir, des_name, arg is src path */
	public static final String CALL_COPY = "copy";
	/** bundle key is des_dir, des_name, arg is src path */
	public static final String CALL_MOVE = "move";
	/** bundle key is files */
	public static final String CALL_BUILD_FOLDERINFO = "build_folder";

	/** bundle key to build folder info. */
	public static final String EXTRA_CALL_FILES = "files";
	/** bundle key to copy / move. */
	public static final String EXTRA_CALL_DES_DIR = "des_dir";
	/** bundle key to copy / move. */
	public static final String EXTRA_CALL_DES_NAME = "des_name";

	/**
	 * Prefixes a slash and lets java.io.File normalise the result, so "a//b/" and "/a/b" both
	 * become "/a/b". Null passes through unchanged.
	 */
	public static String collatePath(String path) {
		return path == null ? null : new File("/" + path)
				.getPath();
	}

	private static final String DATABASE = "kssfile.db";
	private static final int DB_VERSION = 4;

	/**
	 * CALL_ARRAY holds the keys of CALL_MAP, copied once the map is full. Its order follows
	 * HashMap iteration and is not fixed.
	 */
	private static final String[] CALL_ARRAY;
	private static final HashMap CALL_MAP = new HashMap();
	static {
		CALL_MAP.put(CALL_REBUILD_DB, CALL_ID_REBUILD_DB);
		CALL_MAP.put(CALL_REFRESH_PATH, CALL_ID_REFRESH_PATH);
		CALL_MAP.put(CALL_STATUS_BUSY, CALL_ID_STATUS_BUSY);
		CALL_MAP.put(CALL_STATUS_IDEL, CALL_ID_STATUS_IDEL);
		CALL_MAP.put(CALL_COPY, CALL_ID_COPY);
		CALL_MAP.put(CALL_MOVE, CALL_ID_MOVE);
		CALL_MAP.put(CALL_DELETE, CALL_ID_DELETE);
		CALL_MAP.put(CALL_DELETES, CALL_ID_DELETES);
		CALL_MAP.put(CALL_MKDIRS, CALL_ID_MKDIRS);
		CALL_MAP.put(CALL_NEW_FILE, CALL_ID_NEW_FILE);
		CALL_MAP.put(CALL_BUILD_FOLDERINFO, CALL_ID_BUILD_FOLDERINFO);
		CALL_ARRAY = (String[]) new ArrayList(CALL_MAP.keySet())
				.toArray(new String[CALL_MAP.size()]);
	}

	/**
	 * stateIdle(false) posts MSG_IDLE_TIMEOUT with IDLE_TIMEOUT as its delay. BULK_SIZE sets where
	 * the bulk and batch loops commit and wait for idle.
	 */
	private static final long IDLE_TIMEOUT = 5000L;
	private static final int MSG_IDLE_TIMEOUT = 1;
	private static final int BULK_SIZE = 200;

	/**
	 * MIME prefixes built from the mode name. getType appends a suffix such as "file" or "folder"
	 * to them.
	 */
	private final String mBaseDirType;
	private final String mBaseItemType;

	/**
	 * mLocker guards mInIdle, which waitForIdle polls and stateIdle sets. mCallLock lets only one
	 * call() run at a time.
	 */
	private final Object mLocker = new Object();
	private boolean mInIdle = true;
	private Handler mHandler;
	private final ReentrantLock mCallLock = new ReentrantLock();

	/**
	 * Thread id of the last thread that wrote through checkWriter. -1 means none has been recorded
	 * yet.
	 */
	private long mWriterTid = -1;
	private final int mPid = android.os.Process.myPid();
	/**
	 * mMatchMap turns raw match ids from registerMatch into local route codes. mTableMap turns
	 * route codes into table names; the V_* codes have no table.
	 */
	private final SparseIntArray mMatchMap = new SparseIntArray();
	private final SparseArray mTableMap = new SparseArray();

	private KssDatabaseHelper mOpenHelper;

	/**
	 * Raw match ids saved by registerMatch so that the internal helpers can call query, insert,
	 * update, delete and bulkInsert directly.
	 */
	private int MATCH_ID_ENTITY;
	private int MATCH_ID_ENTITY_ID;
	private int MATCH_ID_PATH;

	private int[] BATCH_ARRAY;

	/**
	 * Filled here rather than in registerMatch because it is keyed by the fixed local codes. PATH
	 * and FILE both resolve to "files".
	 */
	public FileProvider(BaseDataProvider parent, String modeName) {
		super(parent, modeName);
		mBaseDirType = "vnd.android.cursor.dir/" + modeName + ".";
		mBaseItemType = "vnd.android.cursor.item/" + modeName + ".";

		mTableMap.put(TASK, "kss_file_task");
		mTableMap.put(TASK_ID, "kss_file_task");
		mTableMap.put(FOLDER, "folders");
		mTableMap.put(FOLDER_ID, "folders");
		mTableMap.put(ENTITY, "entities");
		mTableMap.put(ENTITY_ID, "entities");
		mTableMap.put(FILE, "files");
		mTableMap.put(FILE_ID, "files");
		mTableMap.put(PATH, "files");
		mTableMap.put(DUP_SHA1, "group_file_sha1");
	}

	/**
	 * Writes entity rows with InsertHelper.replace, so a row that clashes on a key replaces the
	 * old one. Each row that succeeds adds its folder_id to folderAdd, which the caller uses to
	 * choose the notify URI. The return value is the number of rows written.
	 */
	private int bulkInsertEntity(SQLiteDatabase db, ContentValues[] cvs,
			HashSet folderAdd) {
		waitForIdle();
		db.beginTransaction();
		DatabaseUtils.InsertHelper ih = null;
		try {
			int count = 0;
			ih = new DatabaseUtils.InsertHelper(db,
					"entities");
			for (int i = 0; i < cvs.length; i++) {
				// Every 200th row (indexes 199, 399, ...) commits the open transaction, waits for
				// idle and starts a new one. With 450 rows the chunks hold 199, 200 and 51 rows.
				// On SQLException only the open chunk is rolled back, and 0 is returned.
				if (((i + 1) % BULK_SIZE) == 0) {
					db.setTransactionSuccessful();
					db.endTransaction();
					waitForIdle();
					db.beginTransaction();
				}
				ContentValues cv = cvs[i];
				if (ih.replace(cv) > 0) {
					folderAdd.add(cv.getAsLong("folder_id").longValue());
					count++;
				}
			}

			db.setTransactionSuccessful();
			return count;
		} catch (SQLException e) {
			Logger.e(LOG_TAG, "Insert DB failed.", e);
			return 0;
		} finally {
			if (ih != null) {
				ih.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * Inserts folder rows in the same committed chunks as bulkInsertEntity. The new row id of
	 * cvs[i] is stored in folderAdds[i]. A row that throws is only logged, so its slot keeps the
	 * -1 the caller put there and it is not counted.
	 */
	private int bulkInsertFolder(SQLiteDatabase db, ContentValues[] cvs,
			final int[] folderAdds) {
		waitForIdle();
		db.beginTransaction();
		DatabaseUtils.InsertHelper ih = null;
		try {
			int count = 0;
			ih = new DatabaseUtils.InsertHelper(db,
					"folders");
			for (int i = 0; i < cvs.length; i++) {
				if (((i + 1) % BULK_SIZE) == 0) {
					db.setTransactionSuccessful();
					db.endTransaction();
					waitForIdle();
					db.beginTransaction();
				}
				ContentValues cv = cvs[i];
				try {
					long index = ih.insert(cv);
					if (index > 0) {
						folderAdds[i] = (int) index;
						count++;
					}
				} catch (Throwable e) {
					Logger.d(LOG_TAG, "Meet exception when insert folder", e);
				}
			}

			db.setTransactionSuccessful();
			return count;
		} catch (SQLException e) {
			Logger.e(LOG_TAG, "Insert DB failed.", e);
			return 0;
		} finally {
			if (ih != null) {
				ih.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * A null refresh mode counts as AUTO. Any mode other than NOT_DO starts KscService with the
	 * REFRESH action and the request URI as its data.
	 */
	private void checkNeedRefresh(FileUris uris) {
		NotifyMode mode = uris.refresh;
		if (mode == null) {
			mode = NotifyMode.AUTO;
		}
		if (!NotifyMode.NOT_DO.equals(mode)) {

			Context context = mContext;
			Intent intent = new Intent(context, KscService.class);
			intent.setAction("IFileInfoService.REFRESH");
			intent.setData(uris.uri);
			context.startService(intent);
		}
	}

	/**
	 * Called on each write path that touches entities or folders. It only records which thread
	 * writes and logs when that thread changes; it does not block or reject the write.
	 */
	private void checkWriter() {
		Thread writer = Thread.currentThread();
		long now = writer.getId();
		if (mWriterTid != now) {
			if (mWriterTid != -1) {
				// thrown only to log the stack trace of the new writer
				try {
					throw new Exception();
				} catch (Exception e) {
					Logger.d(LOG_TAG, "DB Write thread is changed. "
							+ writer, e);
				}
			}
			mWriterTid = now;
		}
	}

	/**
	 * Duplicates the database entries of srcPath under the destination; no file bytes are copied.
	 * An empty desPath keeps the source's parent directory, and an empty desName keeps the source
	 * name. Both the source entry and, for a folder, all its descendants are inserted again with
	 * rewritten paths. The method always returns null.
	 */
	private Bundle copy(String srcPath, String desPath, String desName) {
		File src = new File(srcPath);
		String dir;
		if (TextUtils.isEmpty(desPath)) {
			dir = src.getParent();
		} else {
			dir = collatePath(desPath);
		}
		String name;
		if (TextUtils.isEmpty(desName)) {
			name = src.getName();
		} else {
			name = desName;
		}
		String old = collatePath(srcPath);
		String dest = new File(dir, name).getPath();

		ArrayList add = new ArrayList();
		ArrayList folderAdd = new ArrayList();
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor c = null;
		try {
			// The first lookup fetches the entry at the exact path. A type of 0 marks a folder, so
			// isFile stays false for folders and also when no entry is found.
			Uri uris = FileUris.generateUri(srcPath, 0, 0, FileCategory.ALL,
					3, NotifyMode.NOT_DO);
			c = query(db, MATCH_ID_PATH, uris, null, null, null, null);
			KssFile info = null;
			boolean isFile = false;
			if (c != null && c.moveToFirst()) {
				info = new KssFile(c);
				isFile = info.getInt("type") != 0;
			}

			// Add entries
			if (info != null) {
				info.updateFromPath(mResolver, dest);
				add.add(info.getAllValues(false, false));
			}

			// For a folder, each descendant keeps the part of its path after the old prefix. With
			// old "/a/b" and dest "/c/b2", "/a/b/x.txt" becomes "/c/b2/x.txt". Descendants that
			// are folders are also registered in the folder map.
			if (!isFile) {
				uris = FileUris.generateUri(srcPath, 1, 127,
						FileCategory.ALL, 3, NotifyMode.NOT_DO);
				if (c != null) {
					IoUtils.closeQuietly(LOG_TAG, c);
				}
				c = query(db, MATCH_ID_PATH, uris, null, null, null, null);
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					KssFile item = new KssFile(c);
					int len = old.length();
					String path = item.getPath();
					String modify = path.substring(len);
					String all = dest.concat(modify);
					item.updateFromPath(mResolver, all);
					add.add(item.getAllValues(false, false));
					if (item.getInt("type") == 0) {
						folderAdd.add(item.getPath());
					}
				}
			}

			// The destination directories must exist before the entries are inserted. Rebuilding
			// dir afterwards refreshes its counts to include the copy.
			mkdirs(dir);
			KssFolder.addFolders(mResolver, folderAdd);

			ContentValues[] cvs = (ContentValues[]) add
					.toArray(new ContentValues[add.size()]);
			bulkInsert(db, MATCH_ID_ENTITY, KssEntity.getEntryUri(), cvs);
			rebuildFolderInfo(dir);
		} finally {
			IoUtils.closeQuietly(LOG_TAG, c);
		}
		return null;
	}

	/**
	 * The folder paths are taken from the map before the rows are deleted. The map is trimmed and
	 * the parent's statistics rebuilt only when at least one row was removed.
	 */
	private Bundle delete(String path) {
		FolderMap map = KssFolder.getMap(mResolver);
		String[] deleted = map.getChildPaths(path, 0, 127);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri uris = FileUris.generateUri(path, 0, 127,
				FileCategory.ALL, 3, NotifyMode.NOT_DO);
		int deDel = delete(db, MATCH_ID_PATH, uris, null, null);
		if (deDel > 0) {
			KssFolder.deleteFolders(mResolver, Arrays.asList(deleted));
			rebuildFolderInfo(new File(path).getParent());
		}
		return null;
	}

	/**
	 * All affected folder paths are gathered before anything is deleted. A parent is rebuilt only
	 * if it is not itself being deleted, so with "/a" and "/a/b" in the list only the parent of
	 * "/a" is rebuilt. The folder map is trimmed once at the end, and only if some row was
	 * deleted.
	 */
	private Bundle deletes(Collection paths) {
		FolderMap fm = KssFolder.getMap(mResolver);
		HashSet folderDeled = new HashSet();
		for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
			String string = (String) iterator.next();
			String[] deleted = fm.getChildPaths(string, 0, 127);
			folderDeled.addAll(Arrays.asList(deleted));
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
			String string = (String) iterator.next();
			Uri uris = FileUris.generateUri(string, 0, 127,
					FileCategory.ALL, 3, NotifyMode.NOT_DO);
			int deDel = delete(db, MATCH_ID_PATH, uris, null, null);
			if (deDel > 0) {
				count += deDel;
				File fDel = new File(string);
				String parent = KssFolder
						.normalizePath(fDel.getParent(), false);
				if (!folderDeled.contains(parent)) {
					rebuildFolderInfo(parent);
				}
			}
		}
		if (count > 0) {
			KssFolder.deleteFolders(mResolver, folderDeled);
		}
		return null;
	}

	/**
	 * Returns the path and each of its ancestors. "/a/b" gives "/a/b", "/a" and "/".
	 */
	private static HashSet getDirs(String path) {
		HashSet result = new HashSet();
		File paths = new File(path);
		result.add(paths.getPath());
		while (paths.getParent() != null) {
			paths = paths.getParentFile();
			result.add(paths.getPath());
		}
		return result;
	}

	/**
	 * Binder.getCallingPid returns this process's pid when no IPC call is in progress, so direct
	 * internal calls count as coming from this process too.
	 */
	private boolean isCallingFromSelf() {
		int callingPid = Binder.getCallingPid();
		return callingPid == 0 || callingPid == mPid;
	}

	/**
	 * Creates folder entries for the path and every missing ancestor. Folders that already have a
	 * row, found by listing all folder entries from "/", are removed from the set, so only new
	 * rows are written. An empty path does nothing.
	 */
	private Bundle mkdirs(String path) {
		if (!TextUtils.isEmpty(path)) {
			String newPath = new File("/" + path)
					.getPath();
			HashSet folderAdds = getDirs(newPath);

			KssFolder.addFolders(mResolver, folderAdds);

			SQLiteDatabase db = mOpenHelper.getWritableDatabase();

			Cursor c = null;
			Uri uris = FileUris.generateUri("/", 0, 127,
					FileCategory.FOLDER, 3, NotifyMode.NOT_DO);
			c = query(db, MATCH_ID_PATH, uris, null, null, null, null);

			try {
				int columnIndex = c.getColumnIndexOrThrow("path");
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String p = c.getString(columnIndex);
					folderAdds.remove(p);
				}
			} finally {
				IoUtils.closeQuietly(LOG_TAG, c);
			}

			// New folders start with zero type counts and a time of -1 per type. The requested
			// folder gets a total of 0, and each new ancestor gets 1 for the single child just
			// made beneath it. For "/a/b" with only "/" present, "/a" gets 1 and "/a/b" gets 0.
			if (folderAdds.size() > 0) {
				ArrayList cvs = new ArrayList(folderAdds.size());
				final int count = FileTypeDefine.getDefine().getTypeCount();
				final long time = System.currentTimeMillis();
				final int[] counts = new int[count];
				Arrays.fill(counts, 0);
				final String[] sets = new String[count];
				final long[] timeLong = new long[count];
				Arrays.fill(timeLong, -1);
				for (Iterator iterator = folderAdds.iterator(); iterator
						.hasNext();) {
					String dirPath = (String) iterator.next();
					KssFile cv = new KssFile(mResolver, dirPath, 0,
							null, 0, time, time, "1");
					cv.setTypeStats(counts, sets, sets, timeLong, timeLong);

					if (TextUtils.equals(newPath, dirPath)) {
						cv.setFolderStats(mContext, 0, "", 0, null, null,
								-1, -1);
					} else {
						cv.setFolderStats(mContext, 1, "", 0, null, null,
								-1, -1);
					}
					cvs.add(cv.getUncommitedValues(false));
				}

				KssFolder.addFolders(mResolver, folderAdds);

				ContentValues[] cvss = (ContentValues[]) cvs
						.toArray(new ContentValues[cvs.size()]);
				bulkInsert(db, MATCH_ID_ENTITY, KssEntity.getEntryUri(), cvss);
			}
		}
		return null;
	}

	/**
	 * Renames or relocates srcPath inside the database only. It rewrites the parent paths of child
	 * folders, ensures the destination exists, repoints entries and renames the moved entry, then
	 * rebuilds statistics for every folder that changed. It throws RuntimeException when the
	 * source's parent has no folder id or the batch fails.
	 */
	private Bundle move(String srcPath, String desPath, String desName) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		FolderMap fMap = KssFolder.getMap(mResolver);

		String old = collatePath(srcPath);
		String dir;
		if (TextUtils.isEmpty(desPath)) {
			dir = new File(old).getParent();
		} else {
			dir = collatePath(desPath);
		}
		String name;
		if (TextUtils.isEmpty(desName)) {
			name = KssEntity.getFileName(old);
		} else {
			name = desName;
		}
		String dest = new File(dir, name).getPath();

		File fOld = new File(old);
		String oldPath = fOld.getParent();
		Integer oid = fMap.getFolderId(oldPath);
		if(oid == null) {
			throw new RuntimeException("move target's folder_id was not found. path=" + srcPath);
		}
		// Child folder ids are read before moveFolders changes their paths, so each id can still
		// be followed afterwards.
		Integer[] ids = fMap.getChildIds(old, 0, 127, null, null);
		moveFolders(db, old, dest);

		mkdirs(dir);
		// The folder map is cleared after the folder rows change, so the lookups below go through
		// the map again.
		fMap.clear();

		ArrayList ops = new ArrayList();
		HashSet changePath = new HashSet();
		if (ids != null) {
			String oldMod = old + '/';
			// Any child folder whose path still begins with old + "/" has its entries repointed to
			// the folder id at the matching path under dest. updateFolderId returns null when
			// there is no target or the id is unchanged, and such children are skipped.
			for (int i = 0; i < ids.length; i++) {
				String fileOld = fMap.getPathById(ids[i].intValue());
				if (fileOld.startsWith(oldMod)) {
					String fileNew = dest
							+ fileOld.substring(old.length());
					ContentProviderOperation cpo = updateFolderId(db, ids[i],
							fMap.getFolderId(fileNew));
					if (cpo != null) {
						changePath.add(fileNew);
						ops.add(cpo);
					}
				}
			}
		}

		// The moved entry is found by its old folder id and old name. folder_id is changed only
		// when the destination folder differs and exists; the name is always set.
		Integer desId = fMap.getFolderId(dir);
		ContentValues values = new ContentValues();
		if (!oid.equals(desId) && desId != null) {
			values.put("folder_id", desId);
		}
		values.put("name", name);

		String upArg = SqlUtils.whereEquals("folder_id");
		String deArg = SqlUtils.whereEquals("name");
		String where = SqlUtils.combineWhere(upArg, deArg);
		String[] params = new String[] { String.valueOf(oid),
				fOld.getName(), };
		ops.add(ContentProviderOperation.newUpdate(KssEntity.getEntryUri())
				.withSelection(where, params).withValues(values).build());

		try {
			applyBatch(db, ops, null, 0);
			// When the folder changed, the old folder's view URI is notified as well, since the
			// entry left it.
			if(!oid.equals(desId)) {
				mResolver.notifyChange(KssFile.buildVFileUri(Long.valueOf(oid.intValue()), null), null, false);
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Meet exception.", e);
			throw new RuntimeException(e);
		}

		changePath.add(oldPath);
		changePath.add(dir);
		rebuildFolderInfos(changePath);
		return null;
	}

	/**
	 * Rewrites the parent path of the source folder and of every folder beneath it with one UPDATE
	 * OR IGNORE. The range from source + "/" up to source + "0" selects the paths that start with
	 * source + "/", because '0' follows '/' in ASCII. With source "/a" and dest "/b", "/a/x"
	 * becomes "/b" || substr("/a/x", 3), which is "/b/x". Rows whose update would break a
	 * constraint are left as they are.
	 */
	private static void moveFolders(SQLiteDatabase db, String source,
			String dest) {
		StringBuilder result = new StringBuilder(120);
		String where = SqlUtils.joinWhere(new String[] {
				"( parent >= ? ) AND ( parent < ? )",
				SqlUtils.whereEquals("parent"),
		});
		String[] whereArgs = { source + '/', source + '0', source };

		result.append("UPDATE OR IGNORE ");
		result.append("folders");
		result.append(" SET ");
		result.append("parent");
		result.append("=?||substr(");
		result.append("parent");
		result.append(",");
		result.append(source.length() + 1);
		result.append(")");
		result.append(" WHERE ");
		result.append(where);
		SQLiteStatement statement = db.compileStatement(result.toString());
		// the new parent is bound first, the where arguments follow it
		statement.bindString(1, dest);
		if (whereArgs != null) {
			int i = 0;
			for (int n = whereArgs.length; i < n; i++) {
				statement.bindString(i + 2, whereArgs[i]);
			}
		}
		try {
			statement.execute();
		} catch (SQLiteDatabaseCorruptException e) {
			throw e;
		} finally {
			statement.close();
		}
	}

	/**
	 * Records a file in the database: an existing entry at the path is updated, otherwise a new
	 * entry is inserted under the parent's folder id. Callers from another process get
	 * UnsupportedOperationException. Parent directories are created first, and the parent's
	 * statistics are rebuilt at the end.
	 */
	private Bundle newFile(Bundle arg) {
		if (!isCallingFromSelf()) {
			throw new UnsupportedOperationException(
					"call newFile can not call from ui thread.");
		}
		String fileId = arg.getString("file_id");
		String path = arg.getString("path");
		long size = arg.getLong("size");
		String sha1 = arg.getString("sha1");
		long modifyTime = arg.getLong("modify_time");
		long createTime = arg.getLong("create_time");
		String rev = arg.getString("rev");

		String parent = new File(path).getParent();
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = query(
					db,
					MATCH_ID_PATH,
					FileUris.generateUri(path, 0, 0, FileCategory.FILE,
							3, NotifyMode.NOT_DO),
					null, null, null, null);
			KssFile info = null;
			if (c != null && c.moveToFirst()) {
				info = new KssFile(c);
			}

			mkdirs(parent);
			Uri uri = KssEntity.getEntryUri();
			if (info != null) {
				ContentValues values = new ContentValues();
				values.put("file_id", fileId);
				values.put("size", size);
				values.put("sha1", sha1);
				values.put("rev", rev);
				// An update stores modify_time divided by 1000 with integer division, so 12345
				// becomes 12.
				values.put("modify_time", modifyTime / 1000);
				uri = ContentUris
						.withAppendedId(uri, info.getLong("_id"));
				update(db, MATCH_ID_ENTITY_ID, uri, values, null, null);
			} else {
				KssFile cv = new KssFile(mResolver, path,
						1, sha1, size,
						createTime, modifyTime, rev);

				ContentValues commited = new ContentValues(
						cv.getUncommitedValues(true));
				commited.put("file_id", fileId);
				commited.put("folder_id",
						Integer.valueOf(KssFolder.getMap(mResolver)
								.findFolderId(parent)));
				insert(db, MATCH_ID_ENTITY, uri, commited);
			}
			rebuildFolderInfo(parent);
		} finally {
			IoUtils.closeQuietly(LOG_TAG, c);
		}
		return null;
	}

	/**
	 * Drops and recreates the entities, folders and kss_file_task tables in one transaction, then
	 * asks BaseDataProvider to run its share user and share folder rebuilds. The folder map is
	 * cleared so it cannot keep ids of dropped rows. Finally the whole file view is notified and
	 * KscService is started with the REBUILDED action. SQLException is logged and rethrown after
	 * the rollback.
	 */
	private Bundle rebuildDB() {
		checkWriter();
		SQLiteOpenHelper openHelper = mOpenHelper;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		FolderMap fm = KssFolder.getMap(mResolver);
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS entities");
			db.execSQL("DROP TABLE IF EXISTS folders");
			db.execSQL("DROP TABLE IF EXISTS kss_file_task");
			openHelper.onCreate(db);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Logger.e(LOG_TAG, "Rebuild DB failed.", e);
			throw e;
		} finally {
			db.endTransaction();
		}
		BaseDataProvider
				.call(mResolver,
						BaseDataProvider.getCallUri(),
						"share_user_rebuild", null, null);
		BaseDataProvider
				.call(mResolver,
						BaseDataProvider.getCallUri(),
						"share_folder_rebuild", null,
						null);

		SQLiteDatabase.releaseMemory();
		fm.clear();
		mResolver.notifyChange(KssFile.buildVFileUri(null, null), null, false);

		Intent intent = new Intent(mContext, KscService.class);
		intent.setAction("IFileInfoService.REBUILDED");
		mContext.startService(intent);
		return null;
	}

	/**
	 * Recomputes a folder's cached statistics from its direct children, newest first by
	 * modify_time. Entries that are not folders add to the folder-wide figures, and to the figures
	 * of each type their extension maps to. Entries that are not folders, passed with type 0,
	 * leave the entry unchanged.
	 */
	private void rebuildFolderInfo(KssFile folder) {
		if (folder.getInt("type") == 0) {
			Uri uris = FileUris.generateUri(folder.getPath(), 1, 1,
					FileCategory.ALL, 3, NotifyMode.NOT_DO);

			Cursor c = null;
			try {
				FileTypeDefine define = FileTypeDefine.getDefine();
				final int count = define.getTypeCount();
				final int[] sizeLimit = define.getTypeSizeLimit();
				HashSet extSet = new HashSet();
				int fileCount = 0;
				long mTime = -1;
				final int[] typeCounts = new int[count];
				final PreviewList creation = new PreviewList();
				final String[] playload = new String[count];
				final PreviewList[] previews = new PreviewList[count];
				final long[] crTimes = new long[count];
				final long[] mdTimes = new long[count];
				Arrays.fill(crTimes, -1);
				Arrays.fill(mdTimes, -1);
				for (int i = 0; i < previews.length; i++) {
					previews[i] = new PreviewList();
				}

				SQLiteDatabase db = mOpenHelper.getReadableDatabase();
				c = query(db, MATCH_ID_PATH, uris, null, null, null,
						"modify_time DESC");
				// totalNum counts every child row, folders included, while fileCount counts only
				// the non-folder entries.
				int totalNum = c.getCount();
				Config config = ConfigFactory.getConfig(mContext);
				int numList = config.getPreviewCount();
				int typeColumn = c.getColumnIndexOrThrow("type");
				int pathColumn = c.getColumnIndexOrThrow("path");
				int shaColumn = c.getColumnIndexOrThrow("sha1");
				int sizeColumn = c.getColumnIndexOrThrow("size");
				int crColumn = c.getColumnIndexOrThrow("create_time");
				int mdColumn = c.getColumnIndexOrThrow("modify_time");
				String otherLists = null;
				long crTime = -1;
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					if (c.getInt(typeColumn) != 0) {
						String path = c.getString(pathColumn);
						String sha1 = c.getString(shaColumn);
						String truePath = KssFile.getFileName(path);
						String ext = KssFile.getExt(path, false);
						long fileSize = c.getLong(sizeColumn);
						Long creationTime;
						Long modifyTime;
						if (c.isNull(crColumn)) {
							creationTime = null;
						} else {
							creationTime = c.getLong(crColumn);
						}
						if (c.isNull(mdColumn)) {
							modifyTime = null;
						} else {
							modifyTime = c.getLong(mdColumn);
						}
						String entry = truePath + "=" + sha1;
						if (!TextUtils.isEmpty(ext)) {
							extSet.add(ext);
							int[] typeIndex = define.getType(ext);
							for (int t : typeIndex) {
								// A file smaller than the type's size limit is not counted for
								// that type; a file of exactly the limit is. typeCounts[t]++ gives
								// the count before this file, so only the first numList files per
								// type go into playload.
								if (sizeLimit[t] > fileSize) {
									continue;
								}
								int typeCount = typeCounts[t]++;
								if (typeCount < numList) {
									String last = playload[t];
									// Entries are "name=sha1" joined by "/". With numList 2 and
									// files a, b and c, the list becomes "a=x/b=y" and c is left
									// out.
									if (typeCount == 0) {
										last = "";
									} else {
										last = last + "/";
									}
									last += entry;
									playload[t] = last;
								}

								previews[t].add(entry, creationTime);
								if (creationTime != null) {
									crTimes[t] = Math.max(crTimes[t],
											creationTime);
								}
								// Rows come newest first, so the first non-null modify time is the
								// newest one. Creation times instead keep the maximum, because
								// they are not in sorted order.
								if (mdTimes[t] == -1 && modifyTime != null) {
									mdTimes[t] = modifyTime;
								}
							}
						}

						if (fileCount < numList) {
							if (fileCount == 0) {
								otherLists = "";
							} else {
								otherLists += "/";
							}
							otherLists += entry;
						}
						creation.add(entry, creationTime);
						if (creationTime != null) {
							crTime = Math.max(crTime, creationTime);
						}
						if (mTime == -1 && modifyTime != null) {
							mTime = modifyTime;
						}
						fileCount++;
					}
				}

				String[] previewPaths = new String[count];
				for (int i = 0; i < count; i++) {
					previewPaths[i] = KssEntity
							.buildPathFromList(previews[i], numList);
				}
				folder.setTypeStats(typeCounts, previewPaths, playload, crTimes,
						mdTimes);
				folder.setFolderStats(
						mContext,
						totalNum,
						KssFile.joinExtensions(extSet),
						fileCount,
						KssEntity.buildPathFromList(creation, numList),
						otherLists, crTime, mTime);
				folder.commitChange(mResolver);
			} finally {
				IoUtils.closeQuietly(LOG_TAG, c);
			}
		}
	}

	/**
	 * Looks up the folder entry at the path and rebuilds it. A path with no folder entry is
	 * ignored.
	 */
	private void rebuildFolderInfo(String path) {
		Uri uris = FileUris.generateUri(path, 0, 0, FileCategory.FOLDER,
				3, NotifyMode.NOT_DO);

		Cursor c = null;
		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			c = query(db, MATCH_ID_PATH, uris, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				KssFile folder = new KssFile(c);
				rebuildFolderInfo(folder);
			}
		} finally {
			IoUtils.closeQuietly(LOG_TAG, c);
		}

	}

	private Bundle rebuildFolderInfos(Collection paths) {
		for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
			String path = (String) iterator.next();
			rebuildFolderInfo(path);
		}
		return null;
	}

	/**
	 * The argument must parse to a URI that routes to PATH. Anything else is only logged, and no
	 * refresh is started.
	 */
	private Bundle refreshPath(String arg) {
		Uri uri = null;
		if (!TextUtils.isEmpty(arg)) {
			uri = Uri.parse(arg);
		}
		if (uri == null
				|| mMatchMap.get(((BaseDataProvider) mParent).mURIMatcher
						.match(uri)) != PATH) {
			Logger.d(LOG_TAG, "Bad argument to call refreshPath(). arg="
					+ arg);
		} else {
			FileUris info = new FileUris(uri);
			checkNeedRefresh(info);
		}
		return null;
	}

	/**
	 * Going busy restarts the MSG_IDLE_TIMEOUT message with a 5000 ms delay, replacing any pending
	 * one. Going idle cancels it. mHandler is created in onCreate, so this needs onCreate to have
	 * run.
	 */
	final void stateIdle(boolean isIdle) {
		synchronized (mLocker) {
			if (isIdle) {
				mHandler.removeMessages(MSG_IDLE_TIMEOUT);
			} else {
				mHandler.removeMessages(MSG_IDLE_TIMEOUT);
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_IDLE_TIMEOUT), IDLE_TIMEOUT);
			}
			mInIdle = isIdle;
		}
	}

	/**
	 * Builds one update that moves every entity with folder_id oldId to desId. It returns null
	 * when either id is missing, desId is not positive, or the two ids are equal.
	 */
	private static ContentProviderOperation updateFolderId(SQLiteDatabase db,
			Integer oldId, Integer desId) {
		if (oldId == null || desId == null || desId <= 0
				|| oldId.equals(desId)) {
			return null;
		}

		ContentValues values = new ContentValues();
		values.put("folder_id", desId);

		String arg = SqlUtils.whereEquals("folder_id");
		String[] params = new String[] { String.valueOf(oldId), };
		return ContentProviderOperation.newUpdate(KssEntity.getEntryUri())
				.withSelection(arg, params)
				.withValue("folder_id", desId).build();
	}

	/**
	 * Only a call from this process waits: it polls mInIdle every 100 ms until stateIdle(true)
	 * sets it. Calls from other processes return at once.
	 */
	private void waitForIdle() {
		boolean inIdle = false;
		boolean callingFromSelf = isCallingFromSelf();
		if (callingFromSelf) {
			do {
				synchronized (mLocker) {
					inIdle = mInIdle;
				}
				if (inIdle) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Logger.d(LOG_TAG, "Sleep Thread failed.", e);
				}
			} while (true);
		}
	}

	/**
	 * Runs the operations in order and stores each result at offset + i; a null results array is
	 * allocated and the offset reset to 0. More than one operation runs in a transaction,
	 * committed every BULK_SIZE operations as in the bulk inserts. The final chunk is marked
	 * successful only when the loop finished, so an exception rolls back just that chunk.
	 */
	@Override
	public ContentProviderResult[] applyBatch(SQLiteDatabase db,
			ArrayList operations, ContentProviderResult[] results, int offset)
			throws OperationApplicationException {
		int numOperations = operations.size();
		if (results == null) {
			results = new ContentProviderResult[numOperations];
			offset = 0;
		}
		long startTime = System.currentTimeMillis();
		final boolean useSubTransaction = numOperations > 1;
		if (useSubTransaction) {
			db.beginTransaction();
		}
		int i = 0;
		try {
			try {
				for (; i < numOperations; i++) {
					if (((i + 1) % BULK_SIZE) == 0) {
						db.setTransactionSuccessful();
						db.endTransaction();
						waitForIdle();
						db.beginTransaction();
					}
					int result = offset + i;
					ContentProviderOperation cpo = (ContentProviderOperation) operations
							.get(i);
					results[result] = cpo.apply(mParent, results, result);
				}
			} catch (SQLException e) {
				Logger.e(LOG_TAG, "DB applyBatch failed.", e);
				throw e;
			}
		} finally {
			if (useSubTransaction) {
				if (i == numOperations) {
					db.setTransactionSuccessful();
				}
				db.endTransaction();
			}
		}

		if (LOGV) {
			final long duration = System.currentTimeMillis() - startTime;
			Logger.v(LOG_TAG, String.format(
					"applyBatch durration=%d, count:%d", duration,
					operations.size()));
		}
		return results;
	}

	@Override
	public int bulkInsert(SQLiteDatabase db, int match, Uri uri,
			ContentValues[] cvs) {
		int count = 0;
		Uri notifyUri = null;
		// Only FOLDER and ENTITY routes write anything. Every other route leaves count at 0 and
		// returns without notifying, which matches isSupportBulkInsert.
		match = mMatchMap.get(match);
		switch (match) {
		case FOLDER: {
			checkWriter();
			int[] addedFolders;
			final int len = cvs.length;
			addedFolders = new int[len];
			Arrays.fill(addedFolders, -1);
			count = bulkInsertFolder(db, cvs, addedFolders);
			// After folder rows are inserted, their parent values and new ids are put into the
			// folder map by matching position.
			if (count > 0) {
				String[] paths = new String[len];
				for (int i = 0; i < len; i++) {
					try {
						paths[i] = cvs[i].getAsString("parent");
					} catch (Throwable e) {
					}
				}
				FolderMap fm = KssFolder.getMap(mResolver);
				fm.putFolderIds(paths, addedFolders);
			}
			break;
		}
		case ENTITY:
			checkWriter();
			HashSet addedFolders = new HashSet();
			long startTime = System.currentTimeMillis();

			count = bulkInsertEntity(db, cvs, addedFolders);
			if (LOGV) {
				final long duration = System.currentTimeMillis() - startTime;
				Logger.v(
						LOG_TAG,
						String.format(
								"bulkInsert durration=%d, count:%d, uri:%s",
								duration, cvs.length, uri));
			}
			// When every written row belongs to one folder, only that folder's view URI is
			// notified; otherwise the view of all files is.
			if (count > 0) {
				if (addedFolders.size() == 1) {
					long folderId = (Long) addedFolders.iterator().next();
					notifyUri = KssFile
							.buildVFileUri(folderId, null);
				} else {
					notifyUri = KssFile.buildVFileUri(null, null);
				}
			}
		}

		if (count > 0 && notifyUri != null) {
			mResolver.notifyChange(notifyUri, null);
			if (LOGV) {
				Logger.i(LOG_TAG, "BulkInsert notify Data Changed. uri:"
						+ notifyUri);
			}
		}
		return count;
	}

	/**
	 * The method must be one of the names in CALL_MAP. Each call holds mCallLock, so a long copy
	 * or move holds up any other call on this provider.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle bundle) {
		Bundle ret = null;
		mCallLock.lock();
		try {
			int callId = ((Integer) CALL_MAP.get(method)).intValue();
			switch (callId) {
			case CALL_ID_REBUILD_DB:
				ret = rebuildDB();
				break;
			case CALL_ID_REFRESH_PATH:
				if (!TextUtils.isEmpty(arg)) {
					ret = refreshPath(arg);
				}
				break;
			case CALL_ID_STATUS_BUSY:
				stateIdle(false);
				break;
			case CALL_ID_STATUS_IDEL:
				stateIdle(true);
				break;
			case CALL_ID_COPY: {
				String desPath;
				if (bundle == null) {
					desPath = null;
				} else {
					desPath = bundle.getString(EXTRA_CALL_DES_DIR);
				}

				String desName;
				if (bundle == null) {
					desName = null;
				} else {
					desName = bundle.getString(EXTRA_CALL_DES_NAME);
				}

				// Copy and move run only with a source path and at least one of a destination
				// directory or name. Otherwise they do nothing and return null.
				if (!TextUtils.isEmpty(arg)
						&& (!TextUtils.isEmpty(desPath) 
								|| !TextUtils.isEmpty(desName))) {
					ret = copy(arg, desPath, desName);
				}
				break;
			}
			case CALL_ID_MOVE: {
				String desPath;
				if (bundle == null) {
					desPath = null;
				} else {
					desPath = bundle.getString(EXTRA_CALL_DES_DIR);
				}

				String desName;
				if (bundle == null) {
					desName = null;
				} else {
					desName = bundle.getString(EXTRA_CALL_DES_NAME);
				}

				if (!TextUtils.isEmpty(arg)
						&& (!TextUtils.isEmpty(desPath) 
								|| !TextUtils.isEmpty(desName))) {
					ret = move(arg, desPath, desName);
				}
				break;
			}
			case CALL_ID_DELETE:
				if (!TextUtils.isEmpty(arg)) {
					ret = delete(arg);
				}
				break;
			case CALL_ID_DELETES: {
				ArrayList files;
				if (bundle == null) {
					files = null;
				} else {
					files = bundle.getStringArrayList(EXTRA_CALL_FILES);
				}
				if (files != null) {
					ret = deletes(files);
				}
				break;
			}
			case CALL_ID_MKDIRS:
				if (!TextUtils.isEmpty(arg)) {
					ret = mkdirs(arg);
				}
				// falls through: folders listed in the bundle are rebuilt as well
			case CALL_ID_BUILD_FOLDERINFO: {
				ArrayList files;
				if (bundle == null) {
					files = null;
				} else {
					files = bundle.getStringArrayList(EXTRA_CALL_FILES);
				}
				if (files != null) {
					ret = rebuildFolderInfos(files);
				}
				break;
			}
			case CALL_ID_NEW_FILE:
				newFile(bundle);
				break;
			default:
				ret = super.call(method, arg, bundle);
			}
		} finally {
			mCallLock.unlock();
		}
		return ret;
	}

	/**
	 * Calls from another process return 0 without deleting. Folder deletes are only accepted by
	 * id, and each delete fires a change notification when rows were removed.
	 */
	@Override
	public int delete(SQLiteDatabase db, int matchRaw, Uri uri,
			String selection, String[] selectionArgs) {
		int count = 0;
		if(!isCallingFromSelf()) {
			return count;
		}
		int type = mMatchMap.get(matchRaw);
		String table = (String) mTableMap.get(type);
		String idWhere;

		// Notify any watchers of the change
		Uri notifyChange = uri;

		switch (type) {
		case TASK_ID:
			idWhere = SqlUtils.combineWhere("_id=" + ContentUris.parseId(uri),
					selection);
			count = db.delete(table, idWhere, selectionArgs);
			break;
		case TASK: {
			count = db.delete(table, selection, selectionArgs);
			break;
		}
		case FOLDER:
		case V_FILE_ALL:
		case V_FOLDER:
		case V_FILE:
		case DUP_SHA1:
			throw new IllegalArgumentException(
					"URI not support delete: " + uri);
		case FOLDER_ID: {
			checkWriter();
			long id = ContentUris.parseId(uri);
			// Folder ids of 3 or below are refused and 0 is returned. For larger ids the row is
			// deleted and, on success, dropped from the folder map.
			if (id <= 3) {
				return 0;
			}

			idWhere = "fid=" + id;
			idWhere = SqlUtils.combineWhere(idWhere, selection);
			count = db.delete(table, idWhere, selectionArgs);
			if (count > 0) {
				FolderMap fm = KssFolder.getMap(mResolver);
				fm.removeFolder((int) id);
			}
			break;
		}
		// Deleting by id adds an _id condition and then falls through to the list case. The file
		// and entity routes both delete from the entities table.
		case ENTITY_ID:
		case FILE_ID:
			selection = SqlUtils.combineWhere(
					"_id=" + ContentUris.parseId(uri), selection);
		case ENTITY:
		case FILE: {
			checkWriter();
			String where = selection;

			HashSet folderIds = new HashSet();
			// When a selection is given, the matching rows are read first to learn their folders,
			// which decide the notify URI. Without a selection the view of all files is notified.
			if (where != null) {
				Cursor c = query(db, matchRaw, uri, null, where,
						selectionArgs, null);

				if (c != null) {
					try {
						for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
							long fid = c.getLong(c
									.getColumnIndex("folder_id"));
							folderIds.add(fid);
						}
					} finally {
						IoUtils.closeQuietly(LOG_TAG, c);
					}
				}
			}
			if (folderIds.size() == 1) {
				long folderId = (Long) folderIds.iterator().next();
				notifyChange = KssFile
						.buildVFileUri(folderId, null);
			} else {
				notifyChange = KssFile.buildVFileUri(null, null);
			}
			count = db.delete("entities", where, selectionArgs);
			break;
		}
		// FileUris works out the selection for the path, and its notify URI replaces the request
		// URI.
		case PATH: {
			checkWriter();
			FileUris info = new FileUris(uri);
			info.computeQuery(mResolver, null, selection, selectionArgs,
					true);
			count = db.delete("entities", info.getSelection(),
					info.getSelectionArgs());
			notifyChange = info.getNotifyUri(mResolver, null);
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri
					+ " from (" + mContext.getPackageName() + ":"
					+ "FileProvider)");
		}

		// Notify observers of the change
		if (count > 0 && notifyChange != null) {
			mResolver.notifyChange(notifyChange, null, false);
			if (LOGV) {
				Logger.i(LOG_TAG, "Delete notify Data Changed. uri:"
						+ notifyChange);
			}
		}

		return count;
	}

	@Override
	protected String[] getCallMathed() {
		return CALL_ARRAY;
	}

	@Override
	protected int[] getMatchForApplyBatch() {
		return BATCH_ARRAY;
	}

	@Override
	public String getType(Uri uri, int matchRaw) {
		int type = mMatchMap.get(matchRaw);
		int dataType;
		String result;
		switch (type) {
		case TASK:
			result = mBaseDirType + "file_task";
			break;
		case TASK_ID:
			result = mBaseItemType + "file_task";
			break;
		case FOLDER:
			result = mBaseDirType + "folder";
			break;
		case FOLDER_ID:
			result = mBaseItemType + "folder";
			break;
		case ENTITY:
			result = mBaseDirType + "entry";
			break;
		case ENTITY_ID:
			result = mBaseItemType + "entry";
			break;
		case FILE:
			result = mBaseDirType + "file";
			break;
		case FILE_ID:
			result = mBaseItemType + "file";
			break;
		case DUP_SHA1:
			result = mBaseDirType + "group_file_sha1";
			break;
		// A path URI whose depth fields are both 0 names a single item. Any other depth gives the
		// directory type.
		case PATH: {
			FileUris info = new FileUris(uri);
			dataType = info.depthTo | info.depthFrom;
			result = dataType == 0 ? mBaseItemType + "file"
					: mBaseDirType + "file";
			break;
		}
		case V_FOLDER:
			result = mBaseDirType + "file";
			break;
		case V_FILE:
			result = mBaseItemType + "file";
			break;
		case V_FILE_ALL:
			result = mBaseDirType + "file";
			break;
		default: {
			throw new IllegalArgumentException("Unknown URI: " + uri
					+ " from (" + mContext.getPackageName() + ":"
					+ "FileProvider)");
		}
		}
		return result;
	}

	/**
	 * A caller in another process can only insert into FOLDER; any other insert from it returns
	 * null. Insert conflicts are ignored, so the result is null when no new row id comes back.
	 */
	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues cv) {
		int type = mMatchMap.get(match);
		Uri result;
		if (!isCallingFromSelf() && type != FOLDER) {
			return null;
		}

		String table = (String) mTableMap.get(type);
		switch (type) {
		case DUP_SHA1:
		case V_FILE_ALL:
		case V_FOLDER:
		case V_FILE:
		case TASK_ID:
		case FOLDER_ID:
		case ENTITY_ID:
		case FILE_ID:
		case FILE:
		case PATH: {
			throw new IllegalArgumentException(
					"URI not support insert: " + uri);
		}
		case TASK:
		case FOLDER:
		case ENTITY:
			long id = SqlUtils.insert(db, table, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			result = id > 0 ? ContentUris.withAppendedId(uri, id) : null;

			Uri notifyUri = uri;
			// An entity insert notifies the view URI built from the new row's folder_id and id,
			// not the request URI.
			if (type == ENTITY) {
				checkWriter();
				Long folderId = cv.getAsLong("folder_id");
				notifyUri = KssFile.buildVFileUri(folderId, id);
			}

			// A new folder row is added to the folder map under its parent value and new id.
			if (type == FOLDER) {
				checkWriter();
				FolderMap fm = KssFolder.getMap(mResolver);
				fm.addFolder(cv.getAsString("parent"),
						(int) id);
			}

			if (id > 0 && notifyUri != null) {
				mResolver.notifyChange(notifyUri, null, false);
				if (LOGV) {
					Logger.i(LOG_TAG, "Insert notify Data Changed. uri:"
							+ notifyUri);
				}
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri
					+ " from (" + mContext.getPackageName() + ":"
					+ "FileProvider)");
		}
		return result;
	}

	@Override
	protected boolean isSupportBulkInsert(int matchId) {
		matchId = mMatchMap.get(matchId);
		return matchId == ENTITY || matchId == FOLDER;
	}

	/**
	 * The handler runs on the IdleWorker looper. stateIdle posts its timeout message to it.
	 */
	@Override
	protected void onCreate() {
		super.onCreate();
		IdleWorker worker = IdleWorker.getInstance();
		mHandler = new IdleHandler(this, worker.getLooper());
	}

	@Override
	public Cursor query(SQLiteDatabase db, int matchRaw, Uri uri,
			String[] columns, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result;
		int type = mMatchMap.get(matchRaw);
		SQLiteQueryBuilder sqb;
		String table;

		sqb = new SQLiteQueryBuilder();
		table = (String) mTableMap.get(type);
		if (table != null) {
			sqb.setTables(table);
		}

		String where;
		switch (type) {
		case TASK_ID:
		case ENTITY_ID:{
			where = "_id=" + ContentUris.parseId(uri);
			where = SqlUtils.combineWhere(where, selection);
			result = sqb.query(db, columns, where, selectionArgs, null,
					null, sortOrder);
			break;
		}
		case TASK:
		case ENTITY: {
			result = sqb.query(db, columns, selection, selectionArgs, null,
					null, sortOrder);
			break;
		}
		case FOLDER_ID: {
			where = "fid=" + ContentUris.parseId(uri);
			where = SqlUtils.combineWhere(where, selection);
			result = sqb.query(db, columns, where, selectionArgs, null,
					null, sortOrder);
			break;
		}
		case FILE_ID: {
			where = "_id=" + ContentUris.parseId(uri);
			where = SqlUtils.combineWhere(where, selection);
			result = sqb.query(db, KssFile.getColumnsOrDefault(columns),
					where, selectionArgs, null, null, sortOrder);
			break;
		}
		case FILE: {
			result = sqb.query(db, KssFile.getColumnsOrDefault(columns),
					selection, selectionArgs, null, null, sortOrder);
			break;
		}
		case FOLDER: {
			result = sqb.query(db, columns, selection, selectionArgs, null,
					null, sortOrder);
			break;
		}
		// FileUris supplies the projection, selection, arguments and limit. A notification URI is
		// attached for callers from another process unless the mode is NOT_DO, or for any caller
		// when the mode is FORCE. The query may then start a refresh through checkNeedRefresh.
		case PATH: {
			FileUris info = new FileUris(uri);
			info.computeQuery(mResolver, columns, selection, selectionArgs,
					false);
			result = sqb.query(db, info.getProjection(),
					info.getSelection(), info.getSelectionArgs(), null, null,
					sortOrder, info.getLimit());

			if ((!isCallingFromSelf() && info.notifyByUri != NotifyMode.NOT_DO)
					|| info.notifyByUri == NotifyMode.FORCE) {
				uri = info.getNotifyUri(mResolver, result);
				if (LOGV) {
					Logger.i(LOG_TAG, "Set notify uri:" + uri);
				}
				result.setNotificationUri(mResolver, uri);
			}

			checkNeedRefresh(info);
			break;
		}
		case V_FILE: 
		case V_FILE_ALL:
		case V_FOLDER: {
			throw new IllegalArgumentException(
					"URI not support insert: " + uri);
		}
		case DUP_SHA1:{
			result = sqb.query(db, columns, selection, selectionArgs, null, null, sortOrder);
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI: " + uri
					+ " from (" + mContext.getPackageName() + ":"
					+ "FileProvider)");
		}
		}
		return result;
	}

	/**
	 * Claims 13 consecutive match ids starting at offset and returns 13. The ids for entity,
	 * entity by id and path are saved for the internal helpers, and the entity and folder ids form
	 * BATCH_ARRAY.
	 */
	@Override
	protected int registerMatch(UriMatcher matcher, int offset) {
		int index = offset;
		final int task = index++;
		final int taskId = index++;
		final int folder = index++;
		final int folderId = index++;
		final int entity = index++;
		MATCH_ID_ENTITY = entity;
		final int entityId = index++;
		MATCH_ID_ENTITY_ID = entityId;
		final int file = index++;
		final int fileId = index++;
		final int path = index++;
		MATCH_ID_PATH = path;
		final int vFile_all = index++;
		final int vFolder = index++;
		final int vFile = index++;
		final int dup_sha1 = index++;

		BATCH_ARRAY = new int[] { entity, entityId, folder, folderId };

		mMatchMap.put(task, TASK);
		mMatchMap.put(taskId, TASK_ID);
		mMatchMap.put(folder, FOLDER);
		mMatchMap.put(folderId, FOLDER_ID);
		mMatchMap.put(entity, ENTITY);
		mMatchMap.put(entityId, ENTITY_ID);
		mMatchMap.put(file, FILE);
		mMatchMap.put(fileId, FILE_ID);
		mMatchMap.put(path, PATH);
		mMatchMap.put(vFile_all, V_FILE_ALL);
		mMatchMap.put(vFolder, V_FOLDER);
		mMatchMap.put(vFile, V_FILE);
		mMatchMap.put(dup_sha1, DUP_SHA1);

		// from uri to command
		final String auth = mAuthority;
		matcher.addURI(auth, "file_task", task);
		matcher.addURI(auth, "file_task/#", taskId);
		matcher.addURI(auth, "folder", folder);
		matcher.addURI(auth, "folder/#", folderId);
		matcher.addURI(auth, "entry", entity);
		matcher.addURI(auth, "entry/#", entityId);
		matcher.addURI(auth, "file", file);
		matcher.addURI(auth, "file/#", fileId);
		matcher.addURI(auth, "path", path);
		StringBuilder builder = new StringBuilder("path");
		for (int i = 0; i <= 127; i++) {
			builder.append("/*");
			matcher.addURI(auth, builder.toString(), path);
		}
		matcher.addURI(auth, "v_file", vFile_all);
		matcher.addURI(auth, "v_file/#", vFolder);
		matcher.addURI(auth, "v_file/#/#", vFile);
		matcher.addURI(auth, "group_file_sha1", dup_sha1);
		return index - offset;
	}

	/**
	 * One KssDatabaseHelper is created on first use and registered for every raw match id, so
	 * every route of this provider shares one database.
	 */
	@Override
	protected void registerSQLiteOpenHelper(SparseArray sqliteMap) {
		KssDatabaseHelper helper = mOpenHelper;
		if (helper == null) {
			helper = new KssDatabaseHelper(mContext, DATABASE, DB_VERSION,
					KssFolder.BUILDER, KssEntity.entityTable,
					DBTask.fileTaskStore, KssFile.BUILDER, Sha1GroupFile.BUILDER);
			mOpenHelper = helper;
		}
		final int count = mMatchMap.size();
		for (int i = 0; i < count; i++) {
			sqliteMap.put(mMatchMap.keyAt(i), helper);
		}
	}

	/**
	 * After shutdown mOpenHelper is null, so registerSQLiteOpenHelper creates a new helper on its
	 * next call.
	 */
	@Override
	protected void shutdown() {
		super.shutdown();
		if (mOpenHelper != null) {
			mOpenHelper.close();
			mOpenHelper = null;
		}
	}

	/**
	 * Calls from another process return 0. Only the task and entity routes and folders by id can
	 * be updated, and changed rows fire a notification.
	 */
	@Override
	public int update(SQLiteDatabase db, int matchRaw, Uri uri,
			ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		if(!isCallingFromSelf()) {
			return count;
		}
		int type = mMatchMap.get(matchRaw);
		String table = (String) mTableMap.get(type);
		Uri notifyUri = uri;
		switch (type) {
		case TASK_ID:
		case ENTITY_ID:
			selection = SqlUtils.combineWhere(
					"_id=" + ContentUris.parseId(uri), selection);
		case TASK:
		case ENTITY:
			count = db.update(table, values, selection, selectionArgs);

			// An entity update notifies the view of the folder_id in the new values. If that is
			// absent for an update by id, the folder is read back from the row after the update. A
			// null folder id falls back to the view of all files.
			if (type == ENTITY_ID || type == ENTITY) {
				checkWriter();
				Long folderId = values.getAsLong("folder_id");
				if(folderId == null && type == ENTITY_ID) {
					long id = ContentUris.parseId(uri);
					Cursor c = null;
					try {
						c = query(db, matchRaw, uri, null, "_id=" + id, null, null);
						if(c != null && c.moveToFirst()) {
							folderId = c.getLong(c.getColumnIndex("folder_id"));
						}
					} finally {
						 IoUtils.closeQuietly(LOG_TAG, c);
					}
				}
				notifyUri = KssFile.buildVFileUri(folderId, null);
			}
			break;
		case FOLDER_ID: {
			checkWriter();
			long id = ContentUris.parseId(uri);
			// As in delete, folder ids of 3 or below are refused. When the update sets a new
			// parent path, the folder map entry for that id is updated to match.
			if (id <= 3) {
				return 0;
			}

			selection = SqlUtils
					.combineWhere("fid=" + id, selection);
			count = db.update(table, values, selection, selectionArgs);
			String path = values.getAsString("parent");
			if (count > 0 && path != null) {
				FolderMap map = KssFolder.getMap(mResolver);
				map.updateFolderPath((int) id, path);
			}
			break;
		}

		case FOLDER:
		case FILE:
		case FILE_ID:
		case DUP_SHA1:
		case V_FOLDER:
		case V_FILE_ALL:
		case V_FILE:
		case PATH: {
			throw new IllegalArgumentException(
					"URI not support update: " + uri);
		}
		default: {
			throw new IllegalArgumentException("Unknown URI: " + uri
					+ " from (" + mContext.getPackageName() + ":"
					+ "FileProvider)");
		}
		}

		// Notify observers of the change
		if (count > 0 && notifyUri != null) {
			mResolver.notifyChange(notifyUri, null, false);
			if (LOGV) {
				Logger.i(LOG_TAG, "Update notify Data Changed. uri:"
						+ notifyUri);
			}
		}

		return count;
	}

}
