/*
 * One serializable entry of a point history page, with times, amount, type, title and balance.
 */
package com.cyvolio.shortvideo.api.prize;

import java.io.Serializable;

public class PointRecord implements Serializable {
    public String rowkey;
    public long createTime;
    public long point;
    public int type;
    public String title;
    public long expireTime;
    public long balance;
}
