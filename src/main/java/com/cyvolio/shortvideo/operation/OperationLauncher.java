/*
 * Opens an operation target chosen by action type. Type 1 opens the in-app web page with the url
 * and a title, and type 2 parses the url as an intent URI. launch starts the target directly and
 * swallows errors, canLaunch only checks that an activity would resolve, and launchWithMain starts
 * the main activity beneath the target. Other types do nothing in launch, give false in canLaunch
 * and open only the main activity in launchWithMain.
 */
package com.cyvolio.shortvideo.operation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.WebPageActivity;
import com.cyvolio.shortvideo.common.utils.AppUtils;

import java.net.URISyntaxException;

public class OperationLauncher {
    /**
     * Reads an "intent:" URI, which can name the component, action, data and extras. Every type 2
     * path goes through here.
     */
    private static Intent parseOperationUri(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        // Clearing the selector and the URI grant flags means a url cannot route the launch
        // through a selector or make it carry this app's URI read or write grants.
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }
    /**
     * Unlike canLaunch, type 1 is started even with an empty url. Any failure to start, including
     * an unparsable url, is caught and only printed.
     */
    public static void launch(Context context, int actionType, String url, String webTitle) {
        switch (actionType) {
            case 1:
                try {
                    Intent intent = new Intent(context, WebPageActivity.class);
                    intent.putExtra("web_page_url", url);
                    intent.putExtra("activity_title", webTitle);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Intent intent = parseOperationUri(url);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * An empty url gives false. Type 2 parses the url the same way as launch, so the checked intent
     * matches the one launch starts.
     */
    public static boolean canLaunch(Context context, int actionType, String url) {
        boolean canLaunch = false;
        Intent intent;
        // The type 1 check leaves out the title because it does not affect which activity
        // resolves.
        switch (actionType) {
            case 1:
                if (!TextUtils.isEmpty(url)) {
                    intent = new Intent(context, WebPageActivity.class);
                    intent.putExtra("web_page_url", url);
                    canLaunch = AppUtils.isIntentResolvable(context, intent);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(url)) {
                    try {
                        intent = parseOperationUri(url);
                        canLaunch = AppUtils.isIntentResolvable(context, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return canLaunch;
    }

    /**
     * Falls back to the main activity alone when no target intent was built: an empty type 1 url,
     * a type 2 url that fails to parse, or any other type.
     */
    public static void launchWithMain(Context context, int actionType, String url, String webTitle) {
        Intent targetIntent = null;
        switch (actionType) {
            case 1:
                if (!TextUtils.isEmpty(url)) {
                    targetIntent = new Intent(context, WebPageActivity.class);
                    targetIntent.putExtra("web_page_url", url);
                    targetIntent.putExtra("activity_title", webTitle);
                }
                break;
            case 2:
                try {
                    targetIntent = parseOperationUri(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        try {
            if (targetIntent != null) {
                Intent intentMain = new Intent(context, MainActivity.class);
                // Started as one stack with the target on top, so pressing back from the target
                // returns to the main activity.
                Intent[] combinedIntents = {intentMain, targetIntent};
                context.startActivities(combinedIntents);
            } else {
                Intent intentMain = new Intent(context, MainActivity.class);
                context.startActivity(intentMain);
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught here; other launch exceptions reach the
            // caller.
            e.printStackTrace();
        }
    }
}
