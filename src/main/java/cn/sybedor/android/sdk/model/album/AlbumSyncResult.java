/*
 * Turns a parsed album sync response map into a list of ImageInfo entries plus a row limit, and
 * records the highest operation version among the returned photos so a caller can read it or
 * override it with setMaxOpver.
 */
package cn.sybedor.android.sdk.model.album;

import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumSyncResult extends AbsKscData {
    public static final KscDataParser PARSER = new AlbumSyncResultParser();
    
    /**
     * Stays null rather than empty when "photos" is absent, so getImages can return null; an empty
     * "photos" list gives an empty list.
     */
    private ArrayList images;
    /**
     * Starts at Long.MIN_VALUE so the first photo always replaces it, even one whose opVersion
     * fell back to -1; it keeps that value when "photos" is missing or empty.
     */
    private long maxOpver = Long.MIN_VALUE;
    private int maxRows;
    
    AlbumSyncResult(Map data) {
        maxRows = asNumber(data.get("maxRows"), -1).intValue();
        List photosList = (List) data.get("photos");
        if (photosList != null) {
            images = new ArrayList(photosList.size());
            Iterator iter = photosList.iterator();
            while (iter.hasNext()) {
                Map photo = (Map) iter.next();
                ImageInfo info = new ImageInfo(photo);
                images.add(info);
                if (info.opVersion > maxOpver) {
                    maxOpver = info.opVersion;
                }
            }
        }
    }
    
    public ArrayList getImages() {
        return images;
    }
    
    public long getMaxOpver() {
        return maxOpver;
    }
    
    public int getMaxRows() {
        return maxRows;
    }
    
    public void setMaxOpver(long opver) {
        maxOpver = opver;
    }
}
