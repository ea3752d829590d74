package com.cyvolio.shortvideo.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.appcompat.R;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Installed-app checks and dp conversion for the dialogs and lists, screen, keyboard and process
 * helpers, and the app version and the device identifiers the device id is built from.
 */
public class AppUtils {

    /**
     * A half-open span [start, end) of character offsets into the highlighted text.
     */
    private static class MatchRange {
        public int start;
        public int end;

        private MatchRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values: 10dp
        // at density 2.625 is 26.25 + 0.5, giving 26.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns an empty string when the version name is null, empty, or the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * 显示或隐藏输入法
     */
    public static void toggleSoftInput(final Activity activity, final boolean visible) {
        toggleSoftInputDelayed(activity, visible, 0);
    }

    /**
     * With a delay the Handler binds to the calling thread's Looper, so that thread must have one.
     * The focused view is read when the task runs, and nothing happens if no view has focus.
     */
    public static void toggleSoftInputDelayed(final Activity activity, final boolean visible, final long delayMillis) {
        Runnable doToggleSoftInput = new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm =(InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();

                if (view != null) {
                    if(!visible)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    else
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        };

        if (delayMillis > 0) {
            Handler handler = new Handler();
            handler.postDelayed(doToggleSoftInput, delayMillis);
        } else {
            doToggleSoftInput.run();
        }
    }
    public static void highlightText(TextView textView, String content, String keyword, int textColor) {
        highlightTextWithSize(textView, content, keyword, 0, textColor);
    }

    /**
     * Matching ignores case. A textSize of 0 leaves the size unchanged; otherwise the size is in
     * pixels.
     */
    public static void highlightTextWithSize(TextView textView, String content, String keyword, int textSize, int textColor) {
        String lowerContent = content.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        // An empty keyword is contained in every string and would stop the loop below from
        // advancing, so it falls back to plain text here.
        if (!lowerContent.contains(lowerKeyword) || TextUtils.isEmpty(keyword)) {
            textView.setText(content);
            return;
        }
        List<MatchRange> ranges = new ArrayList<>();
        int index = 0;
        int matchLength = lowerKeyword.length();
        // Matches never overlap because the search resumes after each one: "aa" in "aaaa" marks
        // offsets 0 and 2.
        while ((index = lowerContent.indexOf(lowerKeyword, index)) != -1) {
            ranges.add(new MatchRange(index, index + matchLength));
            index += matchLength;
            if (index > lowerContent.length()) {
                break;
            }
        }
        SpannableStringBuilder text = new SpannableStringBuilder(content);
        for (MatchRange r : ranges) {
            if (r.getStart() != r.getEnd()) {
                // 设置高亮颜色
                text.setSpan(new ForegroundColorSpan(textColor),  r.getStart(),  r.getEnd(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置文字大小
                if (textSize != 0) {
                    text.setSpan(new AbsoluteSizeSpan(textSize),  r.getStart(),  r.getEnd(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        textView.setText(text);
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolve = pm.queryIntentActivities(intent, 0);
        // True only when at least one activity can handle the intent.
        return resolve != null && !resolve.isEmpty();
    }

    public static boolean isPackageInstalled(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(name, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        // The platform status bar height is looked up by name; 0 is returned when the resource is
        // not found.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = res.getDimensionPixelSize(resId);
        }
        return result;
    }

    /**
     * Returns an empty string when the package or its metadata is missing. An absent key yields
     * the text "null", from String.valueOf.
     */
    public static String getMetaData(Context context, String key) {
        ApplicationInfo appInfo = null;
        String ret = "";
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return ret;
        }
        if (appInfo == null) {
            ret = "";
        } else if (appInfo.metaData == null) {
            ret = "";
        } else {
            ret = String.valueOf(appInfo.metaData.get(key));
        }
        return ret;
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Returns 0 when the theme does not define the action bar size attribute.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    /**
     * App是否运行在前台
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, getRunningTasks only reports the caller's own tasks, so process
        // importance is checked instead. Only the process named after the package counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (TextUtils.equals(appProcess.processName , context.getPackageName())) {
                        return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
            return false;
        } else {
            // On older versions, the check is whether the top activity of the frontmost task
            // belongs to this package.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if(tasks != null && tasks.size() > 0) {
                ComponentName topActivity = tasks.get(0).topActivity;
                return topActivity != null && topActivity.getPackageName().equals(context.getPackageName());
            }
        }
        return false;
    }

    /**
     * 判断当前进程是否为非主进程
     */
    public static boolean isNonMainProcess(Context context) {
        // If the current process name cannot be found, the process is treated as the main one.
        String processName = getCurrentProcessName(context);
        if (processName != null) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null) {
                return  (!processName.equals(appInfo.processName));
            }
        }
        return false;
    }

    /**
     * Finds this process's pid among the running processes; returns null when it is not listed.
     */
    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningappList = activityManager.getRunningAppProcesses();
        if (runningappList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcInfo : runningappList) {
                if (appProcInfo != null && appProcInfo.pid == pid) {
                    return appProcInfo.processName;
                }
            }
        }
        return null;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return DeviceIdUtils.getDeviceId(context);
    }

    /** The phone's IMEI/MEID, or null without the phone-state permission or a phone. */
    public static String getTelephonyId(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The ANDROID_ID of this device, or null when there is none. */
    public static String getFallbackId() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkConnected(Context context) {
        return ConnectivityUtils.isNetworkAvailable(context);
    }
}
