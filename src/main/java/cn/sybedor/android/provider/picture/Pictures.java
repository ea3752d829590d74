/*
 * Column-name constants for picture tables and views, grouped as interfaces so data classes can
 * implement them and use the names unqualified. BasicPictureColumns holds the shared image fields.
 * LocalPictureColumns and RemotePictureColumns add their own path fields, and GeoColumns describes
 * an address record keyed by a geo code. Each *ViewColumns interface merges GeoColumns with one
 * picture interface, giving the column set of a joined view.
 */
package cn.sybedor.android.provider.picture;

import android.provider.BaseColumns;

public class Pictures {

    public interface BasicPictureColumns extends BaseColumns {
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String MODIFY_TIME = "mtime";
        public static final String CAMERA_TIME = "stime";
        public static final String GEO_CODE = "geo";
        public static final String GPS_X = "gps_x";
        public static final String GPS_Y = "gps_y";
        public static final String EXIF = "exif";
        public static final String FAV = "fav";
        public static final String TAGS = "tags";
        public static final String SHA1 = "sha1";
    }

    public interface GeoColumns extends BaseColumns {
        public static final String STREET_NUM = "street_num";
        public static final String STREET = "street";
        public static final String DISTRICT = "district";
        public static final String CITY = "city";
        public static final String PROVINCE = "province";

        public static final String GEO_CODE = "geo";
        public static final String UPDATE_TIME = "update_time";
    }

    public interface LocalPictureColumns extends BasicPictureColumns {
        public static final String PATH = "path";

        public static final String REMOTE_PATH = "remote_path";
    }

    /**
     * GEO_CODE is declared in both GeoColumns and BasicPictureColumns, so a simple-name reference
     * through this interface would be ambiguous; redeclaring it here hides both and keeps the name
     * usable. The other view interfaces repeat this for the same reason.
     */
    public interface LocalPictureViewColumns extends GeoColumns, LocalPictureColumns {
        public static final String GEO_CODE = "geo";
    }

    /**
     * PATH is inherited from RemotePictureColumns, while LOCAL_PATH is a separate column, so a row
     * can carry both paths.
     */
    public interface PictureColumns extends RemotePictureColumns {
        public static final String LOCAL_ID = "local_id";
        public static final String LOCAL_PATH = "local_path";
    }

    public interface PictureViewColumns extends GeoColumns, PictureColumns {
        public static final String GEO_CODE = "geo";
    }

    public interface RemotePictureColumns extends BasicPictureColumns {
        public static final String FILE_ID = "fid";
        public static final String OP_VER = "opver";

        public static final String PATH = "path";
        public static final String DEPTH = "depth";
    }

    public interface RemotePictureViewColumns extends GeoColumns, RemotePictureColumns {
        public static final String GEO_CODE = "geo";
    }
}
