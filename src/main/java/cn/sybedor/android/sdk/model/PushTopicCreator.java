package cn.sybedor.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of {@link PushTopic}.
 */
class PushTopicCreator implements Parcelable.Creator<PushTopic> {
    @Override
    public PushTopic createFromParcel(Parcel source) {
        return new PushTopic(source);
    }

    @Override
    public PushTopic[] newArray(int size) {
        return new PushTopic[size];
    }
}
