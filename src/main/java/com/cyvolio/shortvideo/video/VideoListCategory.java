/*
 * Names the kinds of video list and groups them with boolean predicates, each testing a fixed set
 * of constants. SchoolNew and CityNew belong to five of the seven sets, while Album, ShareRank,
 * ClaimVideo, Publish and Comment belong to none. A new constant is therefore false everywhere
 * until it is added to a set.
 */
package com.cyvolio.shortvideo.video;

public enum VideoListCategory {

    New, Hot, Followed, Own, OwnLiked, Other, OtherLiked, TagHot, TagNew, MusicNew, MusicHot, LocationNew, LocationHot, SchoolNew, CityNew,
    Album, ShareRank, ClaimVideo, Publish, Comment;

    public boolean isAllowRefresh() {
        return this == New || this == Hot || this == Followed || this == SchoolNew || this == CityNew;
    }

    public boolean isNewCategory() {
        return this == New || this == TagNew || this == MusicNew || this == LocationNew || this == SchoolNew
            || this == CityNew;
    }

    public boolean isNoPlayCount() {
        return this == OwnLiked || this == Other || this == OtherLiked || this == SchoolNew || this == CityNew;
    }

    public boolean isProfileCategory() {
        return this == Own || this == OwnLiked || this == Other || this == OtherLiked;
    }

    public boolean isTagCategory() {
        // Covers the music and location lists too, not just tags.
        return this == TagHot || this == TagNew || this == MusicNew || this == MusicHot || this == LocationNew
            || this == LocationHot;
    }

    public boolean isNewLocation() {
        return this == New || this == SchoolNew || this == CityNew;
    }

    public boolean isSchoolOrCity() {
        return this == SchoolNew || this == CityNew;
    }
}
