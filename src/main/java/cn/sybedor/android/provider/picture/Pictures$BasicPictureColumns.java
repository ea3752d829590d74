package cn.sybedor.android.provider.picture;

import android.provider.BaseColumns;

/**
 * Columns shared by local and remote picture rows. Each value is the SQL column name, so changing
 * a string changes what every query reads.
 */
public interface Pictures$BasicPictureColumns extends BaseColumns {
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String MODIFY_TIME = "mtime";
    /**
     * The constant is CAMERA_TIME, but the column it names is "stime".
     */
    public static final String CAMERA_TIME = "stime";
    public static final String GEO_CODE = "geo";
    public static final String GPS_X = "gps_x";
    public static final String GPS_Y = "gps_y";
    public static final String EXIF = "exif";
    public static final String FAV = "fav";
    public static final String TAGS = "tags";
    public static final String SHA1 = "sha1";
}
