package cn.sybedor.android.picker;

/** Told by a {@link PickerFragment} how many entries are selected now. */
public interface PickerCallback {
    void setSelectedCount(int count);
}
