/*
 * Projection map for the remote_picture_view view, mapping each exposed column to itself, plus
 * derived time, ratio and date columns. getColumnMap refreshes the date expression before
 * returning a read-only view of the map.
 */
package cn.sybedor.android.provider.picture;

import cn.sybedor.android.utils.DataTableInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class RemotePictureViewData implements Pictures.RemotePictureViewColumns {
	private static final long ONE_DAY = 24*60*60*1000;
	static final DataTableInfo tableInfo = new RemotePictureViewTable("remote_picture_view");
	
	private static final Map COLUMN_MAP = new HashMap();
	/**
	 * An unmodifiable view, not a copy, so the date entry rewritten by getColumnMap shows through
	 * it.
	 */
	private static final Map COLUMN_MAP_OUT = Collections.unmodifiableMap(COLUMN_MAP);
	static {
		COLUMN_MAP.put(_ID, _ID);
		COLUMN_MAP.put(FILE_ID, FILE_ID);
        COLUMN_MAP.put(PATH, PATH);
        COLUMN_MAP.put(SHA1, SHA1);
        
        COLUMN_MAP.put(WIDTH, WIDTH);
        COLUMN_MAP.put(HEIGHT, HEIGHT);
        COLUMN_MAP.put(MODIFY_TIME, MODIFY_TIME);
        COLUMN_MAP.put(CAMERA_TIME, CAMERA_TIME);
        COLUMN_MAP.put(GEO_CODE, GEO_CODE);
        COLUMN_MAP.put(GPS_X, GPS_X);
        COLUMN_MAP.put(GPS_Y, GPS_Y);
        COLUMN_MAP.put(EXIF, EXIF);
        COLUMN_MAP.put(FAV, FAV);
        
        COLUMN_MAP.put(STREET_NUM, STREET_NUM);
        COLUMN_MAP.put(STREET, STREET);
        COLUMN_MAP.put(DISTRICT, DISTRICT);
        COLUMN_MAP.put(CITY, CITY);
        COLUMN_MAP.put(PROVINCE, PROVINCE);
        
        COLUMN_MAP.put("time", "time");
        COLUMN_MAP.put("ratio", "ratio");
        COLUMN_MAP.put("date", "date");
	}
	
	static Map getColumnMap() {
		// day index in the local time zone, derived from the time column
		long offset = TimeZone.getDefault().getRawOffset();
		// Integer division yields whole days after shifting by the raw offset. For example, offset
		// 28800000 and time 57600000 give 86400000/86400000 = 1. The raw offset ignores daylight
		// saving.
		COLUMN_MAP.put("date", "(time+("+offset+"))/"+ONE_DAY+" AS date");
		return COLUMN_MAP_OUT;
	}
}
