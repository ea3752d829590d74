package cn.sybedor.android.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sybedor.android.R;

/**
 * Follows the registration SMS of the quick registration. Once the SMS has gone out
 * ("sms_send_action" with RESULT_OK) the screen starts asking the server whether the phone number
 * is registered; a failed send ends in the send-failed dialog. The delivery report
 * ("sms_delivered_action") needs no step of its own.
 */
class SmsStatusReceiver extends BroadcastReceiver {

    private static final String PROGRESS_QUICK_REGISTER = "prgs:quick_reg";
    private static final String DLG_SEND_SMS_FAILED = "dlg:send_sms_failed";

    private final QuickRegisterActivity activity;

    SmsStatusReceiver(QuickRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isFinishing() || !"sms_send_action".equals(intent.getAction())) {
            return;
        }
        if (getResultCode() == Activity.RESULT_OK) {
            activity.showProgress(PROGRESS_QUICK_REGISTER, R.string.register_waiting);
            activity.sendTryRegister();
        } else {
            activity.dismissProgress(PROGRESS_QUICK_REGISTER);
            activity.showDialogFragment(DLG_SEND_SMS_FAILED);
        }
    }
}
