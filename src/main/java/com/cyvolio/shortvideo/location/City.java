/*
 * Serializable holder for a looked-up city: its code, name, opened flag and school list. The
 * constructor leaves opened false, so callers must set it afterwards as parseCampus does. The list
 * is stored by reference, not copied, and may be null.
 */
package com.cyvolio.shortvideo.location;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable {
    private String locationCode;
    private String locationName;
    private boolean isOpened;
    /**
     * Null when the response listed no campus locations; when a school was hit, parseCampus puts
     * it first.
     */
    private List<School> schoolList;

    public City(String locationCode, String locationName, List<School> schoolList) {
        this.locationCode = locationCode;
        this.locationName = locationName;
        this.schoolList = schoolList;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public List<School> getSchoolList() {
        return schoolList;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public void setSchoolList(List<School> schoolList) {
        this.schoolList = schoolList;
    }
}
