package cn.sybedor.android.service.impl.telephony.sms;

import android.content.ContentValues;
import android.net.Uri;

import cn.sybedor.android.provider.sms.SmsRemoteData;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.impl.telephony.ContactRefreshSteps;
import cn.sybedor.android.service.impl.telephony.PhoneDataEngine;

import java.util.Map;

/**
 * The work behind SmsBackupService: backs the phone's messages up to the server, refreshes what
 * the server keeps and recovers it into the phone, reporting each state to the service.
 */
class RemoteContactTable extends PhoneDataEngine {
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final String[] COLUMNS = { "_id", "address", "body", "date", "type", "read" };

    private final AlertDialogFragment mListener;

    RemoteContactTable(KscService service, AlertDialogFragment listener) {
        super(service, "sms");
        mListener = listener;
    }

    @Override
    protected Uri localUri() {
        return SMS_URI;
    }

    @Override
    protected String[] localColumns() {
        return COLUMNS;
    }

    @Override
    protected String dateColumn() {
        return "date";
    }

    @Override
    protected Uri copyUri(String account) {
        return SmsRemoteData.getAccountUri(account);
    }

    @Override
    protected ContentValues copyRow(Map<?, ?> record) {
        ContentValues row = new ContentValues();
        row.put(SmsRemoteData.SERVER_ID, text(record.get("id")));
        for (String column : new String[] { "address", "body", "date", "type" }) {
            row.put(column, text(record.get(column)));
        }
        return row;
    }

    @Override
    protected ContactRefreshSteps newState(int type) {
        return type == TYPE_BACKUP ? new AuthorizeTokenInfoParser() : new SmsServiceSteps(type);
    }

    @Override
    protected void report(String account, ContactRefreshSteps state) {
        mListener.onStateChanged(account, (SmsServiceSteps) state);
    }

    void start() {
        startEngine();
    }

    void stop() {
        stopEngine();
    }

    void onServiceStart() {
        autoBackup(currentAccount());
    }

    void onLogin(String account) {
        autoBackup(account);
    }

    boolean startRefreshRemoteData(String account) {
        return startRefresh(account);
    }

    void stopRefreshRemoteData(String account, boolean manual) {
        stop(account, TYPE_REFRESH);
    }

    void stopAll(String account, boolean manual) {
        stop(account, TYPE_BACKUP);
        stop(account, TYPE_RECOVER);
    }

    void onDelete(String account) {
        onAccountDeleted(account);
    }

    void onPush(String account) {
        startRefresh(account);
    }

    AuthorizeTokenInfoParser getBackupState(String account) {
        return (AuthorizeTokenInfoParser) getState(account, TYPE_BACKUP);
    }

    void startManualBackup(String account, boolean manual, boolean silent) {
        startBackup(account);
    }

    boolean startManualRecover(String account, String type) {
        return startRecover(account, null);
    }

    void stopManualRecover(String account, boolean manual) {
        stop(account, TYPE_RECOVER);
    }
}
