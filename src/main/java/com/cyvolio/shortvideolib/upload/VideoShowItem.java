package com.cyvolio.shortvideolib.upload;

import java.util.List;

/**
 * One row of the local video list: its kind, the app it belongs to, up to three videos, and a
 * number whose meaning depends on the kind (hidden videos behind "More", divider flags, the
 * count shown in a title row).
 */
public class VideoShowItem {
    public Type type;
    public String appName;
    public String packageName;
    public List<VideoItemWrapper> items;
    public int extra;
    /** Number of rows of this row's app. */
    public int rows;
    /** Index of this row among its app's rows. */
    public int rowNum;
}
