package cn.sybedor.android.service.impl.telephony.sms;

/** Told by the SMS backup engine each time the state of an account's operation changes. */
public interface AlertDialogFragment {

    void onStateChanged(String account, SmsServiceSteps step);
}
