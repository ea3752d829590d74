/*
 * Wraps the sms_info list of an upload response as SimpleSmsInfo items and can turn them back into
 * a JSON object under the same key. A missing or non-list sms_info leaves the list null, and then
 * createJsonObject and toString both return null.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsUploadResult extends AbsKscData {
	private static final String LOG_TAG = "SmsUploadResult";
	
	public static final KscDataParser PARSER = new SmsUploadResultParser();
	
	private ArrayList simpleInfoList;

	SmsUploadResult(Map map) {
		Object sms_info = map.get("sms_info");
		// Any other type, or no value at all, is skipped without failing, so getSimpleInfoList may
		// return null.
		if( sms_info instanceof List ) {
			List<Map> sInfoList = (List<Map>) sms_info;
			simpleInfoList = new ArrayList();
			for( Map m : sInfoList ) {
				SimpleSmsInfo ssi = new SimpleSmsInfo(m);
				simpleInfoList.add(ssi);
			}
		}
	}
	
	public JSONObject createJsonObject() throws JSONException{
		JSONObject map = null;
		if( simpleInfoList != null ) {
			map = new JSONObject();
			JSONArray infos = new JSONArray();
			for( SimpleSmsInfo ssi : (ArrayList<SimpleSmsInfo>) simpleInfoList ) {
				JSONObject jInfo = ssi.toJsonObject();
				infos.put(jInfo);
			}
			map.put("sms_info", infos);
		}
		return map;
	}

	public ArrayList getSimpleInfoList() {
		return simpleInfoList;
	}
	
	@Override
	public String toString() {
		JSONObject map = null;
		try {
			map = createJsonObject();
		} catch (JSONException e) {
			Logger.error(LOG_TAG,
					"Unknow exception on SimpleSmsInfo::toString()", e);
		}
		// Null when there was no sms_info list or serialization failed.
		return map == null ? null : map.toString();
	}
}
