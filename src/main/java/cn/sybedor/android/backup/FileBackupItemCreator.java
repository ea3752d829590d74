package cn.sybedor.android.backup;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds {@link FileBackupItem}s from parcels. */
class FileBackupItemCreator implements Parcelable.Creator<FileBackupItem> {

    @Override
    public FileBackupItem createFromParcel(Parcel source) {
        return new FileBackupItem(source);
    }

    @Override
    public FileBackupItem[] newArray(int size) {
        return new FileBackupItem[size];
    }
}
