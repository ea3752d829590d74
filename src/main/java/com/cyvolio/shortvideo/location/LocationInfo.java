package com.cyvolio.shortvideo.location;

/**
 * A located position: coordinates and the city they lie in.
 */
public class LocationInfo {
    private final double latitude;
    private final double longitude;
    private final String cityCode;
    private final String cityName;

    public LocationInfo(double latitude, double longitude, String cityCode, String cityName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.cityCode = cityCode;
        this.cityName = cityName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }
}
