/*
 * Supplies the event name and string parameters that EventReporter.report sends to analytics.
 */
package com.cyvolio.shortvideo.common.playback;

import java.util.HashMap;

public interface AnalyticsEvent {
	String getEventName();
	
	HashMap<String, String> getParams();
}
