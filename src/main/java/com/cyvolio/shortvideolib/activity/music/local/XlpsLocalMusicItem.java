/*
 * Wraps one row of the local music list as a group header, a music track or a load-more footer,
 * with the type fixed by the constructor used; the type-only constructor leaves both music and
 * group null, and the adapter uses getType as the view type.
 */
package com.cyvolio.shortvideolib.activity.music.local;

import com.cyvolio.shortvideolib.music.XlpsLocalMusic;

public class XlpsLocalMusicItem {

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_LOAD_MORE = -1;

    private int mType = TYPE_MUSIC;


    private XlpsLocalMusic mMusic;
    private String mGroup;
    public XlpsLocalMusicItem(XlpsLocalMusic music) {
        mType = TYPE_MUSIC;
        mMusic = music;
    }
    public XlpsLocalMusicItem(String group) {
        mType = TYPE_GROUP;
        mGroup = group;
    }
    public int getType() {
        return mType;
    }
    public XlpsLocalMusicItem(int type) {
        mType = type;
    }
    public boolean isGroup() {
        return mType == TYPE_GROUP;
    }
    public boolean isMusic() {
        return mType == TYPE_MUSIC;
    }
    public XlpsLocalMusic getMusic() {
        return mMusic;
      }

   public String getGroup() {
        return mGroup;
     }


}
