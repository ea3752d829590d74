package cn.sybedor.android.service.impl.telephony;

/**
 * The steps of a contact sync (monitor type 1) as its monitors see them in "STEP"; the same names
 * as the other contact operations ({@link ContactRefreshSteps}), plus the uploading and
 * downloading halves of a sync.
 */
public final class ContactSyncSteps {

    public static final String STEP_STARTED = ContactRefreshSteps.STEP_STARTED;
    public static final String STEP_UPLOADING = "uploading";
    public static final String STEP_DOWNLOADING = "downloading";
    public static final String STEP_UPDATED = ContactRefreshSteps.STEP_UPDATED;
    public static final String STEP_FINISHED = ContactRefreshSteps.STEP_FINISHED;

    private ContactSyncSteps() {
    }
}
