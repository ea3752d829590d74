/*
 * Wraps one row of the geo cache table, which holds address parts keyed by a geo string, in a
 * typed record via AbsData, and builds the provider URIs for it. The static block fills read-only
 * column sets and creates the table descriptor before the constructor can use them. Account URIs
 * are cached per account string in a static map, and the content URI is built once on first use.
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

public class GeoCache extends AbsData implements Pictures.GeoColumns {

	static final DataTableInfo geoTable;

	private static final Set COLUMNS_INT;
	private static final Set COLUMNS_STR;
	private static final Set COLUMNS_LONG;
	static {
		// Set columns
		HashSet cols_int = new HashSet();
		HashSet cols_str = new HashSet();
		HashSet cols_long = new HashSet();
		// int columns
		cols_int.add("_id");
		// str columns
		cols_str.add("geo");
		cols_str.add("street_num");
		cols_str.add("street");
		cols_str.add("district");
		cols_str.add("city");
		cols_str.add("province");
		// long columns
		cols_long.add("update_time");

		// The sets are wrapped before AbsData gets them, so the type lists cannot be changed
		// through these fields.
		COLUMNS_INT = Collections.unmodifiableSet(cols_int);
		COLUMNS_STR = Collections.unmodifiableSet(cols_str);
		COLUMNS_LONG = Collections.unmodifiableSet(cols_long);

		geoTable = new GeoCacheKey("geo_cache");
	}

	public GeoCache(Cursor c) {
		// No bool columns exist here, so null is passed in that slot.
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, null);
	}

	private static Uri sContentUri = null;

	static Uri getContentUri() {
		if (sContentUri == null) {
			// The URI path segment is "geo", while the table descriptor is named "geo_cache".
			sContentUri = Uri.withAppendedPath(BaseDataProvider
					.getContentUri(), "geo");
		}
		return sContentUri;
	}

	/**
	 * Maps account string to built Uri; entries are never removed, so it holds one entry per
	 * distinct account seen.
	 */
	private static final HashMap sUriCache = new HashMap();

	public static Uri getAccountUri(String account) {
		// HashMap allows a null key, so null is cached too; null and "" yield equal URIs but are
		// stored as separate entries.
		Uri uri = (Uri) sUriCache.get(account);
		if (uri == null) {
			Uri.Builder b = BaseDataProvider.getContentUri().buildUpon();
			b.appendEncodedPath("geo");
			if (!TextUtils.isEmpty(account))
				b.appendQueryParameter("account", account);
			uri = b.build();
			sUriCache.put(account, uri);
		}
		return uri;
	}

	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

}
