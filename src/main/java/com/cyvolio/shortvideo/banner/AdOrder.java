/*
 * One banner ad: ids for statistics, the image to show, and an action type with the URL it uses.
 */
package com.cyvolio.shortvideo.banner;

public class AdOrder {

    public static final int ACTION_OPEN_URL = 1;
    public static final int ACTION_LAUNCH_APP = 2;
    public static final int ACTION_NONE = 3;

    public int orderId;
    public int positionId;
    public int actionType;
    public String actionUrl;
    public String imgUrl;
    public String s_ab;
}
