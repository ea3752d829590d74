package cn.sybedor.android.service.impl.telephony;

/**
 * The sync state of an account (monitor type 1), replayed to a monitor when it registers.
 * {@link #getState()} names the step for the monitor's first argument.
 */
public class ContactSyncStateInfo extends ContactRefreshSteps {

    public ContactSyncStateInfo() {
        super(1);
    }

    public String getState() {
        return getStep();
    }
}
