/*
 * Holds a list of ShortMessage objects along with three version numbers, and serializes them to
 * JSON in toString. The list is filled from parsed maps by the constructor or one message at a
 * time by addShortMessage, and removeAllMessage empties it.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortMessages extends AbsKscData {

	private static final String LOG_TAG = "Smses";

	public static final KscDataParser PARSER = new ShortMessagesParser();

	/**
	 * These three package-private fields are not assigned in this class, so they keep 0 unless
	 * other code in the package sets them.
	 */
	int mLeastVersion;

	int mLatestVersion;

	int mBeginVersion;

	private ArrayList mSmsList;

	/**
	 * Wraps each map in a ShortMessage, keeping list order.
	 */
	ShortMessages(List smsList) {
		if(mSmsList == null)
			mSmsList = new ArrayList();
		
		for(Iterator iterator = smsList.iterator(); iterator.hasNext();) {
			Map map = (Map)iterator.next();
			ShortMessage sms = new ShortMessage(map);
			mSmsList.add(sms);
		}
	}

	/**
	 * Creates the list on first use when it is null.
	 */
	public void addShortMessage(ShortMessage message) {
		if (mSmsList == null)
			mSmsList = new ArrayList();
		mSmsList.add(message);
	}

	public int getBeginVeriosn() {
		return mBeginVersion;
	}

	public int getLatestVersion() {
		return mLatestVersion;
	}

	public int getLeastVersion() {
		return mLeastVersion;
	}

	public ArrayList getSmsList() {
		return mSmsList;
	}

	public void removeAllMessage() {
		if (mSmsList == null)
			return;
		mSmsList.clear();
	}

	@Override
	public String toString() {
		JSONObject smsJson = new JSONObject();
		try {
			smsJson.put("latest_version", mLatestVersion);
			smsJson.put("begin_version", mBeginVersion);
			smsJson.put("least_version", mLeastVersion);
			// "sms_list" is written only when the list exists, and each message is serialized with
			// toJsonObject(false). On a JSONException, the keys written so far are still returned.
			if (mSmsList != null) {
				JSONArray smsList = new JSONArray();
				for (Iterator it = mSmsList.iterator(); it.hasNext();) {
					ShortMessage message = (ShortMessage) it.next();
					smsList.put(message.toJsonObject(false));
				}
				smsJson.put("sms_list", smsList);
			}
		} catch (JSONException e) {
			Logger.e(LOG_TAG,
					"Unknow exception on Smses::toString()", e);
		}
		return smsJson.toString();
	}
}
