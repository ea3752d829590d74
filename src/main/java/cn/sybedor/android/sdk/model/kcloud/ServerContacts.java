/*
 * Batches ServerContact objects for upload and splits them into "add", "update" and "delete"
 * arrays when serialized. Contacts come either from a list of maps through the package-private
 * constructor or one at a time through addContact, which also counts the deleted ones.
 */
package cn.sybedor.android.sdk.model.kcloud;

import android.text.TextUtils;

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

public class ServerContacts extends AbsKscData {
	private static final String LOG_TAG = "ServerContacts";

	private int deleteCount = 0;

	/**
	 * Never null; it starts empty.
	 */
	private ArrayList contacts = new ArrayList();

	public String currentVersion;

	public String latestVersion;

	public static final KscDataParser PARSER = new ServerContactsParser();

	public ServerContacts() {

	}

	/**
	 * Turns each map into a ServerContact: the body casts the next element and the loop's update
	 * clause adds the contact. Contacts added here are not counted in deleteCount.
	 */
	ServerContacts(List contactsData) {
		Map contactMap;
		for (Iterator it = contactsData.iterator(); it.hasNext(); contacts
				.add(new ServerContact(contactMap)))
			contactMap = (Map) it.next();

	}

	public void addContact(ServerContact contact) {
		contacts.add(contact);
		deleteCount += contact.deleted ? 1 : 0;
	}

	/**
	 * A deleted contact is sent as an object holding only its serverId. Otherwise an empty
	 * serverId means add and a non-empty one means update, and both carry the full contact JSON.
	 */
	public JSONObject createJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray addContacts = new JSONArray();
		JSONArray updateContacts = new JSONArray();
		JSONArray deleteContacts = new JSONArray();
		for (Iterator it = contacts.iterator(); it.hasNext();) {
			ServerContact contact = (ServerContact) it.next();
			if (contact.deleted) {
				JSONObject deleteContact = new JSONObject();
				deleteContact.put("serverId", contact.serverId);
				deleteContacts.put(deleteContact);
				continue;
			}
			if (TextUtils.isEmpty(contact.serverId))
				addContacts.put(contact.createJsonObject());
			else
				updateContacts.put(contact.createJsonObject());
		}
		json.put("update", updateContacts);
		json.put("add", addContacts);
		json.put("delete", deleteContacts);
		return json;
	}

	public int deleteCount() {
		return deleteCount;
	}

	public ArrayList getContacts() {
		return contacts;
	}

	public int size() {
		return contacts.size();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json = createJsonObject();
		} catch (JSONException e) {
			Logger.e(LOG_TAG,
					"Unknow exception on ServerContacts::toString()", e);
		}
		return json.toString();
	}
}
