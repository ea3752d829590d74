// Stand-in for the Baidu location SDK's fix (SDK not served): the stand-in client produces a
// GPS fix (TypeGpsLocation, 61, without an address) or the "no location service" result,
// TypeServerError (167).
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeServerError = 167;

    private final int locType;
    private final String locTypeDescription;
    private final String time;
    private double latitude;
    private double longitude;
    private Address address;

    public BDLocation(int locType, String locTypeDescription, String time) {
        this.locType = locType;
        this.locTypeDescription = locTypeDescription;
        this.time = time;
    }

    public BDLocation(int locType, String locTypeDescription, String time, double latitude, double longitude) {
        this(locType, locTypeDescription, time);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }
}
