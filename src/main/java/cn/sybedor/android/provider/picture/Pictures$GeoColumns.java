package cn.sybedor.android.provider.picture;

import android.provider.BaseColumns;

/**
 * Address parts for a geo code. GEO_CODE here has the same value "geo" as in BasicPictureColumns.
 */
public interface Pictures$GeoColumns extends BaseColumns {
    public static final String STREET_NUM = "street_num";
    public static final String STREET = "street";
    public static final String DISTRICT = "district";
    public static final String CITY = "city";
    public static final String PROVINCE = "province";
    
    public static final String GEO_CODE = "geo";
    public static final String UPDATE_TIME = "update_time";
}
