/*
 * Holds one contact data row of a single mime type as string key/value pairs and turns it into
 * JSON. putValue is the only path that writes the pairs: it moves "primary" into an int field,
 * stores keys that MIME_TYPE_KEY_SET_MAP lists for the mime type in the sorted values map, and
 * sends every other key to unsupportValues, creating each map on first use. getValue, keySet and
 * createJsonObject read both maps, while equals and hashCode look only at values. isValid applies
 * per-mime-type rules for required fields. The static block builds the per-mime-type key sets from
 * column-to-name maps and fills the public mime type groupings.
 */
package cn.sybedor.android.sdk.model.kcloud;

import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.AbsKscData;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.util.LangUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a Serializable object it carries both maps and the primary and data_id fields; the static
 * tables are class state and are not serialized with it.
 */
public class ContactData extends AbsKscData implements Serializable {
    private static final long serialVersionUID = 7665310319512656834L;

    private static final String LOG_TAG = "ContactData";
    /**
     * The column maps and key sets below are filled once in the static block and are only read
     * after it within this class.
     */
    private static final HashMap EMAIL_KEY_MAP;
    private static final HashMap EVENT_KEY_MAP;
    private static final HashMap GROUPMEMBERSIP_KEY_MAP;
    private static final HashMap IDENTITY_KEY_MAP;
    private static final HashMap IM_KEY_MAP;
    private static final HashMap NICKNAME_KEY_MAP;
    private static final HashMap NOTE_KEY_MAP;
    private static final HashMap ORGANIZATION_KEY_MAP;
    private static final HashMap PHONE_KEY_MAP;
    private static final HashMap RELATION_KEY_MAP;
    private static final HashMap SIPADDRESS_KEY_MAP;
    private static final HashMap STRUCTUREDNAME_KEY_MAP;
    private static final HashMap STRUCTUREDPOSTAL_KEY_MAP;
    private static final HashMap WEBSITE_KEY_MAP;
    private static final HashSet PHOTO_KEY_SET;
    private static final HashSet JOIN_KEY_SET;
    private static final HashSet ACCOUNT_KEY_SET;
    private static final HashSet SYNC_KEY_SET;
    private static final HashSet EXTRA_KEY_SET;
    /**
     * Maps a mime type to the field names that putValue stores in values rather than in
     * unsupportValues.
     */
    private static final HashMap MIME_TYPE_KEY_SET_MAP;
    public static final HashSet SINGLE_MIME_TYPE_SET;
    public static final HashSet PHONE_DATA_MIME_TYPE_SET;
    public static final HashSet ANDROID_DATA_MIME_TYPE_SET;
    public static final HashSet COMMON_DATA_MIME_TYPE_SET;
    public static final HashSet TAG_SET;
    public static final Comparator TYPE_COMPARATOR;
    /**
     * Set only from a "primary" key in putValue and never stored in either map; it is written into
     * JSON and compared in equals, but hashCode leaves it out.
     */
    public int primary;
    public long data_id;
    public final String mimeType;
    /**
     * Holds the fields the mime type supports, kept in key order because it is a TreeMap. It stays
     * null until the first supported pair arrives, and isEmpty and hashCode depend on that.
     */
    private TreeMap values;
    /**
     * Holds pairs whose key is not in the mime type's key set. If the mime type has no entry in
     * MIME_TYPE_KEY_SET_MAP, every pair lands here. These pairs are used for JSON output and
     * getValue, but equals and hashCode ignore them.
     */
    private TreeMap unsupportValues;

    /**
     * Starts empty: both maps stay null until putValue accepts a pair.
     */
    public ContactData(String mimeType) {
        this.primary = 0;
        this.data_id = 0L;
        this.mimeType = mimeType;
    }

    /**
     * Each entry is read with asString and routed through putValue, so the same rules apply as for
     * later calls; keys must be Strings or the cast fails. The map's iteration order matters for
     * type and label, because whichever arrives second decides whether the label survives.
     */
    public ContactData(String mimeType, Map raw) {
        this.primary = 0;
        this.data_id = 0L;
        this.mimeType = mimeType;
        Iterator itr = raw.keySet().iterator();

        while (itr.hasNext()) {
            String key = (String) itr.next();
            String value = asString(raw, key);
            this.putValue(key, value);
        }

    }

