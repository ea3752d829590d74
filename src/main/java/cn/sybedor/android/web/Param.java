/*
 * Holds one typed key/value pair read from a JSON object. The value is kept as text and converted
 * on request according to the type field, which defaults to String.
 */
package cn.sybedor.android.web;

import android.text.TextUtils;

import cn.sybedor.android.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Param {
	private static final String KEY = "key";
	private static final String TYPE = "type";
    private static final String VALUE = "value";
    private String mType = "String";
    private String mKey;
    private String mValue;

    public Param(JSONObject json) {
    	try {
    		if (json.has(TYPE))
    			mType = json.getString(TYPE);

    		if (json.has(KEY))
        		mKey = json.getString(KEY);
    		
    		if (json.has(VALUE))
        		mValue = json.getString(VALUE);
		} catch (JSONException e) {
			Logger.d("Param", "init failed", e);
		}
    }

    public String getKey() {
    	return mKey;
    }
    
    /**
     * For type int, the value "42" gives Integer 42. For boolean, only "true" in any case gives
     * true, so "yes" gives false. Type names are compared case-sensitively, and any other type
     * returns the raw string.
     */
    public Object getValue() {
    	if (isInt()) {
    		return Integer.parseInt(mValue);
    	} else if (isBoolean()) {
    		return Boolean.parseBoolean(mValue);
    	}
    	return mValue;
    }
    
    public boolean isBoolean() {
    	return TextUtils.equals("boolean", mType);
    }
    
    public boolean isInt() {
    	return TextUtils.equals("int", mType);
    }
    
    public boolean isString() {
    	return TextUtils.equals("String", mType);
    }
}
