package cn.sybedor.android.appwidget;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds {@link WidgetItem}s from parcels (the widget's rows travel in the cursor extras). */
class WidgetItemCreator implements Parcelable.Creator<WidgetItem> {

    @Override
    public WidgetItem createFromParcel(Parcel source) {
        return new WidgetItem(source);
    }

    @Override
    public WidgetItem[] newArray(int size) {
        return new WidgetItem[size];
    }
}
