package cn.sybedor.android.service.impl.telephony.sms;

import android.os.Bundle;

import cn.sybedor.android.service.impl.telephony.ContactRefreshSteps;

/**
 * The state of an SMS operation of an account as SmsBackupService hands it to the monitors of its
 * type (1 backup, 2 remote refresh), in the same Bundle keys as the contact operations.
 */
public class SmsServiceSteps extends ContactRefreshSteps {

    public static final String STEP_STARTED = ContactRefreshSteps.STEP_STARTED;
    public static final String STEP_UPDATED = ContactRefreshSteps.STEP_UPDATED;
    public static final String STEP_FINISHED = ContactRefreshSteps.STEP_FINISHED;

    public SmsServiceSteps(int type) {
        super(type);
    }

    public Integer getStateType() {
        return getType();
    }

    public Bundle buildState(Bundle out) {
        return writeTo(out);
    }
}
