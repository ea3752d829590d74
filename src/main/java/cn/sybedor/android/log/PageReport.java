/*
 * Records a page being shown or hidden: the page name and meta go to setBasicAttr, and the state
 * is sent under the key "st".
 */
package cn.sybedor.android.log;

import org.json.JSONException;
import org.json.JSONObject;

public class PageReport extends BaseReport {
	public static final String STATE_HIDE = "hide";
	public static final String STATE_SHOW = "show";
	private static final String KEY_STATE = "st";
	private static final String TYPE = "page";
	
	/**
	 * Not checked against STATE_SHOW or STATE_HIDE; any string passed in is stored as it is.
	 */
	private String state;
	
	/**
	 * @param pageName 页面名称
	 * @param state 页面状态
	 */
	public PageReport(String uid, String pageName, String state,
			String... meta) {
		super(TYPE);
		setBasicAttr(uid, pageName, meta);
		this.state = state;
	}

	@Override
	protected int getSendFlag() {
		return 1;
	}

	@Override
	protected JSONObject getValue() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put(KEY_STATE, state);
		return obj;
	}

}
