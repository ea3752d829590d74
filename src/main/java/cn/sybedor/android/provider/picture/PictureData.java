/*
 * Wraps one row of the picture table, which has server-side fields such as fid, opver, depth and a
 * link to a local row, in a typed record via AbsData. The static block fills read-only sets that
 * tell AbsData which columns are strings, ints, longs, doubles and booleans, and it creates the
 * table descriptor named by CONTENT_NAME. The URIs for this table use the same CONTENT_NAME
 * segment: account URIs are cached per account, and the content URI is built once.
 */
package cn.sybedor.android.provider.picture;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PictureData extends AbsData implements Pictures.PictureColumns {

	static final DataTableInfo pictureTable;
	public static final String CONTENT_NAME = "picture";

	private static final Set COLUMNS_INT;
	private static final Set COLUMNS_STR;
	private static final Set COLUMNS_LONG;
	private static final Set COLUMNS_DOUBLE;
	private static final Set COLUMNS_BOOL;

	static {
		// Set columns
		HashSet cols_int = new HashSet();
		HashSet cols_str = new HashSet();
		HashSet cols_long = new HashSet();
		HashSet cols_bool = new HashSet();
		HashSet cols_double = new HashSet();
		cols_int.add("_id");
		// local_id and depth are ints, while fid and opver are read as longs.
		cols_int.add("local_id");
		cols_long.add("fid");
		cols_str.add("path");
		// local_path is kept alongside path, as another string column.
		cols_str.add("local_path");
		cols_long.add("opver");
		cols_int.add("depth");
		cols_str.add("sha1");

		cols_int.add("width");
		cols_int.add("height");

		cols_long.add("mtime");
		cols_long.add("stime");

		cols_str.add("geo");
		// gps_x and gps_y are the only double columns, and fav is the only bool column.
		cols_double.add("gps_x");
		cols_double.add("gps_y");
		cols_str.add("exif");
		cols_bool.add("fav");
		cols_str.add("tags");

		COLUMNS_INT = Collections.unmodifiableSet(cols_int);
		COLUMNS_STR = Collections.unmodifiableSet(cols_str);
		COLUMNS_LONG = Collections.unmodifiableSet(cols_long);
		COLUMNS_DOUBLE = Collections.unmodifiableSet(cols_double);
		COLUMNS_BOOL = Collections.unmodifiableSet(cols_bool);

		pictureTable = new PictureKey(CONTENT_NAME);
	}

	public PictureData(Cursor c) {
		// Uses the longer AbsData constructor, with null in the slot between the bool and double
		// sets.
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL,
				null, COLUMNS_DOUBLE);
	}

	/**
	 * One entry is kept per distinct account string, including null, and entries are never
	 * removed.
	 */
	private static final HashMap sUriCache = new HashMap();

	public static Uri getAccountUri(String account) {
		Uri uri = (Uri) sUriCache.get(account);
		if (uri == null) {
			Uri.Builder b = BaseDataProvider.getContentUri().buildUpon();
			b.appendEncodedPath(CONTENT_NAME);
			// For null or "" no account parameter is added, so both give the same bare .../picture
			// URI under two cache keys.
			if (!TextUtils.isEmpty(account))
				b.appendQueryParameter("account", account);
			uri = b.build();
			sUriCache.put(account, uri);
		}
		return uri;
	}

	private static Uri sContentUri = null;

	public static Uri getContentUri() {
		// Created once from BaseDataProvider's URI plus "picture"; getBaseUri below returns this
		// instance to AbsData.
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(BaseDataProvider
					.getContentUri(), CONTENT_NAME);
		}
		return sContentUri;
	}

	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

}
