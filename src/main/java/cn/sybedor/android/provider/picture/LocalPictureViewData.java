/*
 * Describes the local picture view: its table descriptor and a projection map from column names to
 * SQL expressions. Each entry maps a name to itself except "date", which getColumnMap rewrites
 * into a local day number computed from the time column. Callers get only the read-only view of
 * the map, so the rewrite happens in one place.
 */
package cn.sybedor.android.provider.picture;

import cn.sybedor.android.utils.DataTableInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class LocalPictureViewData implements Pictures.LocalPictureViewColumns {

	static final DataTableInfo viewTable;

	static {
		viewTable = new LocalPictureViewKey("local_picture_view");
	}

	/**
	 * 86,400,000 milliseconds per day.
	 */
	private static final long ONE_DAY = 1000 * 60 * 60 * 24;

	private static final Map COLUMN_MAP = new HashMap();
	
	static {
		COLUMN_MAP.put("_id", "_id");
		COLUMN_MAP.put("path", "path");
		COLUMN_MAP.put("remote_path", "remote_path");
		COLUMN_MAP.put("sha1", "sha1");

		COLUMN_MAP.put("width", "width");
		COLUMN_MAP.put("height", "height");

		COLUMN_MAP.put("mtime", "mtime");
		COLUMN_MAP.put("stime", "stime");

		COLUMN_MAP.put("geo", "geo");
		COLUMN_MAP.put("gps_x", "gps_x");
		COLUMN_MAP.put("gps_y", "gps_y");
		COLUMN_MAP.put("exif", "exif");
		COLUMN_MAP.put("fav", "fav");
		COLUMN_MAP.put("street_num", "street_num");
		COLUMN_MAP.put("street", "street");
		COLUMN_MAP.put("district", "district");
		COLUMN_MAP.put("city", "city");
		COLUMN_MAP.put("province", "province");
		// time and ratio come straight from the view, and date is replaced with an expression on
		// every getColumnMap call.
		COLUMN_MAP.put("time", "time");
		COLUMN_MAP.put("ratio", "ratio");
		COLUMN_MAP.put("date", "date");
	}
	
	/**
	 * A read-only view backed by COLUMN_MAP, so the date rewrite made on that map shows through
	 * it.
	 */
	private static final Map COLUMN_MAP_OUT = Collections.unmodifiableMap(COLUMN_MAP);

	// Refreshes the "date" projection with the current time zone offset
	static Map getColumnMap() {
		// The raw offset leaves daylight saving out, so during summer time the day boundary is
		// shifted by the DST amount.
		long offset = TimeZone.getDefault().getRawOffset();
		// For UTC+8 the offset is 28800000, so time 57600000 gives (57600000+(28800000))/86400000
		// = 1, the next local day; the inner parentheses keep a negative offset such as -18000000
		// valid in the SQL.
		COLUMN_MAP.put("date", "(" + "time" + "+(" + offset + "))/" + ONE_DAY 
				+ " AS " + "date");
		return COLUMN_MAP_OUT;
	}
}
