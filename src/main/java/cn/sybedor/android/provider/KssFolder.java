/*
 * Wraps rows of the folders table, whose fid and parent columns link a folder id to its normalized
 * path. One FolderMap, loaded through a resolver and kept in a static field, answers path and id
 * lookups for this and other classes. addFolders and deleteFolders consult it to skip known paths
 * or find ids, then change the table through the content resolver.
 */
package cn.sybedor.android.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class KssFolder extends AbsData
{
	private static final String LOG_TAG = "KssFolder";
	
	/**
	 * Root of the share tree; KssFile and KssShareFolder build share paths under it.
	 */
	private static final String SHARE_PATH_PREFIX = "/sharebox";
	private static final HashSet COLUMNS_INT = new HashSet();
	private static final HashSet COLUMNS_STR = new HashSet();
	private static final HashSet COLUMNS_LONG = new HashSet();
	private static final HashSet COLUMNS_BOOL = new HashSet();
	
	private static Uri sContentUri = null;
	private static FolderMap sMap = null;
	
	static final DataTableInfo BUILDER;
	static
	{
		COLUMNS_INT.add("fid");
		COLUMNS_STR.add("parent");
		BUILDER = new FoldersTable("folders");
	}

	static Uri getFolderUri()
	{
		if (sContentUri == null)
			sContentUri = Uri.withAppendedPath(BaseDataProvider.getContentUri(), "folder");
		
		return sContentUri;
	}
	
	/**
	 * Null yields "/" for a folder and null otherwise. The text is trimmed, given a leading '/'
	 * unless empty, and repeated slashes are collapsed until none remain; folders then end with
	 * '/', files do not. For example " a//b " gives "/a/b/" as a folder and "/a/b" as a file.
	 */
	static String normalizePath(String toNormal, boolean isFolder) {
		String normal = null;
		if (toNormal == null) {
			if (isFolder)
				normal = "/";
			return normal;
		}
		normal = toNormal.trim();
		if (!normal.startsWith("/") && normal.length() > 0)
			normal = '/' + normal;
		while (normal.indexOf("//") >= 0) {
			normal = normal.replaceAll("//", "/");
		}
		if (isFolder) {
			if (!normal.endsWith("/"))
				normal = normal + '/';
		} else {
			if (normal.endsWith("/"))
				normal = normal.substring(0, normal.length() - 1) ;
		}
		return normal;
	}
	
	/**
	 * Paths already in the map are skipped, the rest go into the parent column in non-folder form,
	 * and bulkInsert runs only when at least one path is new.
	 */
	static void addFolders(ContentResolver resolver, Collection paths) 
	{
		FolderMap map = getMap(resolver);
		
		List<ContentValues> values = new ArrayList<ContentValues>();
		for (String path : (Collection<String>) paths) {
			if (map.containsPath(path))
				continue;
			
			ContentValues value = new ContentValues();
			value.put("parent", normalizePath(path, false));
			values.add(value);
		}
		
		if (values.isEmpty())
			return ;
		
		ContentValues[] insert = values.toArray(new ContentValues[values.size()]);
		resolver.bulkInsert(getFolderUri(), insert);
	}
	
	static void deleteFolders(ContentResolver resolver, Collection paths)
	{
		FolderMap map = getMap(resolver);
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (String path : (Collection<String>) paths) {
			Integer id = map.findIdByPath(path);
			if (id == null)
				continue;
			
			ops.add(ContentProviderOperation.newDelete(
					ContentUris.withAppendedId(getFolderUri(), id)).build());
		}
		
		// Batch failures are logged and not rethrown, so callers get no sign of whether the
		// deletes happened.
		try {
			resolver.applyBatch(BaseDataProvider.getAuthority(), ops);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Unscheduled exception.", e);
		}
	}
	
	/**
	 * Synchronized so concurrent first calls share one FolderMap.
	 */
	public static synchronized FolderMap getMap(ContentResolver resolver)
	{
		if (sMap == null)
			sMap = FolderMap.init(resolver);
		
		return sMap;
	}
	
	public static String getShareRoot() {
		return SHARE_PATH_PREFIX;
	}

	public KssFolder(Cursor cursor)
	{
		super(cursor, false,
				COLUMNS_STR,
				COLUMNS_INT,
				COLUMNS_LONG,
				COLUMNS_BOOL);
	}
	
	@Override
	protected Uri getBaseUri()
	{
		return getFolderUri();
	}

	@Override
	public int getId()
	{
		return getInt("fid");
	}
}
