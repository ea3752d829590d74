/*
 * Holds a contact list parsed from a JSON map and writes it back to JSON. The map constructor
 * reads lastest_version and wraps each entry of the simpleContacts list in a SimpleContact, and
 * createFromJson parses a string into that map first. createJsonObject converts each contact back
 * with toJsonObject under the key simpleContacts, and toString prints that object.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;
import cn.sybedor.android.utils.JsonParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleContacts extends AbsKscData {
	private static final String LOG_TAG = "SimpleContacts";
	
	public static final KscDataParser PARSER = new SimpleContactsParser();

	public String lastest_version;
	public ArrayList simpleContacts;

	public SimpleContacts(ArrayList simpleContacts) {
		this.simpleContacts = simpleContacts;
	}

	SimpleContacts(Map map) {
		lastest_version = asString(map, "lastest_version");
		simpleContacts = new ArrayList();
		// The map must hold a list under simpleContacts, and each element becomes one
		// SimpleContact, kept in the same order.
		List<Map> sampleContactsMap = (List<Map>) map.get("simpleContacts");
		for (Map m : sampleContactsMap) {
			SimpleContact contact = new SimpleContact(m);
			simpleContacts.add(contact);
		}

	}
	
	public static SimpleContacts createFromJson(String json) {
		Map map = (Map) JsonParser.parse(new StringReader(json));
		return new SimpleContacts(map);
	}
	
	public JSONObject createJsonObject() throws JSONException {
		JSONObject map = new JSONObject();
		JSONArray listmap = new JSONArray();
		for (SimpleContact contact : (ArrayList<SimpleContact>) simpleContacts) {
			JSONObject simplemap = contact.toJsonObject();
			listmap.put(simplemap);
		}
		map.put("simpleContacts", listmap);
		return map;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
	    try {
	        // If serialization fails, the error is logged and the empty object made above is
	        // printed, so the result is "{}".
	        json = createJsonObject();
	    } catch (JSONException e) {
	    	Logger.error(LOG_TAG, "Unknow exception on SimpleContacts::toString()", e);
	    }
	    return json.toString();
	}
}
