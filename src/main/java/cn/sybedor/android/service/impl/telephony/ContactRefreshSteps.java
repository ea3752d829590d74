package cn.sybedor.android.service.impl.telephony;

import android.os.Bundle;

/**
 * The state of one contact operation of an account, as ContactSyncService hands it to the
 * monitors of its type (1 sync, 2 remote refresh, 3 recovering recycled contacts, 4 refreshing
 * them): the step reached ("STEP"), the progress ("CURRENT" of "TOTAL") and the error that ended
 * it ("ERROR").
 */
public class ContactRefreshSteps {

    public static final String STEP_STARTED = "started";
    public static final String STEP_UPDATED = "updated";
    public static final String STEP_FINISHED = "finished";

    public static final String KEY_STEP = "STEP";
    public static final String KEY_ERROR = "ERROR";
    public static final String KEY_CURRENT = "CURRENT";
    public static final String KEY_TOTAL = "TOTAL";

    private final int mType;
    private String mStep;
    private int mCurrent;
    private int mTotal = -1;
    private Throwable mError;

    public ContactRefreshSteps(int type) {
        mType = type;
    }

    public Integer getType() {
        return Integer.valueOf(mType);
    }

    public String getStep() {
        return mStep;
    }

    /** Moves to the step; a new start clears the progress and error of the last run. */
    public ContactRefreshSteps setStep(String step) {
        if (STEP_STARTED.equals(step)) {
            mCurrent = 0;
            mTotal = -1;
            mError = null;
        }
        mStep = step;
        return this;
    }

    public ContactRefreshSteps setProgress(int current, int total) {
        mCurrent = current;
        mTotal = total;
        return this;
    }

    /** Ends the operation with the error. */
    public ContactRefreshSteps setError(Throwable error) {
        mError = error;
        mStep = STEP_FINISHED;
        return this;
    }

    public Throwable getError() {
        return mError;
    }

    public boolean isFinished() {
        return STEP_FINISHED.equals(mStep);
    }

    public Bundle writeTo(Bundle out) {
        out.putString(KEY_STEP, mStep);
        out.putSerializable(KEY_ERROR, mError);
        out.putInt(KEY_CURRENT, mCurrent);
        out.putInt(KEY_TOTAL, mTotal);
        return out;
    }
}
