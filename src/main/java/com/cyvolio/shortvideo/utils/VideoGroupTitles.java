package com.cyvolio.shortvideo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.upload.VideoCategory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The header of a group in the local video picker: the name of the app the videos come from,
 * or, for the catch-all group, the date of its newest video.
 */
public class VideoGroupTitles {

    public static String getGroupTitle(Context context, String category, long time) {
        if (category == null || VideoCategory.others.getName().equals(category)) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
            return context.getString(R.string.video_group_others, date);
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(category, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return category;
        }
    }
}
