/*
 * Response that parses its string body into a JSONObject at construction, while getResult still
 * returns the raw text.
 */
package com.common.network.jsonimpl;

import android.text.TextUtils;

import com.common.network.XunleiHttpResponseImp;

import org.json.JSONObject;

public class XunleiGetJsonResponse extends XunleiHttpResponseImp {

    /**
     * Stays null for an empty body or for text that is not a JSON object.
     */
    private JSONObject mJSONObject;

    public XunleiGetJsonResponse(String result) {
        super(result);
        parseResult(result);
    }

    /***
     * 解析ResponseBody
     *
     * @param mResult
     */
    private void parseResult(String mResult) {
        try{
            if (!TextUtils.isEmpty(mResult)) {
                mJSONObject = new JSONObject(mResult);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public JSONObject getJsonObject(){
        return mJSONObject;
    }
}
