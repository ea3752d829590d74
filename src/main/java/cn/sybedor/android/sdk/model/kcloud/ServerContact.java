/*
 * Models one contact exchanged with the server: scalar sync fields plus ContactData rows grouped
 * by mime type. Server rows come in through the map constructor, from the "detail", "androidData"
 * and "commonData" sections, or through appendContactData. Local rows go into a separate map
 * through appendLocalContactData, and mergeContact folds them into the server map and reports
 * whether anything changed. createJsonObject writes the server map back out, sorting each mime
 * type into the three sections by ContactData's mime-type sets. Most getters read the first row,
 * or the primary row, of one mime type.
 */
package cn.sybedor.android.sdk.model.kcloud;

import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.utils.JsonParser;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerContact extends AbsKscData implements Serializable {

	/**
	 * Shared by every instance. Each constructor adds the same two names again, and the set
	 * ignores the duplicates. When checkSingle is true, appendContactData rejects a second row for
	 * a mime type in this set.
	 */
	static final HashSet singleMimeTypes = new HashSet();

	private static final String LOG_TAG = "ServerContact";

	private static final long serialVersionUID = -7457557559608374417L;

	public String sourceId;// 源id

	public String serverId;// 服务器返回的id

	public int version;// 联系人源的版本号

	public String opVersion;// 操作的版本号

	/**
	 * Falls back to sourceId when the parsed map has no "joinId". setJoinId replaces it and sets
	 * joinChanged.
	 */
	private String joinId;

	public boolean deleted;// 是否为删除的联系人

	public String recordId;// 记录id

	public long createTime;// 联系人的创建时间

	/**
	 * Set only by setJoinId, and only when the id really differs; mergeContact ORs it into its
	 * result.
	 */
	private boolean joinChanged = false;

	/**
	 * Null until the first server row is added. While it is null, createJsonObject writes empty
	 * sections.
	 */
	private HashMap mDatas = null;// <mime_type ArrayList<ContactData>>

	/**
	 * Holds the rows appended through appendLocalContactData and is null until the first one.
	 * mergeContact reads it and may move its lists into mDatas.
	 */
	private HashMap mLocalDatas = null;// <mime_type ArrayList<ContactData>>

	public ServerContact() {
		singleMimeTypes.add("structured_name");
		singleMimeTypes.add("photo");
	}

	public ServerContact(Map contact) {
		singleMimeTypes.add("structured_name");
		singleMimeTypes.add("photo");
		this.sourceId = asString(contact, "sourceId");
		this.serverId = asString(contact, "serverId");
		// asNumber gets -1 as its fallback, so a missing "version" gives -1. Below, createTime
		// falls back to 0 and deleted to false.
		this.version = asNumber(contact.get("version"), -1).intValue();
		this.opVersion = asString(contact, "opVersion");

		this.joinId = asString(contact, "joinId");
		if(this.joinId == null)
			this.joinId = this.sourceId;
		
		this.deleted = asBoolean(contact.get("deleted"), false);
		this.recordId = asString(contact, "recordId");
		this.createTime = asNumber(contact.get("createTime"), 0).longValue();

		// Each section maps a mime type to an object whose "data" is either a list of row maps or
		// a single row map, which is wrapped in a one-element list. Any other value skips that
		// mime type. Rows are appended with checkSingle off, so a second row of a single mime type
		// is accepted here.
		Object detail = contact.get("detail");
		if (detail != null && detail instanceof Map) {
			Map details = (Map) detail;
			Set set = details.keySet();
			if (set != null && !set.isEmpty())
				for (Iterator it = set.iterator(); it.hasNext();) {
					String key = (String) it.next();
					Map data = (Map) details.get(key);
					Object obj = data.get("data");
					List list = new ArrayList();
					if (obj instanceof List)
						list = (List) obj;
					else if (obj instanceof Map)
						list.add(obj);
					else
						list = null;
					if (list != null && !list.isEmpty())
						for (Iterator rowIt = list.iterator(); rowIt.hasNext();) {
							ContactData contactData = new ContactData(key,
									(Map) rowIt.next());
							appendContactData(contactData, false);
						}

				}

		}
		// Parsed the same way as "detail". The rows join lists that already exist in mDatas, so a
		// mime type that appears in several sections collects all its rows in one list: detail
		// rows first, then these.
		Object androidData = contact.get("androidData");
		if (androidData != null && androidData instanceof Map) {
			Map details = (Map) androidData;
			Set set = details.keySet();
			if (set != null && !set.isEmpty())
				for (Iterator it = set.iterator(); it.hasNext();) {
					String key = (String) it.next();
					Map data = (Map) details.get(key);
					Object obj = data.get("data");
					List list = new ArrayList();
					if (obj instanceof List)
						list = (List) obj;
					else if (obj instanceof Map)
						list.add(obj);
					else
						list = null;
					if (list != null && !list.isEmpty()) {
						for (Iterator rowIt = list.iterator(); rowIt.hasNext();) {
							ContactData contactData = new ContactData(key,
									(Map) rowIt.next());
							appendContactData(contactData, false);
						}
					}
				}
		}

		// Parsed the same way again; its rows follow any already collected for the same mime type.
		Object commonData = contact.get("commonData");
		if (commonData != null && commonData instanceof Map) {
			Map details = (Map) commonData;
			Set set = details.keySet();
			if (set != null && !set.isEmpty())
				for (Iterator it = set.iterator(); it.hasNext();) {
					String key = (String) it.next();
					Map data = (Map) details.get(key);
					Object obj = data.get("data");
					List list = new ArrayList();
					if (obj instanceof List)
						list = (List) obj;
					else if (obj instanceof Map)
						list.add(obj);
					else
						list = null;
					if (list != null && !list.isEmpty()) {
						for (Iterator rowIt = list.iterator(); rowIt.hasNext();) {
							ContactData contactData = new ContactData(key,
									(Map) rowIt.next());
							appendContactData(contactData, false);
						}
					}
				}
		}

	}
	
	private void appendContactData(ContactData data, boolean checkSingle) {
		appendContactData(data, false, checkSingle);
	}

	/**
	 * local chooses mLocalDatas or mDatas, creating that map on first use, and then the list for
	 * the row's mime type. With checkSingle set, a row whose mime type is in singleMimeTypes and
	 * already has a row throws IllegalArgumentException and is not added; a second "photo" row is
	 * one example.
	 */
	private void appendContactData(ContactData data, boolean local, boolean checkSingle) {
		HashMap toHasMap = local ? mLocalDatas : mDatas;
		if (local) {
			if (mLocalDatas == null)
				toHasMap = mLocalDatas = new HashMap();
		} else if (mDatas == null) {
			toHasMap = mDatas = new HashMap();
		}

		ArrayList arrayList = (ArrayList) toHasMap.get(data.getMimeType());

		if (arrayList == null) {
			arrayList = new ArrayList();
			toHasMap.put(data.getMimeType(), arrayList);
		}

		if (checkSingle
				&& singleMimeTypes.contains(data.getMimeType())
				&& (arrayList != null && arrayList.size() >= 1))
			throw new IllegalArgumentException(String.format("\"%s\" is a single mimetype",
					data.getMimeType()));

		arrayList.add(data);
	}

	/**
	 * Any exception, such as a parse error or a top level that is not an object and so fails the
	 * Map cast, is logged and turned into a null result.
	 */
	public static ServerContact createFromJson(String json) {
		try {
			Object map = JsonParser.parse(new StringReader(json));
			return new ServerContact((Map) map);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Unknow exception on ServerContact::createFromJson(String jsonStr)", e);
			return null;
		}
	}

	/**
	 * Returns the key's value from the first row of the mime type, or null when there is no row.
	 * It reads mDatas without a null check, so callers check it first, as getDisplayName does.
	 */
	private String getDataValue(String mimeType, String key) {
		ArrayList list = (ArrayList) mDatas.get(mimeType);
		ContactData data = (list != null && list.size() > 0) ? (ContactData) list
				.get(0) : null;
		return data == null ? null : data.getValue(key);
	}

	/**
	 * Public entry for server rows. It always applies the single-mime-type check, which the
	 * parsing constructor skips.
	 */
	public void appendContactData(ContactData data) {
		appendContactData(data, true);
	}

	public void appendLocalContactData(ContactData data) {
		appendLocalContactData(data, true);
	}

	/**
	 * With checkIsValid, a row that fails isValid is dropped without notice. Local rows never get
	 * the single-mime-type check.
	 */
	public void appendLocalContactData(ContactData data, boolean checkIsValid) {
		if (checkIsValid && !data.isValid())
			return;
		appendContactData(data, true, false);
	}

	public JSONObject createJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		// "deleted" is written only when true and "serverId" only when non-empty; createTime is
		// not written.
		if(deleted)
			json.put("deleted", true);
		json.put("sourceId", sourceId);
		if (!TextUtils.isEmpty(serverId))
			json.put("serverId", serverId);
		json.put("version", version);
		json.put("opVersion", opVersion);
		json.put("joinId", joinId);
		json.put("recordId", recordId);
		JSONObject detailJson = new JSONObject();
		JSONObject androidJson = new JSONObject();
		JSONObject commonJson = new JSONObject();
		if (mDatas != null)
		for (Iterator it = mDatas.keySet().iterator(); it.hasNext();) {
			String mimeType = (String) it.next();
			ArrayList list = (ArrayList) mDatas.get(mimeType);
			if (list == null || list.size() == 0)
				continue;
			JSONObject mimeTypeJson = null;
			// A mime type in SINGLE_MIME_TYPE_SET writes only its first row, as an object, and is
			// skipped when that row is not valid. Any other mime type writes an array of its
			// non-empty, valid rows, and is left out when none of its rows qualify.
			if (ContactData.SINGLE_MIME_TYPE_SET.contains(mimeType)) {
				if (!((ContactData) list.get(0)).isValid())
					continue;
				mimeTypeJson = new JSONObject();
				ContactData contactData = (ContactData) list.get(0);
				mimeTypeJson.put("data", contactData.createJsonObject());
			} else {
				JSONArray dataJson = new JSONArray();
				for (Iterator s = list.iterator(); s.hasNext(); ) {
					ContactData contactData = (ContactData) s.next();
					if (contactData.isEmpty())
						continue;
					if (!contactData.isValid())
						continue;
					dataJson.put(contactData.createJsonObject());
				}
				if (dataJson.length() > 0) {
					mimeTypeJson = new JSONObject();
					mimeTypeJson.put("data", dataJson);
				}
			}
			// A mime type goes into every section whose set contains it, so it can appear in
			// several sections or in none.
			if (mimeTypeJson != null) {
				if (ContactData.ANDROID_DATA_MIME_TYPE_SET.contains(mimeType))
					androidJson.put(mimeType, mimeTypeJson);
				if (ContactData.COMMON_DATA_MIME_TYPE_SET.contains(mimeType))
					commonJson.put(mimeType, mimeTypeJson);
				if (ContactData.PHONE_DATA_MIME_TYPE_SET.contains(mimeType))
					detailJson.put(mimeType, mimeTypeJson);
			}
		}

		// All three sections are always present; they are empty objects when mDatas is null.
		json.put("detail", detailJson);
		json.put("androidData", androidJson);
		json.put("commonData", commonJson);
		return json;
	}

	/**
	 * Reads the first "account" row; getAccountType and getDataSet read other fields of the same
	 * row.
	 */
	public String getAccountName() {
		if (mDatas == null)
			return null;
		ArrayList list = (ArrayList) mDatas.get("account");
		ContactData data = (list != null && list.size() > 0) ? (ContactData) list.get(0) : null;
		return data != null ? data.getValue("account_name") : null;
	}

	public String getAccountSourceId() {
		if (mDatas == null)
			return null;
		ArrayList list = (ArrayList) mDatas.get("sync");
		ContactData data = (list != null && list.size() > 0) ? (ContactData) list.get(0) : null;
		return data != null ? data.getValue("source_id") : null;
	}

	public String getAccountType() {
		if (mDatas == null)
			return null;
		ArrayList list = (ArrayList) mDatas.get("account");
		ContactData data = (list != null && list.size() > 0) ? (ContactData) list.get(0) : null;
		return data != null ? data.getValue("account_type") : null;
	}

	public ArrayList getContactData(String mimeType) {
		return mDatas != null ? (ArrayList) mDatas.get(mimeType) : null;

	}

	public String getDataSet() {
		if (mDatas == null)
			return null;
		ArrayList list = (ArrayList) mDatas.get("account");
		ContactData data = (list != null && list.size() > 0) ? (ContactData) list.get(0) : null;
		return data != null ? data.getValue("data_set") : null;
	}

	/**
	 * Returns the live map, so a caller's changes alter this contact.
	 */
	public HashMap getDatas() {
		return mDatas;
	}

	/**
	 * Tries each source in turn and keeps the first non-empty one: structured name, nickname,
	 * organization, email address, then phone number. The organization step joins company and
	 * title with " - ", so company X and title Y give "X - Y", and uses either one alone when only
	 * one exists.
	 */
	public String getDisplayName() {
		if (mDatas == null)
			return null;
		String displayName = getDataValue("structured_name", "display_name");

		if (TextUtils.isEmpty(displayName))
			displayName = getDataValue("nickname", "name");

		if (TextUtils.isEmpty(displayName)) {
			String jobTitle = getDataValue("organization", "title");
			String company = getDataValue("organization", "company");
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(company))
				sb.append(company);
			if (!TextUtils.isEmpty(jobTitle)) {
				if (sb.length() > 0)
					sb.append(" - ");
				sb.append(jobTitle);
			}
			if (sb.length() > 0)
				displayName = sb.toString();
			else
				displayName = null;
		}

		if (TextUtils.isEmpty(displayName))
			displayName = getDataValue("email", "address");

		if (TextUtils.isEmpty(displayName))
			displayName = getDataValue("phone", "number");

		return displayName;
	}

	public String getJoinId() {
		return joinId;
	}

	public HashMap getLocalDatas() {
		return mLocalDatas;
	}

	/**
	 * Returns the keys of mDatas in HashMap order, or null when there are no server rows.
	 */
	public String[] getMimeTypeArray() {
		if (mDatas == null)
			return null;
		Set keys = mDatas.keySet();
		return (String[]) keys.toArray(new String[keys.size()]);
	}

	public String getPhotoSha1() {
		if (mDatas == null)
			return null;
		ArrayList list = (ArrayList) mDatas.get("photo");
		ContactData data = (list != null && list.size() > 0) ? (ContactData) list.get(0) : null;
		return data != null ? data
				.getValue("sha1") : null;
	}

	public String getPhotoUrl() {
		if (mDatas == null)
			return null;
		ArrayList list = (ArrayList) mDatas.get("photo");
		ContactData data = (list != null && list.size() > 0) ? (ContactData) list.get(0) : null;
		return data != null ? data.getValue("url") : null;
	}

	/**
	 * Uses the first row whose primary equals 1, otherwise the first row; rows [A, B with primary
	 * 1] give B's value. Returns null when mDatas or the list is missing or empty.
	 */
	public String getPrimaryValue(String mimeType, String field) {
		if (mDatas == null)
			return null;
		ArrayList list = (ArrayList) mDatas.get(mimeType);
		if (list != null && list.size() > 0) {
			String value = ((ContactData) list.get(0)).getValue(field);
			for (int i = 0; i < list.size(); i++)
				if (((ContactData) list.get(i)).primary == 1) {
					value = ((ContactData) list.get(i)).getValue(field);
					break;
				}

			return value;
		} else {
			return null;
		}
	}

	/**
	 * Joins the primary phone number, email address and organization title with "|", turning null
	 * into "". Phone "123" and title "Lead" with no email give "123||Lead".
	 */
	public String getSummaryInfo() {
		String phone = getPrimaryValue("phone", "number");
		String email = getPrimaryValue("email", "address");
		String company = getPrimaryValue("organization", "title");
		return String.format("%s|%s|%s", new Object[] {
				phone == null ? "" : phone, email == null ? "" : email,
				company == null ? "" : company
			});
	}

	/**
	 * Makes mDatas follow mLocalDatas and reports whether anything changed. With no local rows it
	 * returns false. With no server rows, mDatas takes the local map itself and the result is
	 * true. updateGroup keeps the server's "group_membership" rows as they are.
	 */
	public boolean mergeContact(boolean updateGroup) {
		boolean changed = false;

		if (mLocalDatas == null)
			return changed;

		if (mDatas == null) {
			mDatas = mLocalDatas;
			changed = mLocalDatas != null;
			return changed;
		}

		// Both key sets are copied into arrays first, so keys can be removed from mDatas while the
		// loops run.
		String[] localKeys = (String[]) mLocalDatas.keySet().toArray(
				new String[0]);
		String[] dataKeys = (String[]) mDatas.keySet().toArray(
				new String[0]);

		// Removes server mime types that have no local rows, except "photo". "sip_address" is kept
		// when SipAddressColumns.isSupported() is false, and "identity" is kept when
		// IdentityColumns.isSupported() is false.
		for (int index = 0; index < dataKeys.length; index++) {
			String key = dataKeys[index];

			if (!mLocalDatas.containsKey(key)) {
				if (SipAddressColumns.isSupported() || !TextUtils.equals(key, "sip_address")) {
					if(IdentityColumns.isSupported() || !TextUtils.equals(key, "identity")) {
						if(!TextUtils.equals(key, "photo")){
							mDatas.remove(key);
							changed = true | changed;
						}
					}
				}
			}
		}

		for (int index = 0; index < localKeys.length; index++) {
			String localKey = localKeys[index];
			ArrayList localList = (ArrayList) mLocalDatas.get(localKey);
			ArrayList dataList = (ArrayList) mDatas.get(localKey);

			// A mime type with no server rows takes the local list as it is; this counts as a
			// change only if that list has rows.
			if (dataList == null || dataList.isEmpty()) {
				mDatas.put(localKey, localList);
				changed = changed | (localList != null && !localList.isEmpty());
			} else if (TextUtils.equals(localKey, "sync") && localList.size() == 1
					&& !((ContactData) localList.get(0)).isEmpty()) {

				// A single non-empty local "sync" row is merged field by field into the first
				// server row. Each non-null local value that differs overwrites the server value,
				// and server fields that the local row lacks are kept.
				ContactData localData = (ContactData) localList.get(0);
				ContactData dataData = (ContactData) dataList.get(0);

				if (dataData != null) {
					Set keys = localData.keySet();
					for (Iterator keysIt = keys.iterator(); keysIt.hasNext();) {
						String key = (String) keysIt.next();
						if (localData.getValue(key) == null)
							continue; // 本地的值
						if (!TextUtils.equals(dataData.getValue(key), localData.getValue(key))) {
							dataData.putValue(key, localData.getValue(key));
							changed = true | changed;
						}
					}

				} else {
					mDatas.put(localKey, localList);
					changed = true | changed;
				}
			} else if (TextUtils.equals(localKey, "account")
					|| (updateGroup && TextUtils.equals(localKey, "group_membership"))) {
				// "account" rows, and "group_membership" rows when updateGroup is set, stay as the
				// server has them.
				continue;
			} else {

				// Positional merge. Rows at the same index are compared by hashCode, and the local
				// row replaces the server row when they differ. Extra local rows are appended, and
				// surplus server rows are removed from the end. With 3 server rows and 1 local
				// row, index 0 is compared, and then the last row is removed at index 1 and again
				// at index 2, which leaves one row.
				int localDataSize = localList.size();
				int dataSize = dataList.size();
				for (int i = 0; i < Math.max(localDataSize, dataSize); i++) {

					if (localDataSize <= i) {
						changed = true | changed;
						dataList.remove(dataList.size() - 1);
					} else if (dataSize <= i) {
						changed = true | changed;
						dataList.add(localList.get(i));
					} else if (((ContactData) dataList.get(i)).hashCode() != ((ContactData) localList
							.get(i)).hashCode()) {
						changed = true | changed;
						dataList.set(i, localList.get(i));
					}
				}
			}
		}

		// Adds in a join id change made through setJoinId.
		changed = changed | joinChanged;
		return changed;
	}

	/**
	 * Sets the field on the first "account" row, or creates that row through appendContactData
	 * when none exists. setAccountType and setDataSet work the same way for their own fields.
	 */
	public void setAccountName(String accountName) {
		if (mDatas == null)
			mDatas = new HashMap();
		ArrayList list = (ArrayList) mDatas.get("account");
		if (list != null && list.size() > 0) {
			ContactData data = (ContactData) list.get(0);
			data.putValue("account_name", accountName);
		} else {
			ContactData data = new ContactData("account");
			data.putValue("account_name", accountName);
			appendContactData(data);
		}
	}

	public void setAccountType(String accountType) {
		if (mDatas == null)
			mDatas = new HashMap();
		ArrayList list = (ArrayList) mDatas.get("account");
		if (list != null && list.size() > 0) {
			ContactData data = (ContactData) list.get(0);
			data.putValue("account_type", accountType);
		} else {
			ContactData data = new ContactData("account");
			data.putValue("account_type", accountType);
			appendContactData(data);
		}
	}

	public void setDataSet(String dataSet) {
		if (mDatas == null)
			mDatas = new HashMap();
		ArrayList list = (ArrayList) mDatas.get("account");
		if (list != null && list.size() > 0) {
			ContactData data = (ContactData) list.get(0);
			data.putValue("data_set", dataSet);
		} else {
			ContactData data = new ContactData("account");
			data.putValue("data_set", dataSet);
			appendContactData(data);
		}
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so setting the current id again, null included,
	 * leaves joinChanged untouched.
	 */
	public void setJoinId(String newJoinId) {
		if (!TextUtils.equals(newJoinId, joinId)) {
			joinChanged = true;
			joinId = newJoinId;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// On a JSONException the error is logged and "{}" is returned.
		JSONObject json = new JSONObject();
		try {
			json = createJsonObject();
		} catch (JSONException e) {
			Logger.e(LOG_TAG, "Unknow exception on ServerContact::toString()", e);
		}
		return json.toString();
	}

}
