package cn.sybedor.android.sdk.model.kcloud;

import android.provider.ContactsContract.CommonDataKinds;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The values a contact data field may take, by kind of data: "type" values are the names of
 * the platform's TYPE_ constants of that kind ("TYPE_MOBILE" ...), "protocol" values those of the
 * PROTOCOL_ constants of instant messaging; each maps to the constant's number.
 */
final class ContactValueRules {

    static final ContactValueRules INSTANCE = new ContactValueRules();

    /** kind -> field -> (constant name -> value) */
    private final Map<String, Map<String, Map<String, Integer>>> mRules =
            new HashMap<String, Map<String, Map<String, Integer>>>();

    private ContactValueRules() {
        add("email", "type", CommonDataKinds.Email.class, "TYPE_");
        add("event", "type", CommonDataKinds.Event.class, "TYPE_");
        add("im", "type", CommonDataKinds.Im.class, "TYPE_");
        add("im", "protocol", CommonDataKinds.Im.class, "PROTOCOL_");
        add("nickname", "type", CommonDataKinds.Nickname.class, "TYPE_");
        add("organization", "type", CommonDataKinds.Organization.class, "TYPE_");
        add("phone", "type", CommonDataKinds.Phone.class, "TYPE_");
        add("relation", "type", CommonDataKinds.Relation.class, "TYPE_");
        add("sip_address", "type", CommonDataKinds.SipAddress.class, "TYPE_");
        add("structured_postal", "type", CommonDataKinds.StructuredPostal.class, "TYPE_");
        add("website", "type", CommonDataKinds.Website.class, "TYPE_");
    }

    private void add(String mimeType, String key, Class<?> kind, String prefix) {
        Map<String, Integer> values = new HashMap<String, Integer>();
        for (Field f : kind.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && f.getType() == int.class && f.getName().startsWith(prefix)) {
                try {
                    values.put(f.getName(), f.getInt(null));
                } catch (IllegalAccessException e) {
                    // public constants are always readable
                }
            }
        }
        Map<String, Map<String, Integer>> fields = mRules.get(mimeType);
        if (fields == null) {
            fields = new HashMap<String, Map<String, Integer>>();
            mRules.put(mimeType, fields);
        }
        fields.put(key, Collections.unmodifiableMap(values));
    }

    boolean hasValueMap(String mimeType, String key) {
        Map<String, Map<String, Integer>> fields = mRules.get(mimeType);
        return fields != null && fields.containsKey(key);
    }

    /** Constant name to value for the field of that kind, or null when the field is free. */
    Map<String, Integer> getValueMap(String mimeType, String key) {
        Map<String, Map<String, Integer>> fields = mRules.get(mimeType);
        return fields == null ? null : fields.get(key);
    }
}
