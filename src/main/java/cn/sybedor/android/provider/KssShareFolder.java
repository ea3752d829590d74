/*
 * Stores the remote folders each share user has shared, one row per folder holding the user code,
 * the normalized remote path and its last name as the local path. rebuild replaces all rows from a
 * ShareInfo and then reloads the cached ShareFolderMap that other code uses to turn local share
 * paths into remote ones. resolveSharePath and parserShareUser go the other way, between remote
 * paths, local paths and the tree under the share root.
 */
package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.sdk.model.SybedorUser;
import cn.sybedor.android.sdk.model.ShareInfo;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KssShareFolder extends AbsData {
	public static final String DATABASE = "ksssharefolder.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "share_folders";
	public static final String CONTENT_NAME = "share_folder";
	
	private static final HashSet COLUMNS_INT = new HashSet();
	private static final HashSet COLUMNS_STR = new HashSet();
	private static final HashSet COLUMNS_LONG = new HashSet();
	private static final HashSet COLUMNS_BOOL = new HashSet();
	private static Uri sContentUri = null;
	private static ShareFolderMap sMap = null;
	
	public static final DataTableInfo BUILDER;
	static
	{
		COLUMNS_INT.add("_id");
		COLUMNS_STR.add("s_user_code");
		COLUMNS_STR.add("rpath");
		COLUMNS_STR.add("lpath");
		BUILDER = new ShareFoldersTable(TABLE_NAME);
	}
	
	static Uri getShareFolderUri() {
		if (sContentUri == null)
			sContentUri = Uri.withAppendedPath(BaseDataProvider.getContentUri(), CONTENT_NAME);
		
		return sContentUri;
	}
	
	/**
	 * Collapses repeated slashes, then keeps everything from the first '|' onward minus one
	 * trailing '/'; the input must contain '|', since an index of -1 would make substring throw.
	 * For example "x|/a//b/" gives "|/a/b".
	 */
	static String normalizeSharePath(String toNormal) {
		while (toNormal.contains("//")) {
			toNormal = toNormal.replaceAll("//", "/");
		}
		int start = toNormal.indexOf('|');
		int end = toNormal.endsWith("/")? toNormal.length() - 1 : toNormal.length();
		return toNormal.substring(start, end);
	}
	
	/**
	 * With no share user the result is the share root; with no lPath it is the user's folder under
	 * the root. When both paths are given, lPath must start with rPath, and the part after rPath
	 * goes under the last name of rPath, so user "u", rPath "|/docs" and lPath "|/docs/a/" give
	 * "/sharebox/u/docs/a". With lPath but an empty rPath the root is returned unchanged.
	 */
	static String resolveSharePath(String shareUser, String rPath, String lPath)
	{
		String root = KssFolder.getShareRoot();
		if (!TextUtils.isEmpty(shareUser)) 
		{
	        if(TextUtils.isEmpty(lPath)){
	        	File sharePath = new File(root, shareUser);
	        	root = sharePath.getPath();
	        }else{
	        	if(!TextUtils.isEmpty(rPath)){
	        		lPath = KssShareFolder.normalizeSharePath(lPath);
	        		if(!lPath.startsWith(rPath)){
	                	throw new RuntimeException("path not start with shareFolder");
	                }
	        		String rName = rPath.substring(rPath.lastIndexOf("/") + 1);
	        		String subPath = String.format("%s/%s/%s%s", root, shareUser, rName, lPath.substring(rPath.length()));
	        		File sharePath = new File(subPath);
	        		root = sharePath.getPath();
	            }
	        }
		}
		
		return root;
	}
	
	public static synchronized ShareFolderMap getMap(ContentResolver resolver)
	{
		if (sMap == null)
			sMap = ShareFolderMap.init(resolver);
		
		return sMap;
	}
	
	/**
	 * Returns the segment right after "/sharebox/", up to the next '/' or the end, so
	 * "/sharebox/u/f" gives "u"; other paths throw IllegalArgumentException.
	 */
	public static String parserShareUser(String path) {
		String root = KssFolder.getShareRoot() + "/";
		if (!path.startsWith(root))
			throw new IllegalArgumentException("path is not in share root. path="+path);
		
		int start = root.length();
		int end = path.indexOf('/', start);
		if (end < 0)
			end = path.length();
		
		return path.substring(start, end);
	}
	
	/**
	 * Users with no folders are skipped. All existing rows are deleted even when nothing new is
	 * inserted, so the table ends holding only this ShareInfo's folders, and the map is reloaded
	 * last so lookups see them.
	 */
	public static void rebuild(ContentResolver resolver, ShareInfo info) {
		if (info == null)
			return;
			
		List<ContentValues> cvs = new LinkedList<ContentValues>();
		Map<SybedorUser, Set<SybedorFile>> shareMap = info.getShareMap();
		if (shareMap != null) {
			for (Map.Entry<SybedorUser, Set<SybedorFile>> entry : 
				shareMap.entrySet()) {
				SybedorUser user = entry.getKey();
				Set<SybedorFile> folders = entry.getValue();
				if (folders == null || folders.isEmpty())
					continue;
				
				String uCode = String.valueOf(user.user_id);
				for (SybedorFile folder : folders) {
					String path = KssShareFolder.normalizeSharePath(folder.path);
					// The local path is just the last name of the remote one, e.g. "|/docs" gives
					// "docs".
					String lPath = new File(path).getName();
					ContentValues cv = new ContentValues();
					cv.put("s_user_code", uCode);
					cv.put("rpath", path);
					cv.put("lpath", lPath);
					cvs.add(cv);
				}
			}
		}
		
		
		Uri uri = KssShareFolder.getShareFolderUri();
		resolver.delete(uri, null, null);
		if (!cvs.isEmpty()) {
			resolver.bulkInsert(uri, 
					cvs.toArray(new ContentValues[cvs.size()]));
		}
		
		KssShareFolder.getMap(resolver).reload();
	}
	
	public KssShareFolder(Cursor cursor)
	{
		super(cursor, false,
				COLUMNS_STR,
				COLUMNS_INT,
				COLUMNS_LONG,
				COLUMNS_BOOL);
	}
	

	@Override
	protected Uri getBaseUri() {
		return KssShareFolder.getShareFolderUri();
	}

}
