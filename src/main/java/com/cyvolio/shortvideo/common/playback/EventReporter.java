/*
 * Forwards page, lifecycle and custom events to HubbleAgent, gated by isEnabled, which is checked
 * on every call rather than cached. The methods that talk to HubbleAgent log a debug line under
 * the tag "Hubble" with the enabled state, call HubbleAgent only when enabled, and catch and print
 * any Exception so a failed report does not reach the caller. The event overload unpacks an
 * AnalyticsEvent into the string overload, which also attaches the logged-in user's id.
 */
package com.cyvolio.shortvideo.common.playback;

import android.content.Context;

import com.cyvolio.analytics.HubbleAgent;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * @brief 事件上报工具类
 *
 */
public class EventReporter {

    /**
     * Builds the log text only, as the name followed by [key:value] for each parameter in HashMap
     * iteration order; for name "play" and one entry id=5 it gives "play[id:5]".
     */
    private static String formatEvent(String name, HashMap<String, String> params) {
    	final StringBuilder sb = new StringBuilder(name);
    	if (params != null && params.size() > 0) {
    		final Iterator<String> iterator = params.keySet().iterator();
    		String key,value;
    		while (iterator.hasNext()) {
    			key = iterator.next();
    			value = params.get(key);
    			sb.append("[").append(key).append(":").append(value).append("]");
    		}
    	}
    	return sb.toString();
    }
    /**
     * 在 Activity 等页面的 onResume() 调用.
     */
    public static void onResume( Context context ) {
        try {
        	final boolean enabled = isEnabled(context);
        	LogUtils.debug("Hubble", "onResume(" + enabled + ")");
        	if (enabled) {
        		HubbleAgent.onResume(context);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when an event occurs e.g. button click
     */
    public static void report(Context context, AnalyticsEvent event) {
    	// A null event is ignored; otherwise its name and params go to the string overload below.
    	if (event != null) {
    		report(context, event.getEventName(), event.getParams());
    	}
    }

    /**
     * reportEvent, enterPage and leavePage are aliases that add no behaviour of their own.
     */
    public static void reportEvent(Context context, AnalyticsEvent event) {
        report(context, event);
    }

    public static void enterPage(Context context, String page) {
        onPageStart(context, page);
    }

    public static void leavePage(Context context, String page) {
        onPageEnd(context, page);
    }

    public static void onPageStart( Context context, String page ) {
        try {
        	final boolean enabled = isEnabled(context);
        	LogUtils.debug("Hubble", "onPageStart(" + enabled + "):" + page);
        	if (enabled) {
        		HubbleAgent.onPageStart(page);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when an event occurs e.g. button click
     */
    public static void report( Context context, String event, HashMap<String, String> params ) {
        try {
            boolean enabled = isEnabled(context);
            // The log line is built before userId is added, so it shows only the caller's
            // parameters.
            LogUtils.debug("Hubble", "onEvent(" + enabled + "):" + formatEvent(event, params));
            if (enabled) {
                // A null map is replaced with a new one so userId can be added; a non-null map is
                // changed in place, so the caller's map keeps the userId entry afterwards.
                if (params == null) {
                    params = new HashMap<>();
                }
                if (UserSession.getInstance().isLoggedIn()) {
                    params.put("userId", String.valueOf(UserSession.getInstance().getUid()));
                }
                HubbleAgent.onEvent(event, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 在 Activity 等页面的 onPause() 结尾调用. */
    public static void onPause( Context context ) {
        try {
            boolean enabled = isEnabled(context);
            LogUtils.debug("Hubble", "onPause(" + enabled + ")");
            if (enabled) {
            	HubbleAgent.onPause(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面结束时调用
     */
    public static void onPageEnd(Context context, String page) {
        try {
            boolean enabled = isEnabled(context);
            LogUtils.debug("Hubble", "onPageEnd(" + enabled + "):" + page);
            if (enabled) {
                HubbleAgent.onPageEnd(page);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When AppUtils.getMetaData returns "no_hubble" for HUBBLE_CHANNEL, reporting is off whatever
     * ConfigureManager says. Otherwise ConfigureManager decides.
     */
    private static boolean isEnabled(Context context) {
        final String hubble = AppUtils.getMetaData(context, "HUBBLE_CHANNEL");
        if ("no_hubble".equals(hubble)) {
            return false;
        }
        return ConfigureManager.isHubbleEnabled(context);
    }
}
