/*
 * Supplies three video-list tabs: followed, hot, and a third tab whose list and title depend on
 * the school and city set on the adapter. For that tab, getFragment and getPageTitle use the same
 * order: a school comes first, then a city that is opened, then the general New list.
 * getItemPosition returns POSITION_NONE, so on notifyDataSetChanged the ViewPager treats every
 * page as gone and asks for it again.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.fragment.VideoFragmentFactory;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.location.City;
import com.cyvolio.shortvideo.location.School;
import com.cyvolio.shortvideo.video.VideoListCategory;

/**
 * 短视频列表，分页适配器
 */
public class VideoTabPagerAdapter extends FragmentTabAdapter implements Permissions {

    private Context context;
    /**
     * Setting the city or school triggers no refresh. The new value is read the next time a
     * fragment or title is built for the third tab.
     */
    private City city;
    private School school;

    public VideoTabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getFragment(int position) {
        Fragment f = null;
        switch (position) {
            case 0:
                f = VideoFragmentFactory.createFragment(VideoListCategory.Followed, null);
                break;
            case 1:
                f = VideoFragmentFactory.createFragment(VideoListCategory.Hot, null);
                break;
            case 2:
                // School and city lists both get the location code and name under "location_code"
                // and "location_name". A city counts only when isOpened is true; otherwise the
                // general New list is used.
                if (school != null) {
                    Bundle arg = new Bundle();
                    arg.putString("location_code", school.getLocationCode());
                    arg.putString("location_name", school.getLocationName());
                    f = VideoFragmentFactory.createFragment(VideoListCategory.SchoolNew, arg);
                } else if (city != null && city.isOpened()) {
                    Bundle arg = new Bundle();
                    arg.putString("location_code", city.getLocationCode());
                    arg.putString("location_name", city.getLocationName());
                    f = VideoFragmentFactory.createFragment(VideoListCategory.CityNew, arg);
                } else {
                    f = VideoFragmentFactory.createFragment(VideoListCategory.New, null);
                }
                break;
        }
        // Positions outside 0 to 2 return null.
        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    @Override
    public String getFragmentTag(int position) {
        String tag = null;
        switch (position) {
            case 0:
                tag = VideoListCategory.Followed.name();
                break;
            case 1:
                tag = VideoListCategory.Hot.name();
                break;
            case 2:
                // The third tab's tag is always New, whichever list getFragment built for it.
                tag = VideoListCategory.New.name();
                break;
        }
        return tag;
    }

    @Override
    public int getCount() {
        // Fixed count; getFragment, getFragmentTag and getPageTitle handle only positions 0, 1 and
        // 2.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        switch (position) {
            case 0:
                title = context.getString(R.string.tab_follow_video);
                break;
            case 1:
                title = context.getString(R.string.tab_hot_video);
                break;
            case 2:
                if (school != null) {
                    title = school.getLocationName();
                } else if (city != null && city.isOpened()) {
                    title = city.getLocationName();
                } else {
                    title = context.getString(R.string.tab_new_video);
                }
                break;
            default:
                break;
        }
        return title;
    }
}
