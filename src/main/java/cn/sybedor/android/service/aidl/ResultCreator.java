package cn.sybedor.android.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of {@link Result}.
 */
class ResultCreator implements Parcelable.Creator<Result> {
    @Override
    public Result createFromParcel(Parcel source) {
        return new Result(source);
    }

    @Override
    public Result[] newArray(int size) {
        return new Result[size];
    }
}
