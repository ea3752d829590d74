/*
 * Carries three strings, sign, callback and stub, read from a parsed JSON map and written back out
 * as a JSON object. createFromJson parses a JSON string into a map for the package-private
 * constructor, and toString serializes through createJsonObject.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;
import cn.sybedor.android.utils.JsonParser;

import java.io.StringReader;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactPortraitStub extends AbsKscData {
    private static final String LOG_TAG = "SimpleContacts";
    public static final KscDataParser PARSER = new ContactPortraitStubParser();

    public String sign;
    public String callback;
    public String stub;

    ContactPortraitStub(Map src) {
        this.sign = asString(src, "sign");
        this.callback = asString(src, "callback");
        this.stub = asString(src, "stub");
    }

    public static ContactPortraitStub createFromJson(String json) {
        // The parsed root must be a JSON object, because the result is cast to Map.
        Map src = (Map) JsonParser.parse(new StringReader(json));
        return new ContactPortraitStub(src);
    }

    /**
     * Null fields are left out, because JSONObject.put with a null value removes the key instead
     * of storing it.
     */
    public JSONObject createJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sign", this.sign);
        json.put("callback", this.callback);
        json.put("stub", this.stub);
        return json;
    }

    /**
     * If createJsonObject throws, the error is logged and the empty object made beforehand is
     * printed, so no JSONException escapes.
     */
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json = this.createJsonObject();
        } catch (JSONException e) {
            Logger.e("SimpleContacts", "Unknow exception on SimpleContacts::toString()", e);
        }

        return json.toString();
    }
}
