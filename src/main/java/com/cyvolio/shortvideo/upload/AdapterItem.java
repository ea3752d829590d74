package com.cyvolio.shortvideo.upload;

import java.util.List;

/**
 * One row of the local video picker: a group head (app name and video count), a body row of up
 * to three videos (bodyIndex of bodyCount rows in its group), a divider or the foot.
 */
public class AdapterItem {
    public VideoItemAdapter.Type type;
    public String appName;
    public String packageName;
    public int count;
    public List<VideoItemWrapper> items;
    public int bodyIndex;
    public int bodyCount;
    /** Newest modification time of the group's videos (ms), for the catch-all group's title. */
    public long time;
}
