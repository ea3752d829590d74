package cn.sybedor.android.service.impl.telephony;

/** Told by the contact sync engine each time the state of an account's operation changes. */
public interface SyncStateListener {

    void onStateChanged(String account, ContactRefreshSteps newState);
}
