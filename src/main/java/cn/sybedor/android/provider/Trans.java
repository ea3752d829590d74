package cn.sybedor.android.provider;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sybedor.android.provider.transport.ITransportDatabaseDef;

/**
 * A transfer record as handed along with the transport broadcasts: the row of the transfer table
 * (id, account, from, to, type, state, sizes) in a Parcelable.
 */
public class Trans implements Parcelable {

    /** The states of a transfer, the values of the table's state column. */
    public static final class State {
        public static final int WAITING = ITransportDatabaseDef.STATE_WAITING;
        public static final int DOWNLOADING = ITransportDatabaseDef.STATE_RUNNING;
        public static final int PAUSED = ITransportDatabaseDef.STATE_PAUSED;
        public static final int FAILED = ITransportDatabaseDef.STATE_FAILED;
        public static final int COMPLETED = ITransportDatabaseDef.STATE_COMPLETED;
        public static final int DELETED = ITransportDatabaseDef.STATE_DELETED;

        private State() {
        }
    }

    private final long id;
    private final String account;
    private final String from;
    private final String to;
    private final int type;
    private final int state;
    private final long curSize;
    private final long totalSize;

    public Trans(long id, String account, String from, String to, int type, int state,
            long curSize, long totalSize) {
        this.id = id;
        this.account = account;
        this.from = from;
        this.to = to;
        this.type = type;
        this.state = state;
        this.curSize = curSize;
        this.totalSize = totalSize;
    }

    /** The record of a row read from the transfer table. */
    public Trans(TransItem item) {
        this(item.getId(), item.getString("account"), item.getString("_from"),
                item.getString("_to"), item.getType(), item.getState(), item.getCurSize(),
                item.getTotalSize());
    }

    private Trans(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readInt(),
                in.readInt(), in.readLong(), in.readLong());
    }

    public long getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(account);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeLong(curSize);
        dest.writeLong(totalSize);
    }

    public static final Parcelable.Creator<Trans> CREATOR = new Parcelable.Creator<Trans>() {
        @Override
        public Trans createFromParcel(Parcel in) {
            return new Trans(in);
        }

        @Override
        public Trans[] newArray(int size) {
            return new Trans[size];
        }
    };
}
