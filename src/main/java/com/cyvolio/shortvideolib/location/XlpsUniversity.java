/*
 * Serializable record of one nearby university: a location code and name, coordinates and a
 * distance, with -1 marking each numeric value as unset. Static helpers compare two records and
 * check that one holds real data.
 */
package com.cyvolio.shortvideolib.location;

import java.io.Serializable;

public class XlpsUniversity implements Serializable {
    /**
     * Also the value the no-argument constructor leaves, and what the manager stores when the
     * server sends no distance.
     */
    public static final double DEFAULT_DISTANCE = -1;
    private int mLocationCode;
    private String mLocationName;
    private double mLongitude; //经度
    private double mLatitude;  //纬度
    private double mDistance; //距离

    public XlpsUniversity() {
        mLocationCode = -1;
        mLocationName = "";
        mLongitude = -1;
        mLatitude = -1;
        mDistance = DEFAULT_DISTANCE;
    }

    public XlpsUniversity(int code, String name, double longitude, double latitude, double distance) {
        mLocationCode = code;
        mLocationName = name;
        mLongitude = longitude;
        mLatitude = latitude;
        mDistance = distance;
    }

    /**
     * Matches on code and exact longitude and latitude only; name and distance are ignored, and a
     * null on either side gives false.
     */
    public static boolean isSameUniversity(XlpsUniversity src, XlpsUniversity to) {
        return src !=null && to != null && src.getLongitude() == to.getLongitude() &&
                src.getLocationCode() == to.getLocationCode() &&
                src.getLatitude() == to.getLatitude();
    }

    /**
     * Valid means latitude, longitude and code all differ from the -1 default; name and distance
     * are not checked.
     */
    public static boolean isValidUniversity(XlpsUniversity src) {
        return src != null && src.getLatitude() != -1 &&
                src.getLongitude() != -1 && src.getLocationCode() != -1;
    }

    public double getDistance() {
        return mDistance;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public int getLocationCode() {
        return mLocationCode;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    /**
     * Longitude comes first, matching the constructor's parameter order.
     */
    public void setGps(double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
    }

    public void setLocation(int code, String name) {
        mLocationCode = code;
        mLocationName = name;
    }
}
