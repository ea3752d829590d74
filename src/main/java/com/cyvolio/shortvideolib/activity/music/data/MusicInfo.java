/*
 * Holds the fields for a music category entry (id, name, icon) and for a song entry (id, title,
 * singer, url, md5, duration) as public fields. findMusicInfo fills them from a server JSON
 * object, and copy duplicates an entry. mFrom marks whether an entry is LOCAL or APP. The class is
 * Serializable, so an entry can travel in an intent, as the category fragment does with
 * music_info.
 */
package com.cyvolio.shortvideolib.activity.music.data;

import android.util.Log;

import com.cyvolio.shortvideolib.adapter.MultiViewInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class MusicInfo extends MultiViewInfo implements Serializable{
    private static final String TAG = MusicInfo.class.getSimpleName();
    public static enum MusicFrom {
        LOCAL, APP
    }
    public static final int LOAD_MORE_VIEW = -1;
    public static final int CATEGORY_VIEW = 1;
    public static final int MUSIC_VIEW = 2;
    public static final int MORE_CATEGORY_VIEW = 3;
    public static final int HOT_MUSIC_VIEW = 4;

    /**
     * JSON keys read by findMusicInfo. The song id comes from audioId. ROWKEY is not read there,
     * so parsed entries keep rowKey null.
     */
    public static final String CATEGORY_ID = "categoryId";
    public static final String NAME = "name";
    public static final String ICON_URL = "iconUrl";
    public static final String ORDER_ID = "orderId";
    public static final String VERSION = "version";
    public static final String MUSIC_ID = "audioId";
    public static final String TITLE = "title";
    public static final String SINGER = "singer";
    public static final String POSTER_URL = "posterUrl";
    public static final String URL = "url";
    public static final String MD5 = "md5";
    public static final String TYPE = "type";
    public static final String FILENAME = "filename";
    public static final String DURATION = "duration";
    public static final String ROWKEY = "rowKey";
    public long categoryId;
    public String name;
    public String iconUrl;
    public long orderId;
    public long version;
    /**
     * -1 until set. A parsed entry gets 0 instead when audioId is missing, because optLong
     * defaults to 0.
     */
    public long musicId = -1;
    public String title;
    public String singer;
    public String posterUrl;
    public String url;
    public String md5;
    public String type;
    public String fileName;
    public long duration;
    public String rowKey;

    public boolean shouldShowSelectItem; // 标记当前item是否需要显示已选
    public String localPath;
    /**
     * Entries default to APP; only setFrom(LOCAL) makes isFromLocal return true.
     */
    private MusicFrom mFrom = MusicFrom.APP;
    public String mRegion = "";
    /**
     * Action code sent with reports. The category fragment overwrites it from the caller type
     * before it returns a song.
     */
    public String mAction = "1"; // default is 1


    /**
     * Any parse error, including malformed JSON, is logged and yields null. Missing keys do not
     * fail: numbers become 0 and text becomes an empty string, as optLong and optString define.
     */
    public static MusicInfo findMusicInfo(String string){
        MusicInfo musicInfo = null;
        try {
            JSONObject object = new JSONObject(string);
            if(null != object) {
                musicInfo = new MusicInfo();
                musicInfo.musicId = object.optLong(MUSIC_ID);
                musicInfo.categoryId = object.optLong(CATEGORY_ID);
                musicInfo.name = object.optString(NAME);
                musicInfo.iconUrl = object.optString(ICON_URL);
                musicInfo.orderId = object.optLong(ORDER_ID);
                musicInfo.version = object.optLong(VERSION);
                musicInfo.title = object.optString(TITLE);
                musicInfo.singer = object.optString(SINGER);
                musicInfo.posterUrl = object.optString(POSTER_URL);
                musicInfo.url = object.optString(URL);
                musicInfo.md5 = object.optString(MD5);
                musicInfo.type = object.optString(TYPE);
                musicInfo.fileName = object.optString(FILENAME);
                musicInfo.duration = object.optLong(DURATION);
            }
        } catch (Exception e) {
           Log.e(TAG, e.getMessage());
        }
        return musicInfo;
    }
    /**
     * Copies every field except mAction, so the copy starts with the default action 1 even when
     * the original was stamped by a caller.
     */
    public MusicInfo copy(){
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.categoryId = this.categoryId;
        musicInfo.name = this.name;
        musicInfo.iconUrl = this.iconUrl;
        musicInfo.orderId = this.orderId;
        musicInfo.version = this.version;
        musicInfo.musicId = this.musicId;
        musicInfo.title = this.title;
        musicInfo.singer = this.singer;
        musicInfo.posterUrl = this.posterUrl;
        musicInfo.url = this.url;
        musicInfo.md5 = this.md5;
        musicInfo.type = this.type;
        musicInfo.fileName = this.fileName;
        musicInfo.duration = this.duration;
        musicInfo.rowKey = this.rowKey;
        musicInfo.shouldShowSelectItem = this.shouldShowSelectItem;
        musicInfo.localPath = this.localPath;
        musicInfo.mFrom = this.mFrom;
        musicInfo.mRegion = this.mRegion;
        return musicInfo;
    }


    public MusicFrom getFrom() {
        return mFrom;
    }
    public boolean isFromLocal(){
       return MusicFrom.LOCAL == getFrom();
    }
    public void setFrom(MusicFrom mFrom) {
        this.mFrom = mFrom;
    }

}
