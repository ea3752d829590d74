package cn.sybedor.android.service.impl.telephony.calllog;

/** Told by the call-log backup engine each time the state of an account's operation changes. */
public interface BackupStateListener {

    void onStateChanged(String account, CalllogServiceSteps newState);
}
