/*
 * Defines the column map that outside queries on the combined picture URIs use over picture_view.
 * getProjectionMap rewrites the "date" entry on each call into an expression over "time" and the
 * current default time zone. It then returns a read-only view of the same map, so the rewritten
 * expression shows through.
 */
package cn.sybedor.android.provider.picture;

import cn.sybedor.android.utils.DataTableInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class PictureViewData implements Pictures.PictureViewColumns {

    final static DataTableInfo viewDefinition = new PictureViewDefinition("picture_view");
    
    /**
     * Milliseconds per day, which is 86,400,000.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;

    private static final Map COLUMN_MAP = new HashMap();
    static {
        COLUMN_MAP.put("_id", "_id");
        COLUMN_MAP.put("local_id", "local_id");
        COLUMN_MAP.put("fid", "fid");
        COLUMN_MAP.put("path", "path");
        COLUMN_MAP.put("local_path", "local_path");
        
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
        
        COLUMN_MAP.put("time", "time");
        COLUMN_MAP.put("ratio", "ratio");
        COLUMN_MAP.put("date", "date");
    }
    
    /**
     * Read-only wrapper around COLUMN_MAP itself. Later puts into COLUMN_MAP, like the one in
     * getProjectionMap, show through it.
     */
    private static final Map COLUMN_MAP_OUT = Collections.unmodifiableMap(COLUMN_MAP);
    
    static Map getProjectionMap() {
        // date = days since epoch in the default time zone
        long offset = TimeZone.getDefault().getRawOffset();
        // The raw offset leaves out daylight saving. For UTC+8 the offset is 28,800,000 ms, so a
        // time of 0 gives (0+28800000)/86400000, which is day 0 in SQLite integer division.
        COLUMN_MAP.put("date", "(time+(" + offset + "))/" + ONE_DAY + " AS "
                + "date"); 
        return COLUMN_MAP_OUT;
    }
}
