// Stand-in for GrowingIO's VdsAgent (com.growingio analytics SDK, not served): the hooks its build
// plugin put into click, toast and fragment code. No analytics service is here, so each hook only
// logs what it saw (tag "VdsAgent", verbose); showToast still shows the toast it was handed, as the
// instrumented code no longer calls show() itself.
package com.growingio.android.sdk.agent;

import android.content.DialogInterface;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

public final class VdsAgent {

    private static final String TAG = "VdsAgent";

    private VdsAgent() {
    }

    private static void log(String event, Object source, Object detail) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, event + " " + (source == null ? "" : source.getClass().getName()) + " " + detail);
        }
    }

    public static void onClick(Object listener, View view) {
        log("click", listener, view == null ? null : view.getId());
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
        log("dialogClick", listener, which);
    }

    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
        log("itemClick", listener, position);
    }

    public static void onCheckedChanged(Object listener, RadioGroup group, int checkedId) {
        log("checkedChanged", listener, checkedId);
    }

    public static void onOptionsItemSelected(Object activity, MenuItem item) {
        log("optionsItem", activity, item == null ? null : item.getItemId());
    }

    public static void handleClickResult(Boolean handled) {
        log("clickResult", null, handled);
    }

    public static void onFragmentResume(Object fragment) {
        log("fragmentResume", fragment, null);
    }

    public static void onFragmentPause(Object fragment) {
        log("fragmentPause", fragment, null);
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        log("fragmentHidden", fragment, hidden);
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean visible) {
        log("fragmentVisible", fragment, visible);
    }

    public static void showToast(Toast toast) {
        toast.show();
    }
}
