/*
 * Derives ages, star signs and relative-time labels from birth dates and millisecond timestamps,
 * reading labels and patterns from Android resources through a Context. The string entry points
 * parse a yyyyMMdd birthday into a Calendar and pass its month as 1 to 12, since Calendar counts
 * months from 0. getRelativeTime chooses a label from the elapsed milliseconds and relies on
 * isSameYear and getDaysBetween, which both use the default time zone.
 */
package com.cyvolio.shortvideo.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.cyvolio.shortvideo.common.AppResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    /**
     * Holds one threshold day per month, with index 0 for month 1; a day of month below the
     * threshold keeps that month's sign, and any other day moves to the next sign.
     */
    private static final int[] starSignDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    public static int getAge(int birthYear, int birthMonth, int birthDay) {
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - birthYear;
        // A birth year in the current year or later gives 0. Otherwise one year is taken off while
        // this year's birthday is still ahead, so a birth year ten back with a birth month after
        // the current one gives 9.
        if (age <= 0) {
            age = 0;
        } else {
            if (monthNow < birthMonth) {
                --age;
            } else if (monthNow == birthMonth) {
                if (dayOfMonthNow < birthDay) {
                    --age;
                }
            }
        }
        return age;
    }

    public static int getAgeFromString(String birthday) {
        // Returns -1 for an empty string or one that fails to parse, which no parsed date
        // produces, since getAge never goes below 0.
        int age = -1;
        if (!TextUtils.isEmpty(birthday)) {
            try {
                Date date = new SimpleDateFormat("yyyyMMdd")
                        .parse(birthday);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                age = getAge(c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
            }
        }
        return age;
    }

    public static String getStarSign(Context context, int birthMonth, int birthDayOfMonth) {
        // A missing Context or an out-of-range month or day returns null before the array is read.
        if (context == null || birthMonth < 1 || birthMonth > 12 || birthDayOfMonth < 1 || birthDayOfMonth > 31) {
            return null;
        }
        Resources res = context.getResources();
        String[] starSigns = res.getStringArray(AppResources.ArrayRes.common_array_star_sign);
        // The array is read at birthMonth - 1 or birthMonth, so indexes 0 through 12 are used. For
        // example, month 3 with day 25 is not below the threshold 21, so index 3 is read.
        return birthDayOfMonth < starSignDays[birthMonth - 1]
                ? starSigns[birthMonth - 1]
                : starSigns[birthMonth];
    }

    public static String getRelativeTime(final Context context, final long time) {
        long now = System.currentTimeMillis();
        long timeDiff = now - time;
        String relative;
        // Any gap under a minute gives the just-now label, and so does a time in the future.
        if (timeDiff < 60 * 1000) {
            relative = context.getString(AppResources.StringIds.common_just_now);
        } else if (timeDiff >= 60 * 1000 && timeDiff < 60 * 60 * 1000) { // 1分钟前至1小时前
            // Minutes are truncated, so 150000 ms gives 2.
            int minutes = (int) (timeDiff / 60000);
            relative = context.getResources().getQuantityString(AppResources.PluralsRes.common_mins_ago, minutes, minutes);
        } else if (isSameYear(time, now)) {
            int days = (int) getDaysBetween(time, now);
            // Days count calendar midnights, not 24-hour spans, so a time late last evening is
            // labelled yesterday even when fewer than 24 hours have passed. A same-day time shows
            // truncated hours, so 5400000 ms gives 1.
            if (days == 0) { // 今天
                int hours = (int) (timeDiff / 60 / 60000);
                relative = context.getResources().getQuantityString(AppResources.PluralsRes.common_hours_ago, hours, hours);
            } else if (days == 1) { // 昨天
                relative = context.getString(AppResources.StringIds.common_yesterday);
            } else if (days >= 2 && days <= 7) { // 两天前至一周前
                relative = context.getResources().getQuantityString(AppResources.PluralsRes.common_days_ago, days, days);
            } else { // 一周前
                SimpleDateFormat sdf = new SimpleDateFormat();
                sdf.applyPattern(context.getString(AppResources.StringIds.common_month_day_format));
                relative = sdf.format(time);
            }
        } else { // 往年
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern(context.getString(AppResources.StringIds.common_year_month_day_format));
            relative = sdf.format(time);
        }
        return relative;
    }

    public static String getStarSignFromString(Context context, String birthday) {
        String starSign = null;
        if (!TextUtils.isEmpty(birthday)) {
            try {
                Date date = new SimpleDateFormat("yyyyMMdd")
                        .parse(birthday);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                starSign = getStarSign(context, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
            }
        }
        return starSign;
    }

    /**
     * 判断两个时间是否在同一年的工具方法
     */
    public static boolean isSameYear(long time1, long time2) {
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(time1);
        Calendar calReturnDate = Calendar.getInstance();
        calReturnDate.setTimeInMillis(time2);
        return calNow.get(Calendar.YEAR) == calReturnDate.get(Calendar.YEAR);
    }

    /**
     * 求两个时间之间相隔多少天的工具方法
     */
    public static long getDaysBetween(long time1, long time2) {
        // 首先计算出0点的毫秒数
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        // Both times are cut to local midnight before subtracting, and the division truncates. The
        // result is positive when time2 falls on a later day.
        return (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (60 * 60 * 24 * 1000);
    }

}
