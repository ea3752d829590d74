package cn.sybedor.android.sdk.model.kcloud;

import android.provider.ContactsContract.CommonDataKinds;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The names the cloud gives the kinds of contact data, and the Android data mime types they
 * stand for.
 */
final class MimeTypeNames {

    /** Cloud name ("phone", "email" ...) to the local data mime type. */
    static final Map LOCAL_MIME_TYPE_MAP;

    static {
        HashMap map = new HashMap();
        map.put("email", CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        map.put("event", CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        map.put("group_membership", CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        map.put("identity", CommonDataKinds.Identity.CONTENT_ITEM_TYPE);
        map.put("im", CommonDataKinds.Im.CONTENT_ITEM_TYPE);
        map.put("nickname", CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
        map.put("note", CommonDataKinds.Note.CONTENT_ITEM_TYPE);
        map.put("organization", CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        map.put("phone", CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        map.put("photo", CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        map.put("relation", CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
        map.put("sip_address", CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
        map.put("structured_name", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        map.put("structured_postal", CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        map.put("website", CommonDataKinds.Website.CONTENT_ITEM_TYPE);
        LOCAL_MIME_TYPE_MAP = Collections.unmodifiableMap(map);
    }

    private MimeTypeNames() {
    }
}
