package cn.sybedor.android.service.impl.telephony;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.contact.ContactRemoteData;
import cn.sybedor.android.service.KscService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The work behind ContactSyncService: sends the phone's contacts (name and number) to the server,
 * refreshes what the server keeps, and recovers contacts from the server's recycle list into the
 * phone, reporting each state to the service (types 1 sync, 2 refresh, 3 recover, 4 recycle).
 */
class ContactSyncImpl extends PhoneDataEngine {
    private static final String LOG_TAG = "ContactSyncImpl";
    private static final String[] COLUMNS = { ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE };

    private final SyncStateListener mListener;

    ContactSyncImpl(KscService service, SyncStateListener listener) {
        super(service, "contact");
        mListener = listener;
    }

    @Override
    protected Uri localUri() {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    }

    @Override
    protected String[] localColumns() {
        return COLUMNS;
    }

    @Override
    protected String dateColumn() {
        return ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP;
    }

    @Override
    protected Uri copyUri(String account) {
        return ContactRemoteData.getAccountUri(account);
    }

    /** The contact's name, its number as the summary, the record as its details. */
    @Override
    protected ContentValues copyRow(Map<?, ?> record) {
        ContentValues row = new ContentValues();
        row.put("sid", String.valueOf(record.get("id")));
        row.put("display_name", text(record.get(COLUMNS[1])));
        row.put("summary_info", text(record.get(COLUMNS[2])));
        row.put("json", new JSONObject(record).toString());
        return row;
    }

    @Override
    protected ContactRefreshSteps newState(int type) {
        return type == TYPE_BACKUP ? new ContactSyncStateInfo() : new ContactRefreshSteps(type);
    }

    @Override
    protected void report(String account, ContactRefreshSteps state) {
        mListener.onStateChanged(account, state);
    }

    /** A contact is a raw contact with its name and its number. */
    @Override
    protected void restore(ContentResolver resolver, Map<?, ?> record) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        Object name = record.get(COLUMNS[1]);
        if (name != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            String.valueOf(name)).build());
        }
        Object number = record.get(COLUMNS[2]);
        if (number != null) {
            Object type = record.get(COLUMNS[3]);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, String.valueOf(number))
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type == null
                            ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                            : Integer.valueOf(String.valueOf(type))).build());
        }
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Can't recover contact " + name, e);
        }
    }

    void create() {
        startEngine();
    }

    void start() {
        autoBackup(currentAccount());
    }

    void destroy() {
        stopEngine();
    }

    long getLatestSyncTime(String account) {
        return getLatestBackupTime(account);
    }

    /** The server's contacts beyond those on the phone. */
    int getRemoteChangeCount(String account) {
        int local = 0;
        Cursor c = null;
        try {
            c = mService.getContentResolver().query(localUri(), new String[] { COLUMNS[0] }, null,
                    null, null);
            local = c == null ? 0 : c.getCount();
        } catch (RuntimeException e) {
            Logger.w(LOG_TAG, "Can't read contacts", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return Math.max(0, getRemoteCount(account) - local);
    }

    boolean isAutoSync(String account) {
        return isAutoBackup(account);
    }

    void setAutoSync(String account, boolean auto) {
        setAutoBackup(account, auto);
    }

    void onLogined(String account, boolean isAutoLogin) {
        autoBackup(account);
        if (!isAutoLogin) {
            startRefresh(account);
        }
    }

    void onLogout(String account) {
        for (int type = 1; type <= 4; type++) {
            stop(account, type);
        }
    }

    void onRemotePush(String account) {
        startRefresh(account);
    }

    /** Keeps the phone identity the account syncs as. */
    void restoreSyncAccount(String account, String voiceNumbers, String names, String urls) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        putSetting(account, "voice_numbers", voiceNumbers);
        putSetting(account, "names", names);
        putSetting(account, "urls", urls);
    }

    ContactSyncStateInfo getSyncState(String account) {
        return (ContactSyncStateInfo) getState(account, TYPE_BACKUP);
    }

    boolean refreshRemoteData(String account, boolean manual) {
        return startRefresh(account);
    }

    /** The network kind's setting: 0 off, otherwise allowed. */
    void setNetType(String account, int type, int state) {
        prefs(account).edit().putInt("contact.net." + type, state).commit();
        int wifi = getNetType(account, 1);
        int mobile = getNetType(account, 2);
        int roaming = getNetType(account, 3);
        setNetType(account, wifi == 0 ? 0 : (mobile == 0 ? 1 : (roaming == 0 ? 2 : 3)));
    }

    int getNetType(String account, int type) {
        return prefs(account).getInt("contact.net." + type, type == 1 ? 1 : 0);
    }

    void startSync(String account, boolean manual, boolean silent) {
        startBackup(account);
    }

    void stopSync(String account, boolean manual) {
        stop(account, TYPE_BACKUP);
    }

    boolean recoverRecyleData(String account, List<Integer> items) {
        return startRecover(account, items);
    }

    boolean refreshRecyleData(String account) {
        return startRefresh(account, 4);
    }
}
