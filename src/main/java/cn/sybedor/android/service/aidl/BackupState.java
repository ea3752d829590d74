/*
 * Holds one account's backup progress and the state of a scan, and carries it across Binder as a
 * Parcelable. Callers build it with an account and an auto flag, then replace the counters through
 * setProgress. writeToParcel and readFromParcel move every field in one fixed order, and
 * getRemaining and toString read the counters back.
 */
package cn.sybedor.android.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class BackupState implements Parcelable {
    public static final Parcelable.Creator<BackupState> CREATOR = new ActivitiesInfoParser();

    private int scanState = 0;
    /**
     * Stays -1 until setProgress supplies a scan total.
     */
    private int scanTotal = -1;
    private int scanProcess = 0;

    private String account;
    private int total;
    private int completed;
    private int errored;
    private int paused;
    private int canceled;

    private boolean autoState;

    /* package */BackupState(Parcel in) {
        // Fills every field from the parcel, so the read order in readFromParcel governs this
        // constructor too.
        readFromParcel(in);
    }

    public BackupState(String account, int total, int completed, int errored, int paused,
            int canceled, boolean autoState) {
        this.account = account;
        this.total = total;
        this.completed = completed;
        this.errored = errored;
        this.paused = paused;
        this.canceled = canceled;
        this.autoState = autoState;
    }

    public BackupState(String account, boolean autoState) {
        // Starts with total -1 and every outcome count at 0, so with scanState still 0
        // getRemaining returns -1 until setProgress runs.
        this(account, -1, 0, 0, 0, 0, autoState);
    }

    public String getAccount() {
        return account;
    }

    /**
     * Replaces all eight counters together; account and autoState keep their values.
     */
    public void setProgress(int total, int completed, int errored, int paused, int canceled,
            int scanTotal, int scanProcess, int scanState) {
        this.total = total;
        this.completed = completed;
        this.errored = errored;
        this.paused = paused;
        this.canceled = canceled;
        this.scanTotal = scanTotal;
        this.scanProcess = scanProcess;
        this.scanState = scanState;
    }
    
    /**
     * Must read in exactly the order writeToParcel writes: account, five counters, scanTotal,
     * scanProcess, scanState, then the flag; a mismatch shifts every later value.
     */
    public void readFromParcel(Parcel in) {
        account = in.readString();
        total = in.readInt();
        completed = in.readInt();
        errored = in.readInt();
        paused = in.readInt();
        canceled = in.readInt();
        scanTotal = in.readInt();
        scanProcess = in.readInt();
        scanState = in.readInt();
        // The flag travels as an int, so any value other than 1 reads as false.
        autoState = (in.readInt() == 1);
    }

    /**
     * @return the scanState
     */
    public int getScanState() {
        return scanState;
    }

    public int getCompleted() {
        return completed;
    }

    public int getErrored() {
        return errored;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRemaining() {
        // scan state 1 means the scan is still running
        if (scanState == 1) {
            return -1;
        } else {
            // Example: total 10, completed 6, errored 1, paused 1, canceled 0 gives 10 - 6 - 1 - 1
            // - 0 = 2.
            return total - completed - errored - paused - canceled;
        }
    }

    public boolean isAutoState() {
        return autoState;
    }
    
    @Override
    public String toString() {
        String state = "UNKONW";
        // Values 0 to 3 get a named label; any other scanState keeps the initial label.
        switch (scanState) {
        case 0:
            state = "NOTSTART";
            break;
        case 1:
            state = "STARTED";
            break;
        case 2:
            state = "COMPLETED";
            break;
        case 3:
            state = "CANCELED";
            break;
        default:
            break;
        }
        return String.format("mAccount:%s, mCanceled:%d, mCompleted:%d," +
                "mErrored:%d, mIsAutoState:%b, mPaused:%d, mScanProcess:%d, " +
                "mScanState:%s,mScanTotal:%d, mTotal:%d", account, canceled,
                completed, errored, autoState, paused, scanProcess, state,
                scanTotal, total);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(account);
        out.writeInt(total);
        out.writeInt(completed);
        out.writeInt(errored);
        out.writeInt(paused);
        out.writeInt(canceled);
        out.writeInt(scanTotal);
        out.writeInt(scanProcess);
        out.writeInt(scanState);
        // Writes 1 or 0 to match the comparison with 1 in readFromParcel.
        out.writeInt(autoState ? 1 : 0);
    }

}
