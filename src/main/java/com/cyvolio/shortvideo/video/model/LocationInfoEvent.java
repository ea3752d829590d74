package com.cyvolio.shortvideo.video.model;

/**
 * Posted on RxBus when a location's video list arrives: what the list response tells about the
 * place. Without location info in the response only code, category and isOpen are set.
 */
public class LocationInfoEvent {
    /**
     * Whether the list was opened afresh rather than refreshed.
     */
    public boolean isOpen;
    /**
     * The list action, e.g. "refresh".
     */
    public String category;
    public String code;
    public String name;
    public String desc;
    public int type;
    public long videoCount;
    public long playCount;
    public long userCount;
}
