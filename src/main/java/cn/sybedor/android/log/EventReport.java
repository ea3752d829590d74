/*
 * Event report that carries only the uid, event name and meta set through setBasicAttr; its JSON
 * payload is always an empty object.
 */
package cn.sybedor.android.log;

import android.content.Context;

import org.json.JSONObject;

public class EventReport extends BaseReport {
	private static final String TYPE = "event";
	
	/**
	 * @param eventName eventName
	 */
	public EventReport(Context context, String uid, String eventName,
			String...meta) {
		super(TYPE);
		setBasicAttr(uid, eventName, meta);
	}

	@Override
	protected int getSendFlag() {
		return 1;
	}

	@Override
	protected JSONObject getValue() {
		JSONObject obj = new JSONObject();
		return obj;
	}

}
