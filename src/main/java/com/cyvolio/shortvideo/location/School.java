/*
 * Serializable code-and-name pair for one campus location; identity rests on the code alone.
 */
package com.cyvolio.shortvideo.location;

import java.io.Serializable;

public class School implements Serializable {
    private String locationCode;
    private String locationName;

    public School(String locationCode, String locationName) {
        this.locationCode = locationCode;
        this.locationName = locationName;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Two schools are equal when their location codes are equal, whatever their names; parseCampus
     * relies on this to find and move the current school within a list. The receiver's code must
     * be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof School)) return false;
        School school = (School) o;
        return locationCode.equals(school.locationCode);
    }

    /**
     * Hashes the code alone, matching equals.
     */
    @Override
    public int hashCode() {
        return locationCode.hashCode();
    }
}