    public JSONObject createJsonObject() {
        JSONObject json = new JSONObject();

        try {
            if (this.values != null) {
                Iterator itr = this.values.keySet().iterator();

                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    json.put(key, this.values.get(key));
                }
            }

            // No key can be in both maps, because putValue routes each key by a fixed
            // per-mime-type set, so this loop never overwrites an entry from the first one.
            if (this.unsupportValues != null) {
                Iterator itr = this.unsupportValues.keySet().iterator();

                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    json.put(key, this.unsupportValues.get(key));
                }
            }

            // "primary" is added only when at least one map exists. A row with no accepted pairs
            // therefore yields an empty object even if primary was set. On a JSONException the
            // error is logged and the partly filled object is returned.
            if (this.values != null || this.unsupportValues != null) {
                json.put("primary", this.primary);
            }
        } catch (JSONException e) {
            Logger.e("ContactData",
                    "Unknow exception on ContactData::createJsonObject()", e);
        }

        return json;
    }

    /**
     * Compares mime type, primary and the values map; unsupportValues and data_id are not
     * considered, so rows differing only in unsupported keys are equal. TextUtils.equals and
     * LangUtils.equals both accept nulls, so two rows with no values map match on that part.
     */
    public boolean equals(Object o) {
        if (o instanceof ContactData) {
            ContactData cd = (ContactData) o;
            return TextUtils.equals(this.mimeType, cd.mimeType)
                    && this.primary == cd.primary
                    && LangUtils.equals(this.values, cd.values);
        } else {
            return false;
        }
    }

    /**
     * Looks this mime type up in MimeTypeNames.LOCAL_MIME_TYPE_MAP; the result is null when that
     * map has no entry for it.
     */
    public String getLocalMimeType() {
        return (String) MimeTypeNames.LOCAL_MIME_TYPE_MAP.get(this.mimeType);
    }

    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * Checks values first and then unsupportValues, though putValue never puts one key in both. It
     * returns null for an absent key and for "primary", which lives only in the int field.
     */
    public String getValue(String key) {
        if (this.values != null && this.values.containsKey(key)) {
            return (String) this.values.get(key);
        } else if (this.unsupportValues != null
                && this.unsupportValues.containsKey(key)) {
            return (String) this.unsupportValues.get(key);
        } else {
            return null;
        }
    }

    /**
     * Hashes the string form of the sorted values map, so the result does not depend on the order
     * in which pairs were put.
     */
    public int hashCode() {
        // A row holding only unsupported pairs hashes to 0.
        if (this.values == null) {
            return 0;
        }
        // Values not known for the mime type are left out of the hash
        SortedMap tmp = this.values;
        // A type value that is missing from ContactValueRules' type map for this mime type is
        // removed from a copy, so the stored map is not changed. Example: phone values
        // {number=123, type=X}, with X not in the rules map, hash as the string "{number=123}".
        if (this.values.containsKey("type")
                && ContactValueRules.INSTANCE.hasValueMap(this.mimeType, "type")) {
            String type = (String) this.values.get("type");
            if (!((Map) ContactValueRules.INSTANCE.getValueMap(this.mimeType, "type"))
                    .containsKey(type)) {
                tmp = new TreeMap(this.values);
                ((TreeMap) tmp).remove("type");
            }
        }

        if (this.values.containsKey("protocol")
                && ContactValueRules.INSTANCE.hasValueMap(this.mimeType, "protocol")) {
            String protocol = (String) this.values.get("protocol");
            if (!((Map) ContactValueRules.INSTANCE.getValueMap(this.mimeType, "protocol"))
                    .containsKey(protocol)) {
                // Copies tmp rather than values, so a type removed above stays removed.
                tmp = new TreeMap(tmp);
                ((TreeMap) tmp).remove("protocol");
            }
        }
        // When nothing was dropped, tmp is the stored map itself, but only toString is called on
        // it.
        return tmp.toString().hashCode();
    }

    /**
     * The maps are created lazily and never reset to null in this class. This is therefore true
     * only while no pair other than primary has been accepted, so a row with just primary set
     * counts as empty.
     */
    public boolean isEmpty() {
        return (this.values == null) && (this.unsupportValues == null);
    }

    /**
     * Checks the required fields for each listed mime type; any other mime type, such as join,
     * account or sync, passes. Checks that use isEmpty reject both null and empty strings, while
     * those that test for null accept an empty string.
     */
    public boolean isValid() {
        boolean ret = true;
        if (TextUtils.equals(this.getMimeType(), "email")) {
            if (TextUtils.isEmpty(this.getValue("address"))) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "im")) {
            if (TextUtils.isEmpty(this.getValue("protocol"))
                    || TextUtils.isEmpty(this.getValue("data"))) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "event")) {
            if (this.getValue("start_date") == null) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "nickname")) {
            if (TextUtils.isEmpty(this.getValue("name"))) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "note")) {
            if (TextUtils.isEmpty(this.getValue("note"))) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "phone")) {
            if (TextUtils.isEmpty(this.getValue("number"))) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "relation")) {
            if (this.getValue("name") == null) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "sip_address")) {
            if (this.getValue("sip_address") == null) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "website")) {
            if (this.getValue("url") == null) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "structured_name")) {
            // The non-short-circuit | makes every getValue call run; temp is true when any of
            // these name parts is non-empty.
            boolean temp = !TextUtils.isEmpty(this.getValue("display_name"))
                    | !TextUtils.isEmpty(this.getValue("given_name"))
                    | !TextUtils.isEmpty(this.getValue("family_name"))
                    | !TextUtils.isEmpty(this.getValue("prefix"))
                    | !TextUtils.isEmpty(this.getValue("middle_name"))
                    | !TextUtils.isEmpty(this.getValue("suffix"))
                    | !TextUtils.isEmpty(this.getValue("phonetic_given_name"))
                    | !TextUtils.isEmpty(this.getValue("phonetic_middle_name"));
            if (TextUtils.isEmpty(this.getValue("phonetic_family_name"))) {
                ret = false;
            }

            // ret starts true and is cleared only when the phonetic family name is empty. OR-ing
            // in temp then restores it, so the row is valid when the phonetic family name or any
            // other name part is non-empty.
            ret |= temp;
        } else if (TextUtils.equals(this.getMimeType(), "group_membership")) {
            if (TextUtils.isEmpty(this.getValue("group_name"))) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "identity")) {
            if (this.getValue("identity") == null) {
                ret = false;
            }
        } else if (TextUtils.equals(this.getMimeType(), "organization")) {
            boolean temp = !TextUtils.isEmpty(this.getValue("company"))
                    | !TextUtils.isEmpty(this.getValue("title"))
                    | !TextUtils.isEmpty(this.getValue("department"))
                    | !TextUtils.isEmpty(this.getValue("job_description"))
                    | !TextUtils.isEmpty(this.getValue("symbol"))
                    | !TextUtils.isEmpty(this.getValue("phonetic_name"));
            if (TextUtils.isEmpty(this.getValue("office_location"))) {
                ret = false;
            }

            // As with names, the row is valid when office_location or any of the other
            // organization fields is non-empty.
            ret |= temp;
        } else if (TextUtils.equals(this.getMimeType(), "photo")) {
            // url and sha1 are not in the photo key set, so they sit in unsupportValues, where
            // getValue still finds them. The row is valid when either of them is non-null.
            boolean temp = this.getValue("sha1") != null;
            if (this.getValue("url") == null) {
                ret = false;
            }

            ret |= temp;
        } else if (TextUtils.equals(this.getMimeType(), "structured_postal")) {
            boolean temp = !TextUtils.isEmpty(this.getValue("formatted_address"))
                    | !TextUtils.isEmpty(this.getValue("street"))
                    | !TextUtils.isEmpty(this.getValue("pobox"))
                    | !TextUtils.isEmpty(this.getValue("neighborhood"))
                    | !TextUtils.isEmpty(this.getValue("city"))
                    | !TextUtils.isEmpty(this.getValue("region"))
                    | !TextUtils.isEmpty(this.getValue("postcode"));
            if (TextUtils.isEmpty(this.getValue("country"))) {
                ret = false;
            }

            // The row is valid when country or any of the address parts is non-empty.
            ret |= temp;
        }

        return ret;
    }

    /**
     * Builds a fresh HashSet on every call, so changing the result does not touch this row;
     * "primary" is never included because putValue keeps it out of both maps.
     */
    public Set keySet() {
        HashSet set = new HashSet();
        if (this.values != null) {
            Iterator itr = this.values.keySet().iterator();

            while (itr.hasNext()) {
                String key = (String) itr.next();
                set.add(key);
            }
        }

        if (this.unsupportValues != null) {
            Iterator itr = this.unsupportValues.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                set.add(key);
            }
        }

        return set;
    }

    public void putValue(String key, String value) {
        // Pairs with a null key or a null value are ignored without any effect.
        if (value != null && key != null) {
            if (key.equals("primary")) {
                // The value is converted with asNumber, with Integer 0 as the second argument, and
                // truncated by intValue; it never enters a map.
                this.primary = asNumber(value, Integer.valueOf(0)).intValue();
            } else {
                // An unknown mime type has no key set, so all of its pairs fall through to
                // unsupportValues.
                HashSet supportKeys = (HashSet) MIME_TYPE_KEY_SET_MAP
                        .get(this.mimeType);
                if (supportKeys != null && supportKeys.contains(key)) {
                    if (this.values == null) {
                        this.values = new TreeMap();
                    }

                    // Setting a type other than TYPE_CUSTOM removes any stored label. Example:
                    // label=Gym followed by type=TYPE_HOME leaves only the type, while
                    // type=TYPE_CUSTOM keeps the label.
                    if (TextUtils.equals(key, "type")
                            && this.values.get("label") != null
                            && !TextUtils.equals(value, "TYPE_CUSTOM")) {
                        this.values.remove("label");
                    }

                    // A label that arrives after a non-custom type is discarded by the early
                    // return; with TYPE_CUSTOM or no type yet, it is stored. Example:
                    // type=TYPE_HOME followed by label=Gym keeps only the type.
                    if (TextUtils.equals(key, "label")) {
                        String type = (String) this.values.get("type");
                        if (type != null
                                && !TextUtils.equals(type, "TYPE_CUSTOM")) {
                            return;
                        }
                    }

                    this.values.put(key, value);
                } else {
                    // Unsupported pairs get none of the type and label handling; each one replaces
                    // any earlier value for the same key.
                    if (this.unsupportValues == null) {
                        this.unsupportValues = new TreeMap();
                    }

                    this.unsupportValues.put(key, value);
                }

            }
        }
    }

    /**
     * Wraps the createJsonObject result under the mime type as its single key, giving the form
     * {"phone":{"number":"123","primary":0}}. On a JSONException the error is logged and whatever
     * was built is printed.
     */
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put(this.mimeType, this.createJsonObject());
        } catch (JSONException e) {
            Logger.e("ContactData",
                    "Unknow exception on ContactData::toString()", e);
        }

        return json.toString();
    }

    static {
        // Each key map links a raw column name to the field name used in values; only the field
        // names are used here, through values(), to build the per-mime-type key sets.
        EMAIL_KEY_MAP = new HashMap(4);
        EMAIL_KEY_MAP.put("data1", "address");
        EMAIL_KEY_MAP.put("data2", "type");
        EMAIL_KEY_MAP.put("data3", "label");
        EMAIL_KEY_MAP.put("data4", "display_name");
        EVENT_KEY_MAP = new HashMap(3);
        EVENT_KEY_MAP.put("data1", "start_date");
        EVENT_KEY_MAP.put("data2", "type");
        EVENT_KEY_MAP.put("data3", "label");
        GROUPMEMBERSIP_KEY_MAP = new HashMap(1);
        GROUPMEMBERSIP_KEY_MAP.put("data1", "group_name");
        IDENTITY_KEY_MAP = new HashMap(2);
        IDENTITY_KEY_MAP.put(IdentityColumns.IDENTITY, "identity");
        IDENTITY_KEY_MAP.put(IdentityColumns.NAMESPACE, "namespace");
        IM_KEY_MAP = new HashMap(5);
        IM_KEY_MAP.put("data1", "data");
        IM_KEY_MAP.put("data2", "type");
        IM_KEY_MAP.put("data3", "label");
        IM_KEY_MAP.put("data5", "protocol");
        IM_KEY_MAP.put("data6", "custom_protocol");
        NICKNAME_KEY_MAP = new HashMap(3);
        NICKNAME_KEY_MAP.put("data1", "name");
        NICKNAME_KEY_MAP.put("data2", "type");
        NICKNAME_KEY_MAP.put("data3", "label");
        NOTE_KEY_MAP = new HashMap(1);
        NOTE_KEY_MAP.put("data1", "note");
        ORGANIZATION_KEY_MAP = new HashMap(10);
        ORGANIZATION_KEY_MAP.put("data1", "company");
        ORGANIZATION_KEY_MAP.put("data2", "type");
        ORGANIZATION_KEY_MAP.put("data3", "label");
        ORGANIZATION_KEY_MAP.put("data4", "title");
        ORGANIZATION_KEY_MAP.put("data5", "department");
        ORGANIZATION_KEY_MAP.put("data6", "job_description");
        ORGANIZATION_KEY_MAP.put("data7", "symbol");
        ORGANIZATION_KEY_MAP.put("data8", "phonetic_name");
        ORGANIZATION_KEY_MAP.put("data9", "office_location");
        PHONE_KEY_MAP = new HashMap(3);
        PHONE_KEY_MAP.put("data1", "number");
        PHONE_KEY_MAP.put("data2", "type");
        PHONE_KEY_MAP.put("data3", "label");
        PHOTO_KEY_SET = new HashSet(1);
        PHOTO_KEY_SET.add("photo");
        RELATION_KEY_MAP = new HashMap(3);
        RELATION_KEY_MAP.put("data1", "name");
        RELATION_KEY_MAP.put("data2", "type");
        RELATION_KEY_MAP.put("data3", "label");
        SIPADDRESS_KEY_MAP = new HashMap(3);
        SIPADDRESS_KEY_MAP.put(SipAddressColumns.SIP_ADDRESS, "sip_address");
        SIPADDRESS_KEY_MAP.put(SipAddressColumns.TYPE, "type");
        SIPADDRESS_KEY_MAP.put(SipAddressColumns.LABEL, "label");
        STRUCTUREDNAME_KEY_MAP = new HashMap(9);
        STRUCTUREDNAME_KEY_MAP.put("data1", "display_name");
        STRUCTUREDNAME_KEY_MAP.put("data2", "given_name");
        STRUCTUREDNAME_KEY_MAP.put("data3", "family_name");
        STRUCTUREDNAME_KEY_MAP.put("data4", "prefix");
        STRUCTUREDNAME_KEY_MAP.put("data5", "middle_name");
        STRUCTUREDNAME_KEY_MAP.put("data6", "suffix");
        STRUCTUREDNAME_KEY_MAP.put("data7", "phonetic_given_name");
        STRUCTUREDNAME_KEY_MAP.put("data8", "phonetic_middle_name");
        STRUCTUREDNAME_KEY_MAP.put("data9", "phonetic_family_name");
        STRUCTUREDPOSTAL_KEY_MAP = new HashMap(10);
        STRUCTUREDPOSTAL_KEY_MAP.put("data1", "formatted_address");
        STRUCTUREDPOSTAL_KEY_MAP.put("data2", "type");
        STRUCTUREDPOSTAL_KEY_MAP.put("data3", "label");
        STRUCTUREDPOSTAL_KEY_MAP.put("data4", "street");
        STRUCTUREDPOSTAL_KEY_MAP.put("data5", "pobox");
        STRUCTUREDPOSTAL_KEY_MAP.put("data6", "neighborhood");
        STRUCTUREDPOSTAL_KEY_MAP.put("data7", "city");
        STRUCTUREDPOSTAL_KEY_MAP.put("data8", "region");
        STRUCTUREDPOSTAL_KEY_MAP.put("data9", "postcode");
        STRUCTUREDPOSTAL_KEY_MAP.put("data10", "country");
        WEBSITE_KEY_MAP = new HashMap(3);
        WEBSITE_KEY_MAP.put("data1", "url");
        WEBSITE_KEY_MAP.put("data2", "type");
        WEBSITE_KEY_MAP.put("data3", "label");
        JOIN_KEY_SET = new HashSet(1);
        JOIN_KEY_SET.add("joinId");
        ACCOUNT_KEY_SET = new HashSet(4);
        ACCOUNT_KEY_SET.add("account_name");
        ACCOUNT_KEY_SET.add("account_type");
        ACCOUNT_KEY_SET.add("data_set");
        ACCOUNT_KEY_SET.add("source_id");
        SYNC_KEY_SET = new HashSet(4);
        SYNC_KEY_SET.add("sync1");
        SYNC_KEY_SET.add("sync2");
        SYNC_KEY_SET.add("sync3");
        SYNC_KEY_SET.add("sync4");
        EXTRA_KEY_SET = new HashSet(15);
        EXTRA_KEY_SET.add("data1");
        EXTRA_KEY_SET.add("data2");
        EXTRA_KEY_SET.add("data3");
        EXTRA_KEY_SET.add("data4");
        EXTRA_KEY_SET.add("data5");
        EXTRA_KEY_SET.add("data6");
        EXTRA_KEY_SET.add("data7");
        EXTRA_KEY_SET.add("data8");
        EXTRA_KEY_SET.add("data9");
        EXTRA_KEY_SET.add("data10");
        EXTRA_KEY_SET.add("data11");
        EXTRA_KEY_SET.add("data12");
        EXTRA_KEY_SET.add("data13");
        EXTRA_KEY_SET.add("data14");
        EXTRA_KEY_SET.add("data15");
        // The map ends up with 18 mime types. photo, join, account and sync share their key-set
        // objects directly, while the others get a new HashSet of their map's field names.
        MIME_TYPE_KEY_SET_MAP = new HashMap(19);
        MIME_TYPE_KEY_SET_MAP.put("email",
                new HashSet(EMAIL_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("event",
                new HashSet(EVENT_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("group_membership", new HashSet(
                GROUPMEMBERSIP_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("identity", new HashSet(
                IDENTITY_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("im", new HashSet(IM_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("nickname", new HashSet(
                NICKNAME_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("note",
                new HashSet(NOTE_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("organization", new HashSet(
                ORGANIZATION_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("phone",
                new HashSet(PHONE_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("photo", PHOTO_KEY_SET);
        MIME_TYPE_KEY_SET_MAP.put("relation", new HashSet(
                RELATION_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("sip_address", new HashSet(
                SIPADDRESS_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("structured_name", new HashSet(
                STRUCTUREDNAME_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("structured_postal", new HashSet(
                STRUCTUREDPOSTAL_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("website",
                new HashSet(WEBSITE_KEY_MAP.values()));
        MIME_TYPE_KEY_SET_MAP.put("join", JOIN_KEY_SET);
        MIME_TYPE_KEY_SET_MAP.put("account", ACCOUNT_KEY_SET);
        MIME_TYPE_KEY_SET_MAP.put("sync", SYNC_KEY_SET);
        SINGLE_MIME_TYPE_SET = new HashSet(6);
        SINGLE_MIME_TYPE_SET.add("structured_name");
        SINGLE_MIME_TYPE_SET.add("photo");
        SINGLE_MIME_TYPE_SET.add("nickname");
        SINGLE_MIME_TYPE_SET.add("join");
        SINGLE_MIME_TYPE_SET.add("account");
        SINGLE_MIME_TYPE_SET.add("sync");
        // Lists the 15 mime types that have a column map, which is every key of
        // MIME_TYPE_KEY_SET_MAP except join, account and sync.
        PHONE_DATA_MIME_TYPE_SET = new HashSet(15);
        PHONE_DATA_MIME_TYPE_SET.add("email");
        PHONE_DATA_MIME_TYPE_SET.add("event");
        PHONE_DATA_MIME_TYPE_SET.add("group_membership");
        PHONE_DATA_MIME_TYPE_SET.add("identity");
        PHONE_DATA_MIME_TYPE_SET.add("im");
        PHONE_DATA_MIME_TYPE_SET.add("nickname");
        PHONE_DATA_MIME_TYPE_SET.add("note");
        PHONE_DATA_MIME_TYPE_SET.add("organization");
        PHONE_DATA_MIME_TYPE_SET.add("phone");
        PHONE_DATA_MIME_TYPE_SET.add("photo");
        PHONE_DATA_MIME_TYPE_SET.add("relation");
        PHONE_DATA_MIME_TYPE_SET.add("sip_address");
        PHONE_DATA_MIME_TYPE_SET.add("structured_name");
        PHONE_DATA_MIME_TYPE_SET.add("structured_postal");
        PHONE_DATA_MIME_TYPE_SET.add("website");
        ANDROID_DATA_MIME_TYPE_SET = new HashSet(1);
        ANDROID_DATA_MIME_TYPE_SET.add("sync");
        COMMON_DATA_MIME_TYPE_SET = new HashSet(1);
        COMMON_DATA_MIME_TYPE_SET.add("account");
        // Holds 13 mime types; of the keys in MIME_TYPE_KEY_SET_MAP, it leaves out email,
        // nickname, phone, structured_name and account.
        TAG_SET = new HashSet();
        TAG_SET.add("event");
        TAG_SET.add("group_membership");
        TAG_SET.add("identity");
        TAG_SET.add("im");
        TAG_SET.add("note");
        TAG_SET.add("organization");
        TAG_SET.add("photo");
        TAG_SET.add("relation");
        TAG_SET.add("sip_address");
        TAG_SET.add("structured_postal");
        TAG_SET.add("website");
        TAG_SET.add("join");
        TAG_SET.add("sync");
        // One shared comparator instance; its ordering is defined in ContactDataComparator.
        TYPE_COMPARATOR = new ContactDataComparator();
    }

}
