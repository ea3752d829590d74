/*
 * Immutable city and school pair that saveCampus posts on the event bus after storing them; either
 * may be null.
 */
package com.cyvolio.shortvideo.location;

public class CityCampusPair {
    private City city;
    private School school;

    public CityCampusPair(City city, School school) {
        this.city = city;
        this.school = school;
    }

    public City getCity() {
        return city;
    }

    public School getSchool() {
        return school;
    }
}
