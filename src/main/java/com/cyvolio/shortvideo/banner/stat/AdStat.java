/*
 * Value object for one ad statistic record: an order, a position, a stat type and value, a
 * business string, and the database row id. Callers build records, StatDBHelper stores them as
 * rows, and records read back carry their ids so that uploaded rows can be deleted.
 */
package com.cyvolio.shortvideo.banner.stat;

/**
 * 统计类
 */
public class AdStat {
    /**
     * Values for statType; the shown code stores statType as a plain int and never checks it
     * against these.
     */
    public static final int TYPE_VIEW = 1;
    public static final int TYPE_CLICK = 2;

    /**
     * Stays 0 after the constructor; StatDBHelper.queryAll fills it from the _id column so
     * StatUploadHelper can delete exactly the rows it sent.
     */
    private int id;
    private int orderId;
    private int positionId;
    private int statType;
    private int statValue;
    private String business;

    public AdStat(int orderId, int positionId, int statType, int statValue,
                  String business) {
        this.orderId = orderId;
        this.positionId = positionId;
        this.statType = statType;
        this.statValue = statValue;
        this.business = business;
    }

    public String getBusiness() {
        return business;
    }

    public int getId() {
        return id;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getPositionId() {
        return positionId;
    }

    public int getStatType() {
        return statType;
    }

    public int getStatValue() {
        return statValue;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "AdStat{" +
                "id=" + id +
                ", orderId=" + orderId +
                ", positionId=" + positionId +
                ", statType=" + statType +
                ", statValue=" + statValue +
                ", business='" + business + '\'' +
                '}';
    }
}
