package cn.sybedor.android.service.impl.telephony.calllog;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;

import cn.sybedor.android.provider.calllog.CallLogData;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.impl.telephony.ContactRefreshSteps;
import cn.sybedor.android.service.impl.telephony.PhoneDataEngine;

import java.util.Map;

/**
 * The work behind CallLogBackupService: backs the phone's call log up to the server, refreshes
 * and deletes what the server keeps, reporting each state to the service.
 */
class BackupImpl extends PhoneDataEngine {
    private static final String[] COLUMNS = { CallLog.Calls._ID, CallLog.Calls.NUMBER,
            CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE,
            CallLog.Calls.CACHED_NAME };

    private final BackupStateListener mListener;

    BackupImpl(KscService service, BackupStateListener listener) {
        super(service, "calllog");
        mListener = listener;
    }

    @Override
    protected Uri localUri() {
        return CallLog.Calls.CONTENT_URI;
    }

    @Override
    protected String[] localColumns() {
        return COLUMNS;
    }

    @Override
    protected String dateColumn() {
        return CallLog.Calls.DATE;
    }

    @Override
    protected Uri copyUri(String account) {
        return CallLogData.getAccountUri(account);
    }

    @Override
    protected ContentValues copyRow(Map<?, ?> record) {
        ContentValues row = new ContentValues();
        row.put("server_id", String.valueOf(record.get("id")));
        for (int i = 1; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], text(record.get(COLUMNS[i])));
        }
        return row;
    }

    @Override
    protected ContactRefreshSteps newState(int type) {
        return type == TYPE_BACKUP ? new BackupStateInfo() : new CalllogServiceSteps(type);
    }

    @Override
    protected void report(String account, ContactRefreshSteps state) {
        mListener.onStateChanged(account, (CalllogServiceSteps) state);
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

    void onLogined(String account) {
        autoBackup(account);
    }

    boolean refreshRemoteData(String account) {
        return startRefresh(account);
    }

    void stopRefreshRemoteData(String account, boolean manual) {
        stop(account, TYPE_REFRESH);
    }

    void startBackup(String account, boolean manual, boolean silent) {
        startBackup(account);
    }

    void stopBackup(String account, boolean manual) {
        stop(account, TYPE_BACKUP);
    }

    BackupStateInfo getBackupState(String account) {
        return (BackupStateInfo) getState(account, TYPE_BACKUP);
    }

    void delete(String account, String[] recordIds, ICallback callback) {
        deleteRemote(account, recordIds, callback);
    }
}
