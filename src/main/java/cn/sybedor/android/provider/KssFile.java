/*
 * Models one row of the file table and converts between server file records, local paths and the
 * paths sent in requests. The constructors turn an SDK file or raw values into column values,
 * resolving the parent folder id through the cached folder map and storing timestamps in seconds;
 * getTime turns them back into milliseconds. Static helpers build the content URIs lazily, pick
 * column sets and clean names of unstable characters. They also map a path under the share root to
 * a remote path through the share user and share folder maps, which must be loadable through the
 * given resolver.
 */
package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.utils.DataTableInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KssFile extends KssEntity 
{
	public static final String CONTENT_NAME = "file";
	public static final String PARENT = "parent";
	public static final String PATH = "path";

	/**
	 * Characters replaced by '_' in request paths; the static block below loads them into
	 * ILLEGAL_ARRAY so replaceIllegalChars can map each char with one lookup.
	 */
	private static final char ILLEGAL_CHARS[] = {
		'<', '>', '*', '|', ':', '?', '\"', '\n', '\\',
	};
	private static final SparseIntArray ILLEGAL_ARRAY = new SparseIntArray(ILLEGAL_CHARS.length);
	
	static final String[] COLUMNS_BASIC;
	static final String[] COLUMNS_ALL;
	static final String[] COLUMNS_WITH_IDS;
	static
	{
		for (char c : ILLEGAL_CHARS)
			ILLEGAL_ARRAY.put(c, '_');
	
		// One list grows in three stages, so COLUMNS_BASIC is a prefix of COLUMNS_ALL, which is a
		// prefix of COLUMNS_WITH_IDS; each toArray call makes a new array, so later additions
		// leave the earlier arrays as they were.
		List<String> temp = new ArrayList<String>();
		temp.add("_id");
		temp.add(PATH);
		temp.add("name");
		temp.add(PARENT);
		temp.add("type");
		temp.add("size");
		temp.add("create_time");
		temp.add("modify_time");
		COLUMNS_BASIC = temp.toArray(new String[temp.size()]);
		
		temp.add("_count");
		temp.add("file_count");
		temp.add("file_create_preview");
		temp.add("file_create_time");
		temp.add("file_modify_time");
		
		temp.addAll(Arrays.asList(TYPE_COUNT_COLUMNS));
		temp.addAll(Arrays.asList(TYPE_CREATE_PREVIEW_COLUMNS));
		temp.addAll(Arrays.asList(TYPE_PREVIEW_COLUMNS));
		temp.addAll(Arrays.asList(TYPE_CREATE_COLUMNS));
		temp.addAll(Arrays.asList(TYPE_MODIFY_COLUMNS));
		
		temp.add("rev");
		temp.add("sha1");
		temp.add("extra");
		temp.add("extension");
		temp.add("share_state");
		COLUMNS_ALL = temp.toArray(new String[temp.size()]);
		
		temp.add("file_id");
		temp.add("folder_id");
		temp.add("cache_id");
		COLUMNS_WITH_IDS = temp.toArray(new String[temp.size()]);
	}
	
	/**
	 * Each URI is built from the provider's base URI on its first request and then reused.
	 */
	private static Uri sContentUri = null;
	private static Uri sPathUri = null;
	private static Uri sVFileUri = null;
	
	static final DataTableInfo BUILDER;
	static
	{
		BUILDER = new FilesTable("files");
	}
	
	/**
	 * The parent id is appended only when positive, and the child id only when it is positive and
	 * a parent was appended. For example parent 5 and id 9 give .../v_file/5/9, while a null
	 * parent with id 9 gives just .../v_file.
	 */
	static Uri buildVFileUri(Long parent, Long id) {
		Uri.Builder builder = getVFileUri().buildUpon();
		if (parent != null && parent > 0) {
			builder = ContentUris.appendId(builder, parent);
			
			if (id != null && id > 0)
				builder = ContentUris.appendId(builder, id);
		}
		
		return builder.build();
	}
	
	/**
	 * A null projection returns the shared COLUMNS_ALL array itself, while a given projection is
	 * copied element by element so the result is not the caller's array.
	 */
	static String[] getColumnsOrDefault(String[] projection) {
		if (projection == null)
			return COLUMNS_ALL;
		
		int size = projection.length;
		String[] cols = new String[size];
		for (int i = 0;i < size;i ++)
			cols[i] = projection[i];
		
		return cols;
	}
	
	static Uri getPathUri() {
		if (sPathUri == null)
			sPathUri = Uri.withAppendedPath(BaseDataProvider.getContentUri(), "path");
		
		return sPathUri;
	}
	
	static Uri getVFileUri() {
		if (sVFileUri == null)
			sVFileUri = Uri.withAppendedPath(BaseDataProvider.getContentUri(), "v_file");
		
		return sVFileUri;
	}
	
	public static Uri getContentUri()
	{
		if (sContentUri == null)
			sContentUri = Uri.withAppendedPath(BaseDataProvider.getContentUri(), CONTENT_NAME);
		
		return sContentUri;
	}
	
	/**
	 * Split drops trailing empty parts, and a leading separator adds one empty part, which is
	 * subtracted. "/a/b" splits into "", "a", "b" for depth 2, "a/b" also gives 2, and "/" splits
	 * into nothing, so 0 - 1 is clamped to 0.
	 */
	public static int getDepth(String path) {
		if (TextUtils.isEmpty(path))
			return 0;
		String[] subs = path.split(File.separator);
		int depth = subs.length;
		if (path.startsWith(File.separator))
			depth = depth - 1;
		
		return Math.max(0, depth);
	}
	
	private String mPath;
	
	/**
	 * The SDK file's Dates are stored as whole seconds; the last argument is -1 for paths that
	 * inShare accepts and 0 otherwise.
	 */
	KssFile(ContentResolver resolver, SybedorFile entity) {
		super(getFolderIdFromPath(resolver, entity.path),
				entity.file_id, 
				getFileName(entity.path),
				entity.isFile()? 1 : 0,
				entity.sha1,
				entity.size,
				entity.create_time == null? null : (Long)(entity.create_time.getTime() / 1000),
				entity.modify_time == null? null : (Long)(entity.modify_time.getTime() / 1000),
				entity.rev,
				inShare(entity.path)? -1 : 0);
		
		// Every constructor passes the path through collatePath, so getPath returns that form
		// rather than the raw input.
		this.mPath = FileProvider.collatePath(entity.path);
	}
	
	/**
	 * Here createTime and modifyTime are milliseconds and are divided by 1000; any type other than
	 * 1 is stored as 0.
	 */
	KssFile(ContentResolver resolver, String name, int type, String sha1, 
			long size, Long createTime, Long modifyTime, String rev) {
		super(getFolderIdFromPath(resolver, name), 
				null, 
				getFileName(name),
				type == 1? 1 : 0, 
				sha1,
				size,
				createTime == null? null : (Long)(createTime / 1000),
				modifyTime == null? null : (Long)(modifyTime / 1000),
				rev,
				inShare(name)? -1 : 0);
		
		this.mPath = FileProvider.collatePath(name);
	}
	
	KssFile(ContentResolver resolver, String absolutePath, String _id) {
		super(getFolderIdFromPath(resolver, absolutePath),
				getFileName(absolutePath),
				_id);
		this.mPath = FileProvider.collatePath(absolutePath);
	}
	
	/**
	 * The path column must be in the cursor's projection, or getColumnIndexOrThrow throws.
	 */
	public KssFile(Cursor cursor) {
		super(cursor);
		
		this.mPath = cursor.getString(
				cursor.getColumnIndexOrThrow(PATH));
	}
	
	/**
	 * The parent comes from File.getParent and is looked up in the process-wide folder map, which
	 * getMap loads on first use.
	 */
	private static int getFolderIdFromPath(ContentResolver resolver, String path) {
		String parent = new File(path).getParent();
		return KssFolder.getMap(resolver).getIdByPath(parent);
	}
	
	/**
	 * Only rows whose type is 0 (folders) carry previews; other rows and a null cursor give null.
	 * A type inside the defined range reads that type's preview column, any other value reads
	 * extra, and the text is parsed together with the row's path.
	 */
	public static Pair[] getPreviews(Cursor cursor, int type) {
		if (cursor == null
				|| cursor.getInt(cursor.getColumnIndexOrThrow("type")) != 0)//Not a folder
			return null;
		
		String column = "extra";
		
		if (type >= 0 && type < TYPE_DEFINE.getTypeCount())
			column = TYPE_PREVIEW_COLUMNS[type];
		
		String previews = cursor.getString(cursor.getColumnIndexOrThrow(column));
		return parserPreviews(cursor.getString(cursor.getColumnIndexOrThrow(PATH)), previews);
	}
	
	/**
	 * Returns the name unchanged when it is already stable, null included. Otherwise each unstable
	 * char becomes '_', as does a space at either end or right after a '/'. On reaching '/', the
	 * space just before it is swapped for '_'; the loop then ends because the last char is '_'.
	 * For example " a /b" becomes "_a_/b".
	 */
	public static String getStablePath(String name) {
		if (isStable(name))
			return name;
		
		final int s = name.length();
		StringBuilder builder = new StringBuilder(s);
		for (int i = 0;i < s; i ++) {
			char c = name.charAt(i);
			if (!isStable(c))
				builder.append('_');
			else if (c == ' '
					&& (i <= 0 || i >= s -1 || builder.charAt(builder.length() - 1) == '/'))
				builder.append('_');
			else {
				if (c == '/') {
					while (builder.length() > 0
							&& builder.charAt(builder.length() - 1) == ' ') {
						builder.deleteCharAt(builder.length() - 1);
						builder.append('_');
					}
				}
				builder.append(c);
			}
		}
		return builder.toString();
	}
	
	/**
	 * Rejects the listed reserved punctuation, control characters below 0x20, DEL and each UTF-16
	 * surrogate, so a character outside the BMP fails unit by unit; '/' and space pass here.
	 */
	private static boolean isStable(char c) {
		return !(c == '<'
				|| c == '>'
				|| c == '*'
				|| c == '\\'
				|| c == '|'
				|| c == ':'
				|| c == '?'
				|| c == '\"'
				|| (c < 0x20)
				|| (c == 0x7f)
				|| (c >= Character.MIN_SURROGATE
						&& c <= Character.MAX_SURROGATE));
	}
	
	/**
	 * Adds the space rule: a space at the start or end, or next to '/', makes the name unstable.
	 * The i <= 0 and i >= s - 1 tests come first, so both charAt neighbours are in range.
	 */
	private static boolean isStable(String name) {
		if (name == null)
			return true;
		
		final int s = name.length();
		for (int i = 0;i < s; i ++) {
			char c = name.charAt(i);
			if (!isStable(c))
				return false;
			if (c == ' '
					&& (i <= 0 
					|| i >= s -1 
					|| name.charAt(i - 1) == '/'
					|| name.charAt(i + 1) == '/'))
				return false;
		}
		
		return true;
	}
	
	/**
	 * After cleaning, a path outside the share root is returned as is. Under the share root, a
	 * depth of 2 or less (the root or a bare user folder such as /sharebox/u) yields null, as does
	 * an unknown user; otherwise the user's s_user_id is used to turn it into the remote path.
	 */
	public static String makeRequestPath(ContentResolver resolver, String fullPath) {
		String ret = replaceIllegalChars(FileProvider.collatePath(fullPath));
		if (ret.startsWith(KssFolder.getShareRoot())) {
			if (getDepth(ret) <= 2) 
				return null;
			
			// With limit 4, "/sharebox/u/f/x" splits into "", "sharebox", "u", "f/x", so index 2
			// is the share user name.
			String shareUser = ret.split("/", 4)[2];
			
			KssShareUserMap uMap = KssShareUser.getMap(resolver);
			int uid = uMap.getIdByName(shareUser);
			if (uid <= 0)
				return null;
			
			KssShareUser user = uMap.getUser(uid);
			ret = makeShareRequestPath(resolver,
					shareUser,
					user.getString("s_user_id"),
					ret);
		}
		return ret;
	}
	
	public static String makeShareRequestPath(ContentResolver resolver,
			String shareUser, String shareUserId, String fullPath) {
		String path = replaceIllegalChars(FileProvider.collatePath(fullPath));
		String spath = KssFolder.getShareRoot() + '/' + shareUser;
		// With limit 5, "/sharebox/u/f/a/b" gives "", "sharebox", "u", "f", "a/b": index 3 is the
		// share folder and index 4, when present, is the rest of the path kept whole.
		String[] subs = path.split("/", 5);
		// Fewer than four parts means there is no share folder segment to map.
		if (!path.startsWith(spath) || subs.length < 4)
			throw new IllegalArgumentException("path is not in share user folder. path="+path);
		
		int depth = subs.length;
		
		String shareFolder = subs[3];
		ShareFolderMap sMap = KssShareFolder.getMap(resolver);
		String rPath = sMap.get(shareUserId, shareFolder);
		if (TextUtils.isEmpty(rPath))
			throw new IllegalArgumentException("Not found share folder for "+shareFolder);
		
		// At exactly four parts the path is the share folder itself and its remote path is
		// returned; with five, the rest is appended, so the example above gives rPath + "/a/b".
		if (depth > 4) {
			rPath = String.format("%s/%s", rPath, subs[4]);
		}
		
		return rPath;
	}
	
	private static String replaceIllegalChars(String path) {
		if (path == null)
			return null;
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < path.length(); i ++) {
			char c = path.charAt(i);
			// Chars not in the table fall back to themselves through the default argument.
			c = (char) ILLEGAL_ARRAY.get(c, c);
			sb.append(c);
		}
		
		return sb.toString();
	}

	@Override
	void fillFromFile(int folderId, SybedorFile entity) {
		this.mPath = FileProvider.collatePath(entity.path);
		super.fillFromFile(folderId, entity);
	}

	/**
	 * Recomputes the parent folder id from the entity's path, so a record whose path changed gets
	 * the new parent.
	 */
	void refreshFromFile(ContentResolver resolver, SybedorFile entity) {
		fillFromFile(getFolderIdFromPath(resolver, entity.path), 
				entity);
		
	}

	@Override
	void updateFromPath(ContentResolver resolver, String toPath) {
		// toPath is stored as given, without collatePath.
		this.mPath = toPath;
		super.updateFromPath(resolver, toPath);
	}
	
	/**
	 * Gives null when the path has no separator.
	 */
	public String getParent() {
		File file = new File(mPath);
		return file.getParent();
	}
	
	public String getPath() {
		return mPath;
	}
	
	/**
	 * Same column choice as the static getPreviews, but reading this object's stored values and
	 * path.
	 */
	public Pair[] getPreviews(int type) {
		if (getInt("type") != 0)//Not a folder
			return null;
		
		String column = "extra";
		
		if (type >= 0 && type < TYPE_DEFINE.getTypeCount())
			column = TYPE_PREVIEW_COLUMNS[type];
		
		String previews = getString(column);
		return parserPreviews(mPath, previews);
	}
	
	/**
	 * Converts stored seconds back to milliseconds; zero or negative values, such as an unset
	 * time, are returned unchanged.
	 */
	public long getTime(String col) {
		long time = getLong(col);
		if (time > 0) {
			time = time * 1000;
		}
		return time;
	}
}
