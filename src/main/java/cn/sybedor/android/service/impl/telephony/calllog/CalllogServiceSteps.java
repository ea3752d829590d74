package cn.sybedor.android.service.impl.telephony.calllog;

import cn.sybedor.android.service.impl.telephony.ContactRefreshSteps;

/**
 * The state of a call-log operation of an account as CallLogBackupService hands it to the
 * monitors of its type (1 backup, 2 remote refresh), in the same Bundle keys as the contact
 * operations. A backup first checks what changed (STEP_CHECKING) before it starts.
 */
public class CalllogServiceSteps extends ContactRefreshSteps {

    public static final String STEP_CHECKING = "checking";
    public static final String STEP_STARTED = ContactRefreshSteps.STEP_STARTED;
    public static final String STEP_UPDATED = ContactRefreshSteps.STEP_UPDATED;
    public static final String STEP_FINISHED = ContactRefreshSteps.STEP_FINISHED;

    public CalllogServiceSteps(int type) {
        super(type);
    }
}
