package cn.sybedor.android.service.impl.backup.file;

import cn.sybedor.android.service.aidl.BackupState;

import java.util.HashMap;

/**
 * The progress of one account's automatic or manual backup: the transfers it queued with their
 * states (0 waiting or running, 1 completed, 2 failed, 3 paused, 4 canceled), the run state of its
 * scan (0 not started, 1 running, 2 completed, 3 interrupted) and how far the scan got.
 */
class AutoBackupState {

    static final int TRANS_PENDING = 0;
    static final int TRANS_COMPLETED = 1;
    static final int TRANS_ERRORED = 2;
    static final int TRANS_PAUSED = 3;
    static final int TRANS_CANCELED = 4;

    private final String mAccount;
    private final boolean mAuto;
    private final HashMap<Integer, Integer> mTrans = new HashMap<Integer, Integer>();
    private int mRunState;
    private int mScanProcess;
    private int mScanTotal = -1;

    AutoBackupState(String account, boolean auto) {
        mAccount = account;
        mAuto = auto;
    }

    synchronized void addTrans(int tid, int state) {
        mTrans.put(Integer.valueOf(tid), Integer.valueOf(state));
    }

    /** Changes the state of a transfer this backup queued; others are left alone. */
    synchronized void updateTrans(int tid, int state) {
        Integer key = Integer.valueOf(tid);
        if (mTrans.containsKey(key)) {
            mTrans.put(key, Integer.valueOf(state));
        }
    }

    synchronized void setRunState(int runState) {
        mRunState = runState;
    }

    synchronized void setProgress(int process, int total) {
        mScanProcess = process;
        mScanTotal = total;
    }

    /** Forgets the transfers and the scan, for a new start. */
    synchronized void reset() {
        mTrans.clear();
        mRunState = 0;
        mScanProcess = 0;
        mScanTotal = -1;
    }

    /** The backup was stopped: transfers still waiting count as canceled and the scan is over. */
    synchronized void finish() {
        for (java.util.Map.Entry<Integer, Integer> e : mTrans.entrySet()) {
            if (e.getValue().intValue() == TRANS_PENDING) {
                e.setValue(Integer.valueOf(TRANS_CANCELED));
            }
        }
        if (mRunState == 1) {
            mRunState = 3;
        }
    }

    synchronized int getPendingCount() {
        int n = 0;
        for (Integer state : mTrans.values()) {
            if (state.intValue() == TRANS_PENDING) {
                n++;
            }
        }
        return n;
    }

    /** The scan runs or transfers still wait. */
    synchronized boolean isRunning() {
        return mRunState == 1 || getPendingCount() > 0;
    }

    /** The state to tell, null when this backup has neither started nor queued anything. */
    synchronized BackupState buildState() {
        if (mRunState == 0 && mTrans.isEmpty()) {
            return null;
        }
        return getState();
    }

    /** The state as it stands. */
    synchronized BackupState getState() {
        int[] counts = new int[5];
        for (Integer state : mTrans.values()) {
            int s = state.intValue();
            if (s >= 0 && s < counts.length) {
                counts[s]++;
            }
        }
        BackupState state = new BackupState(mAccount, mAuto);
        state.setProgress(mTrans.size(), counts[TRANS_COMPLETED], counts[TRANS_ERRORED],
                counts[TRANS_PAUSED], counts[TRANS_CANCELED], mScanTotal, mScanProcess, mRunState);
        return state;
    }

    /** The state for the service's callers. */
    BackupState getBackupState() {
        return getState();
    }
}
