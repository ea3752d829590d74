/*
 * Immutable campus lookup result posted by fetchCampus while the homepage exists. It holds the new
 * city and school (either may be null), the raw response JSON for caching, and whether either
 * differs from the saved campus.
 */
package com.cyvolio.shortvideo.location;

public class CampusResult {
    private City city;
    private School school;
    private String json;
    private boolean changed;

    public CampusResult(City city, School school, String json, boolean changed) {
        this.city = city;
        this.school = school;
        this.json = json;
        this.changed = changed;
    }

    public City getCity() {
        return city;
    }

    public School getSchool() {
        return school;
    }

    public String getJson() {
        return json;
    }

    public boolean isChanged() {
        return changed;
    }
}
