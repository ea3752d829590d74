package cn.sybedor.android.service.impl.telephony.calllog;

/**
 * The backup state of an account (monitor type 1), replayed to a monitor when it registers unless
 * the backup is still checking what to upload.
 */
public class BackupStateInfo extends CalllogServiceSteps {

    public BackupStateInfo() {
        super(1);
    }

    public boolean isChecking() {
        return STEP_CHECKING.equals(getStep());
    }
}
