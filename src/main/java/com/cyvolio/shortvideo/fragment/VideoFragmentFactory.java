/*
 * Builds the list fragment for a video category. The flow-style categories get a
 * ShortVideoFlowFragment, and Followed and Hot get a VideoPlayListFragment. The category ordinal
 * goes under "category", and the caller's arguments are merged over it.
 */
package com.cyvolio.shortvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.video.VideoListCategory;

public class VideoFragmentFactory implements Permissions {


    public static Fragment createFragment( VideoListCategory category, Bundle args ) {
        Fragment fragment = null;
        switch (category) {
            case New:
            case SchoolNew:
            case CityNew:
            case TagNew:
            case TagHot:
            case MusicNew:
            case MusicHot:
            case LocationNew:
            case LocationHot:
            case Other:
            case OtherLiked:
            case Own:
            case OwnLiked:
                fragment = new ShortVideoFlowFragment();
                break;
            case Followed:
            case Hot:
                fragment = new VideoPlayListFragment();
                break;
            // Any other category leaves the fragment null, and null is returned.
            default:
                break;
        }

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("category", category.ordinal());
        if (args != null) {
            // putAll runs after the ordinal is set, so a caller's own "category" key overrides it.
            fragmentArgs.putAll(args);
        }

        if (fragment != null) {
            fragment.setArguments(fragmentArgs);
        }
        return fragment;
    }
}
