/*
 * Reports one step of a transfer with its source, target and state, offering
 * NAME_DOWNLOAD/NAME_UPLOAD as names and TRANS_START/TRANS_END as states. The transmitted size is
 * sent only after setTransmittedSize gives it a non-negative value, and a positive user id
 * replaces the base uid.
 */
package cn.sybedor.android.log;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefReport extends BaseReport {
	private static final String KEY_FROM = "from";
	private static final String KEY_TO = "to";
	private static final String KEY_TRANS_STATE = "trans_state";
	private static final String KEY_TRANSMITTED_SIZE = "transmitted_size";

	private static final String TYPE = "pref";
	public static final String TRANS_START = "trans_start";
	public static final String TRANS_END = "trans_end";
	public static final String NAME_DOWNLOAD = "download";
	public static final String NAME_UPLOAD = "upload";
	
	private String mFrom;
	private String mTo;
	private String mTransState;
	private long mUserId;
	
	/**
	 * -1 marks the size as unset; getValue leaves the key out for any negative value, while 0 is
	 * sent.
	 */
	private long mTransmittedSize = -1;

	public PrefReport(String uid, String prefName, String from, String to,
			String transState, long userId) {
		super(TYPE);
		setBasicAttr(uid, prefName);
		mFrom = from;
		mTo = to;
		mTransState = transState;
		mUserId = userId;
	}

	@Override
	protected int getSendFlag() {
		return 1;
	}

	@Override
	protected JSONObject getValue() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put(KEY_FROM, mFrom);
		obj.put(KEY_TO, mTo);
		obj.put(KEY_TRANS_STATE, mTransState);
		if(mTransmittedSize >= 0)
			obj.put(KEY_TRANSMITTED_SIZE, mTransmittedSize);
		return obj;
	}
	
	/**
	 * Example: a userId of 42 gives "42"; 0 or a negative id falls back to BaseReport's uid
	 * lookup.
	 */
	@Override
	public String getUid(Context context, String type) {
		return mUserId > 0 ? String.valueOf(mUserId)
				: super.getUid(context, type);
	}
	
	public void setTransmittedSize(long size) {
		mTransmittedSize = size;
	}
}
