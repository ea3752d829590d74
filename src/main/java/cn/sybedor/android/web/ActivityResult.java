/*
 * Holds an activity's result code and returned Intent, and turns them into one flat JSON object:
 * the result code under a fixed key plus each Intent extra under its own key.
 */
package cn.sybedor.android.web;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResult {
	
	public static final String RESULT_CODE = "result_code";
	
	public int mResultCode;
	public Intent mIntent;
	
	public ActivityResult(int resultCode, Intent intent){
		mResultCode = resultCode;
		mIntent = intent;
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put(RESULT_CODE, mResultCode);
			if(mIntent != null && mIntent.getExtras() != null) {
				Bundle b = mIntent.getExtras();
				// Extras are put after the result code, so an extra whose key is "result_code"
				// replaces it.
				for(String key : b.keySet()){
					Object value = b.get(key);
					json.put(key, value);
				}
			}
		} catch (JSONException e) {
		}
		return json.toString();
	}

}
