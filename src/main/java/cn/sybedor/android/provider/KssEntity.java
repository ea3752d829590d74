/*
 * Models one row of the entities table, either a folder or a file, as a typed value map whose int,
 * long and string columns are fixed by the static column sets. Files can be built from raw
 * metadata, from a SybedorFile or from a cursor. Besides the base columns, each row carries one
 * group of columns per file type, indexed in parallel through the FileTypeDefine arrays. For files
 * these hold a 0/1 flag that depends on the type's size limit, and for folders they hold
 * aggregated counts, previews and times written by setTypeStats. Extensions are stored as a
 * lowercase, slash-delimited string such as "/jpg/png/". Static helpers parse names, extensions
 * and preview strings.
 */
package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Pair;

import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;
import cn.sybedor.android.utils.PreviewList;
import cn.sybedor.android.utils.PreviewOrder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class KssEntity extends AbsData {
	/**
	 * The following arrays share one index per file type, so entry i of each refers to the same
	 * type.
	 */
	protected static final FileTypeDefine TYPE_DEFINE = FileTypeDefine.getDefine();
	protected static final String[] TYPE_COUNT_COLUMNS = TYPE_DEFINE.getTypeNames();
	protected static final int[] TYPE_SIZE_LIMIT = TYPE_DEFINE.getTypeSizeLimit();
	protected static final String[] TYPE_CREATE_PREVIEW_COLUMNS = 
		TYPE_DEFINE.getTypeCreatePrivewNames();
	protected static final String[] TYPE_PREVIEW_COLUMNS = TYPE_DEFINE.getTypePrivewNames();
	protected static final String[] TYPE_CREATE_COLUMNS = TYPE_DEFINE.getTypeCreateNames();
	protected static final String[] TYPE_MODIFY_COLUMNS = TYPE_DEFINE.getTypeModifyNames();

	public static final String FOLDER_ID = "folder_id";
	public static final String NAME = "name";
	public static final String FILE_ID = "file_id";
	public static final String SHA1 = "sha1";
	public static final String REV = "rev";
	public static final String TYPE = "type";
	public static final String SIZE = "size";
	public static final String CREATE_TIME = "create_time";
	public static final String MODIFY_TIME = "modify_time";
	
	public static final String EXT = "extension";
	public static final String FILE_COUNT = "file_count";
	public static final String FILE_CREATE_PREVIEW = "file_create_preview";
	public static final String FILE_CREATE_TIME = "file_create_time";
	public static final String FILE_MODIFY_TIME = "file_modify_time";
	
	public static final String SHARE_STATE = "share_state";
	public static final String EXTRA = "extra";

	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_FILE = 1;

	public static final int MAX_DEPTH = 127;

	/**
	 * Built on first use from the provider's content uri plus "entry".
	 */
	private static Uri sContentUri = null;
	static Uri getEntryUri() {
		if (sContentUri == null)
			sContentUri = Uri.withAppendedPath(
					BaseDataProvider.getContentUri(), "entry");
		return sContentUri;
	}

	static final DataTableInfo entityTable = new EntityName("entities");
	
	/**
	 * These sets tell AbsData how each column is stored and read. A column missing from all of
	 * them is not handled by this class, and the boolean set stays empty.
	 */
	private static final HashSet COLUMNS_INT = new HashSet();
	private static final HashSet COLUMNS_LONG = new HashSet();
	private static final HashSet COLUMNS_STR = new HashSet();
	@SuppressWarnings("unchecked")
	private static final HashSet COLUMNS_BOOL = new HashSet();
	static {
		COLUMNS_INT.add(BaseColumns._ID);
		COLUMNS_INT.add(BaseColumns._COUNT);
		COLUMNS_STR.add(FILE_ID);
		COLUMNS_INT.add(FOLDER_ID);
		COLUMNS_STR.add(NAME);
		COLUMNS_STR.add(SHA1);
		COLUMNS_STR.add(REV);
		COLUMNS_INT.add(TYPE);
		COLUMNS_LONG.add(SIZE);
		COLUMNS_LONG.add(CREATE_TIME);
		COLUMNS_LONG.add(MODIFY_TIME);
		COLUMNS_STR.add(EXT);
		COLUMNS_INT.add(FILE_COUNT);
		COLUMNS_STR.add(FILE_CREATE_PREVIEW);
		COLUMNS_LONG.add(FILE_CREATE_TIME);
		COLUMNS_LONG.add(FILE_MODIFY_TIME);
		COLUMNS_INT.add("cache_id");
		COLUMNS_INT.add(SHARE_STATE);
		COLUMNS_STR.add(EXTRA);
		
		// Per-type columns come from the type definition, so adding a type there adds its five
		// columns here.
		for (String name:TYPE_COUNT_COLUMNS) {
			COLUMNS_INT.add(name);
		}
		for (String name:TYPE_CREATE_PREVIEW_COLUMNS) {
			COLUMNS_STR.add(name);
		}
		for (String name:TYPE_PREVIEW_COLUMNS) {
			COLUMNS_STR.add(name);
		}
		for (String name:TYPE_CREATE_COLUMNS) {
			COLUMNS_LONG.add(name);
		}
		for (String name:TYPE_MODIFY_COLUMNS) {
			COLUMNS_LONG.add(name);
		}
	}
	
	/**
	 * Folder constructor. TYPE must be set before addExtensions, because that method ignores
	 * anything that is not a folder.
	 */
	protected KssEntity(int folderId, String name, String extensions) {
		super(COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
		setInt(FOLDER_ID, folderId);
		setString(NAME, name);
		setInt(TYPE, TYPE_FOLDER);
		addExtensions(extensions);
	}
	
	protected KssEntity(int folderId, String fileId, String name, int type,
			String sha1, long size, Long createTime, Long mTime,
			String rev, int shareState) {
		super(COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
		setInt(FOLDER_ID, folderId);
		setString(FILE_ID, fileId);
		setString(NAME, name);
		// Any nonzero type is treated as a file.
		setInt(TYPE, type == 0 ? 
				TYPE_FOLDER : TYPE_FILE);
		setString(SHA1, sha1);
		setLong(SIZE, size);
		if (createTime != null)
			setLong(CREATE_TIME, createTime);
		if (mTime != null)
			setLong(MODIFY_TIME, mTime);
		setString(REV, rev);
		setInt(SHARE_STATE, shareState);
		if (type != 0) {
			// EXT keeps the wrapped form, e.g. "/jpg/", while the bare "jpg" is used for the type
			// lookup.
			String ext = getExt(name, true);
			setString(EXT, ext);
			
			ext = getExt(name, false);
			int[] typeIds = TYPE_DEFINE.getType(ext);
			for (int i:typeIds) {
				// Only the types matching the extension are written here. Example: size 500 with a
				// limit of 1024 gives 0, and size 2048 gives 1.
				if (size < TYPE_SIZE_LIMIT[i]) {
					setInt(TYPE_COUNT_COLUMNS[i], 0); 
				} else {
					setInt(TYPE_COUNT_COLUMNS[i], 1);
				}
			}
		}
	}
	
	protected KssEntity(Cursor c) {
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}

	/**
	 * Takes the first count items in the order PreviewOrder.get(true) sets and joins them with
	 * "/", e.g. ["a","b"] gives "a/b". Returns null when the range is null or empty.
	 */
	static String buildPathFromList(PreviewList list, int count) {
		list.setOrder(PreviewOrder.get(true));
		List ret = list.getRange(0, count);
		String path = null;
		if (ret != null && !ret.isEmpty()) {
			path = "";
			for (int i=0; i<ret.size(); i++) {
				if (i > 0)
					path += ("/");
				path += ((String)ret.get(i));
			}
		}
		return path;
	}
	
	/**
	 * Returns "" for a null or empty set, but null for a set holding only "". Otherwise it builds
	 * "/" followed by each value with slashes stripped, lowercased and followed by "/", e.g.
	 * {"JPG","png"} gives "/jpg/png/" in HashSet order. The passed set loses its "" entry.
	 */
	static String joinExtensions(HashSet s) {
		if (s == null || s.size() <= 0)
			return "";
		s.remove("");
		if (s.size() <= 0)
			return null;
		StringBuilder builder = new StringBuilder();
		Iterator it = null;
		builder.append("/");
		for (it=s.iterator(); it.hasNext();) {
	    	String t = (String)it.next();
	    	t = t.replaceAll("/", "");
	    	t = t.toLowerCase();
	    	builder.append(t).append("/");
		}
		return builder.toString();
	}
	
	/**
	 * Returns the last non-empty segment, so "/a/b/" gives "b", while null or "/" gives "".
	 */
	static String getFileName(String path) {
		if (path == null) {
			path = "/";
		}
		String[] parts = path.split("/");
		String name = null;
		for (int i = (parts.length - 1); i>=0; i--) {
			if (TextUtils.isEmpty(parts[i])) {
				continue;
			}
			
			name = parts[i];
			break;
		}
		
		if (name == null)
			name = "";
		return name;
	}
	
	/**
	 * Trailing slashes are dropped and only the last segment is kept. The text after its last dot
	 * counts only if that dot is not the first character. So "/d/Photo.JPG/" gives "jpg" ("/jpg/"
	 * when stuff is true), and ".bashrc" or "README" give "".
	 */
	public static String getExt(String str, boolean stuff) {
		if (str == null) {
			str = "/";
		}
		
		int length = str.length();
		while (length > 0) {
			char c = str.charAt(length - 1);
			if (c != '/')
				break;
			length--;
		}
		
		str  = str.substring(0, length);
		int preIndex = str.lastIndexOf('/');
		if (preIndex >= 0)
			str = str.substring(preIndex + 1);
		
		int index = str.lastIndexOf('.');
		if (index > 0)
			str = str.substring(index + 1);
		else
			str = "";
		if (TextUtils.isEmpty(str))
			return "";
		if (stuff)
			str = String.format("/%s/", str);
		str = str.toLowerCase();
		return str;
	}
	
	protected static boolean inShare(String path) {
		path = FileProvider.collatePath(path);
		final String share = KssFolder.getShareRoot();
		// The trailing "/" keeps a sibling such as "<share>X" from matching while still accepting
		// the share root itself.
		return path.startsWith(share + "/") || 
			TextUtils.equals(path, share);
	}
	
	/**
	 * Splits previews on "/". An item "rel=value" becomes (parent joined with rel, value), split
	 * at the last "=", and an item without "=" becomes (parent, item). Example: parent "/p" and
	 * "a=1/b" give ("/p/a","1") and ("/p","b"). Returns null for empty input.
	 */
	public static Pair[] parserPreviews(String parent, String previews) {
		if (TextUtils.isEmpty(previews))
			return null;
		String[] prev = previews.split("/");
		final int length = prev.length;
		Pair[] pairs = new Pair[length];
		for (int i = 0; i < length; i++) {
			String s = prev[i];
			int j = s.lastIndexOf("=");
			String path = parent;
			if (j >= 0) {
				path = new File(parent, s.substring(0, j)).getPath();
				s = s.substring(j + 1);
			}
			pairs[i] = Pair.create(path, s);
		}
		return pairs;
	}
	
	void resetTypeColumns(int type) {
		// Out-of-range type ids are silently ignored.
		if (type < 0 || type >= TYPE_DEFINE.getTypeCount()) {
			return;
		}
		
		int[] typeIds = TYPE_DEFINE.getRelatedTypes(type);
		for (int i : typeIds) {
			setInt(TYPE_COUNT_COLUMNS[i], 0);
			// Preview columns are cleared only on folders; a file's count is zeroed as well.
			if (getInt(TYPE) == TYPE_FOLDER) {
				setString(TYPE_PREVIEW_COLUMNS[i], "");
			}
		}
	}
	
	void fillFromFile(int folderId, SybedorFile file) {
		String name = getFileName(file.path);
		setString(FILE_ID, file.file_id);
		setInt(FOLDER_ID, folderId);
		setString(NAME, name);
		
		int fileType = file.isFile() ? TYPE_FILE : TYPE_FOLDER; 
		setInt(TYPE, fileType);
		// SHA1 and REV keep their previous values when the file supplies none.
		if (!TextUtils.isEmpty(file.sha1))
			setString(SHA1, file.sha1);
		setLong(SIZE, file.size);
		// Times arrive as Date objects and are stored in seconds, e.g. 1500 ms becomes 1.
		if (file.create_time != null)
			setLong(CREATE_TIME, file.create_time.getTime() / 1000);
		if (file.modify_time != null)
			setLong(MODIFY_TIME, file.modify_time.getTime() / 1000);
		if (!TextUtils.isEmpty(file.rev))
			setString(REV, file.rev);
		// Inside the share root the state is forced to -1. Outside it, only a leftover negative
		// state is reset to 0, and positive states are kept.
		if (inShare(file.path)) {
			setInt(SHARE_STATE, -1);
		} else if (getInt(SHARE_STATE) < 0) {
			setInt(SHARE_STATE, 0);
		}
		
		if (fileType != TYPE_FOLDER) {
			String ext = getExt(file.path, true);
			setString(EXT, ext);
			
			ext = getExt(file.path, false);
			int[] typeIds = TYPE_DEFINE.getType(ext);
			HashSet set = new HashSet();
			for (int i:typeIds) {
				set.add(i);
			}
			
			// Unlike the metadata constructor, every type column is written, so types that no
			// longer match after a change of extension drop back to 0.
			int typeCount = TYPE_DEFINE.getTypeCount();
			for (int i=0;i<typeCount; i++) {
				if (!set.contains(i) || file.size < TYPE_SIZE_LIMIT[i]) {
					setInt(TYPE_COUNT_COLUMNS[i], 0); 
				} else {
					setInt(TYPE_COUNT_COLUMNS[i], 1);
				}
			}
		}
	}
	
	/**
	 * Recomputes name, folder, share state and type flags from a new path, keeping the stored
	 * size. The folder id comes from the KssFolder map lookup of the parent path, which is null at
	 * the root.
	 */
	void updateFromPath(ContentResolver cr, String path) {
		path = FileProvider.collatePath(path);
		File parent = new File(path).getParentFile();
		
		setString(NAME, getFileName(path));
		setInt(FOLDER_ID, KssFolder.getMap(cr).getFolderId(parent == null ? null : parent.getPath()));
		if (inShare(path)) {
			setInt(SHARE_STATE, -1);
		} else if (getInt(SHARE_STATE) < 0) {
			setInt(SHARE_STATE, 0);
		}
		
		if (getInt(TYPE) != TYPE_FOLDER) {
			String ext = getExt(path, true);
			setString(EXT, ext);
			
			ext = getExt(path, false);
			int[] typeIds = TYPE_DEFINE.getType(ext);
			HashSet set = new HashSet();
			for (int i:typeIds) {
				set.add(i);
			}
			
			final int typeCount = TYPE_DEFINE.getTypeCount();
			final long size = getLong(SIZE);
			for (int i=0;i<typeCount; i++) {
				if (!set.contains(i) || size < TYPE_SIZE_LIMIT[i]) {
					setInt(TYPE_COUNT_COLUMNS[i], 0); 
				} else {
					setInt(TYPE_COUNT_COLUMNS[i], 1);
				}
			}
		}
	}
	
	void setFolderStats(Context service, final int count,
			final String ext, int folderCount, String createPreview,
			String lastPreview, final long create, final long modify) {
		setInt(BaseColumns._COUNT, count);
		setString(EXT, ext);
		setInt(FILE_COUNT, folderCount);
		setLong(FILE_CREATE_TIME, create);
		setLong(FILE_MODIFY_TIME, modify);
		// Preview strings are stored only when the configured preview count is positive; the other
		// statistics are always written.
		if (ConfigFactory.getConfig(service).getPreviewCount() > 0) {
			setString(FILE_CREATE_PREVIEW, createPreview);
			setString(EXTRA, lastPreview);
		}
	}
	
	void setTypeStats(final int[] counts, final String[] createPreviews, 
			final String[] previews, final long[] create, final long[] modify) {
		final int typeCount = TYPE_DEFINE.getTypeCount();
		// The whole update is skipped unless this is a folder and all five arrays have exactly one
		// entry per type.
		if (getInt(TYPE) != TYPE_FOLDER || counts == null ||
				createPreviews == null || previews == null || create == null ||
				modify == null || counts.length != typeCount ||
				createPreviews.length != typeCount || 
				previews.length != typeCount || create.length != typeCount || 
				modify.length != typeCount) {
			return;
		}
		
		for (int i=0; i<typeCount; i++) {
			setInt(TYPE_COUNT_COLUMNS[i], counts[i]);
			setString(TYPE_CREATE_PREVIEW_COLUMNS[i], createPreviews[i]);
			setString(TYPE_PREVIEW_COLUMNS[i], previews[i]);
			setLong(TYPE_CREATE_COLUMNS[i], create[i]);
			setLong(TYPE_MODIFY_COLUMNS[i], modify[i]);
		}//for 
	}
	
	// true when the given extensions overlap the stored ones (or none are given)
	boolean hasAnyExtension(String extensions) {
		if (TextUtils.isEmpty(extensions))
			return true;
		
		String str = getString(EXT);
		if (str == null)
			str = "";
		
		// pre counts distinct non-empty stored extensions and post counts distinct given ones. The
		// two overlap exactly when their sum exceeds the union's size. Example: stored "/jpg/png/"
		// and given "png,gif" give 2 + 2 > 3, so true.
		int pre = 0, post = 0;
		extensions = extensions.replaceAll(",", "/");
		String[] preStr = TextUtils.split(str, "/");
		String[] postStr = TextUtils.split(extensions, "/");
		HashSet t = new HashSet();
		t.addAll(Arrays.asList(preStr));
		t.remove("");
		pre = t.size();
		t.addAll(Arrays.asList(postStr));
		post = new HashSet(Arrays.asList(postStr)).size();
		
		return pre + post > t.size();
	}
	
	void addExtensions(String extensions) {
		// Only folders keep an extension list. Commas in the input are treated like slashes, so
		// "jpg,png" and "jpg/png" merge the same way.
		if (getInt(TYPE) != TYPE_FOLDER || TextUtils.isEmpty(extensions))
			return;
		
		String str = getString(EXT);
		if (str == null)
			str = "";
		
		extensions = extensions.replaceAll(",", "/");
		String[] preStr = TextUtils.split(str, "/");
		String[] postStr = TextUtils.split(extensions, "/");
		HashSet t = new HashSet();
		t.addAll(Arrays.asList(preStr));
		t.addAll(Arrays.asList(postStr));
		
		str = joinExtensions(t);
		setString(EXT, str);
		// For each type matched by the merged list that has no size limit (limit <= 0), a count
		// below 1 becomes -2, and an existing -2 is left alone.
		int[] typeIds = TYPE_DEFINE.getTypesForExtensions(str);
		if (typeIds == null)
			return;
		for (int i : typeIds) {
    		final int j = getInt(TYPE_COUNT_COLUMNS[i]);
    		if (j < 1 && j != -2 && TYPE_SIZE_LIMIT[i] <= 0)
    			setInt(TYPE_COUNT_COLUMNS[i], -2);
    	}
	}
	
	/**
	 * Removes the given extensions from the stored set. Per joinExtensions, EXT becomes "" or null
	 * once no extension is left.
	 */
	void removeExtensions(String extensions) {
		if (getInt(TYPE) != TYPE_FOLDER || TextUtils.isEmpty(extensions))
			return;
		
		String str = getString(EXT);
		if (str == null)
			str = "";
		if (extensions == null)
			extensions = "";
		
		extensions = extensions.replaceAll(",", "/");
		String[] preStr = TextUtils.split(str, "/");
		String[] postStr = TextUtils.split(extensions, "/");
		HashSet t = new HashSet();
		t.addAll(Arrays.asList(preStr));
		t.removeAll(Arrays.asList(postStr));
		str = joinExtensions(t);
		setString(EXT, str);
	}
	
	@Override
	protected Uri getBaseUri() {
		return getEntryUri();
	}
	
	@Override
    public ContentValues getAllValues(boolean allInfo, boolean removeDummy) {
        ContentValues cv = super.getAllValues(allInfo, removeDummy);
        if (!allInfo) {
            cv.remove(FILE_ID);
        }
        return cv;
    }
}
