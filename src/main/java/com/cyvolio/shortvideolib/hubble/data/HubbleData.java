/*
 * Mutable event record holding an event id and a string key/value map; the report helpers fill one
 * with addValue and pass it to Hubble.report.
 */
package com.cyvolio.shortvideolib.hubble.data;

import java.util.HashMap;

public class HubbleData {
	
	private String mEventId;
	private HashMap<String, String> mKeyValues;
	
	/**
	 * The no-argument form leaves the event id null until setEventId is called, as XlpsDiyReport
	 * does.
	 */
	public HubbleData() {
		mKeyValues = new HashMap<String, String>();
	}

	public HubbleData(String eventId) {
		mEventId = eventId;
		mKeyValues = new HashMap<String, String>();
	}

	public void addValue(String key,String value) {
		mKeyValues.put(key, value);
	}

	public String getEventId() {
		return mEventId;
	}

	public HashMap<String, String> getKeyValues() {
		return mKeyValues;
	}

	public void setEventId(String eventId) {
		mEventId = eventId;
	}

	public void setKeyValues(HashMap<String, String> keyValues) {
		mKeyValues = keyValues;
	}
	
	
	
	

}
