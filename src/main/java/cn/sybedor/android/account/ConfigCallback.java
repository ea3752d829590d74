package cn.sybedor.android.account;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.util.ConfigLoader;

import java.util.Map;

/**
 * Takes the loaded settings into the tour: the settings' timestamp, and the figures its pages
 * count up to (photos, contacts); then counts up the first page's figure.
 */
class ConfigCallback implements ConfigLoader.Callback {

    private static final String LOG_TAG = "ConfigCallback";
    /** The keys of the pages' figures, in page order. */
    private static final String[] COUNT_KEYS = {"photos", "contacts"};

    private final TourActivity activity;

    ConfigCallback(TourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(Map<String, Object> result) {
        if (activity.isFinishing() || result == null) {
            return;
        }
        Object timestamp = result.get("timestamp");
        if (timestamp instanceof Number) {
            activity.timestamp = ((Number) timestamp).longValue();
        }
        for (int i = 0; i < COUNT_KEYS.length && i < activity.targetValues.length; i++) {
            Object value = result.get(COUNT_KEYS[i]);
            if (value instanceof Number) {
                activity.targetValues[i] = ((Number) value).intValue();
            }
        }
        activity.animateCounter(0);
    }

    @Override
    public void onFailed(Exception e) {
        // The counters stay hidden.
        Logger.w(LOG_TAG, "No settings for the tour", e);
    }
}
