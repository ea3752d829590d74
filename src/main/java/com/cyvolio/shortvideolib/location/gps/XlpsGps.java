/*
 * Holds a serializable location fix: longitude, latitude, city code and city name, all of which
 * start at -1 or an empty string to mean "not set". The constructors and the two setters fill
 * these in, and the getters feed both isValidGps and toString. isValidGps accepts a fix only when
 * it is non-null and none of latitude, longitude or city code still equals its -1 default. The
 * city name is not checked.
 */
package com.cyvolio.shortvideolib.location.gps;

import java.io.Serializable;

public class XlpsGps implements Serializable{

    public static final String DEFAULT_LOCATION_NAME = "";
    public static final long DEFAULT_LOCATION_CODE = -1L;

    /**
     * Coordinates are compared with exact equality in isValidGps, so only exactly -1.0 counts as
     * unset.
     */
    public static final double DEFAULT_LONGITUDE = -1;
    public static final double DEFAULT_LATITUDE = -1;

    public static final long DEFAULT_CITY_CODE = -1l;
    public static final String DEFAULT_CITY_NAME = "";
 
    private double mLongitude = DEFAULT_LONGITUDE;
    private double mLatitude = DEFAULT_LATITUDE;

    private long mCityCode = DEFAULT_CITY_CODE;
    private String mCityName = DEFAULT_CITY_NAME;
   
    public XlpsGps() {
        super();
    }

    public XlpsGps(double longtitude, double latitude, long code, String name) {
        super();
        this.mLongitude = longtitude;
        this.mLatitude = latitude;
        this.mCityCode = code;
        this.mCityName = name;
    }
    /**
     * GPS参数是否合法
     */
    public static boolean isValidGps(XlpsGps gps) {
        boolean result = true;

        // For example, (116.4, 39.9, code -1) fails because the city code is unset, while (116.4,
        // 39.9, code 110000) passes whatever the name is.
        if (gps != null && gps.getLatitude() != XlpsGps.DEFAULT_LATITUDE
                && gps.getLongitude() != XlpsGps.DEFAULT_LONGITUDE
                && gps.getCityCode() != XlpsGps.DEFAULT_CITY_CODE) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public long getCityCode() {
        return mCityCode;
    }

    public String getCityName() {
        return mCityName;
    }
    
    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
    
    public void setCityInfo(long cityCode, String cityName) {
        this.mCityCode = cityCode;
        this.mCityName = cityName;
    }

    public void setGps(double longtitude, double latitude) {
        this.mLongitude = longtitude;
        this.mLatitude = latitude;
    }

    @Override
    public String toString() {
        // A default instance prints as "cityCode=-1 cityName= longitude=-1.0 latitude=-1.0".
        StringBuilder builder = new StringBuilder();
        builder.append("cityCode=").append(getCityCode()).append(" ");
        builder.append("cityName=").append(getCityName()).append(" ");
        builder.append("longitude=").append(getLongitude()).append(" ");
        builder.append("latitude=").append(getLatitude());
        return builder.toString();
    }
}
