package cn.sybedor.android.app.trans;

/**
 * Selection of transfer rows. While selection mode is on, a row's operation button toggles the
 * row instead of pausing or resuming it.
 */
public interface SelectionHelper {

    boolean isSelectionMode();

    void startSelection();

    boolean isSelected(Object key);

    void setSelected(Object key, boolean selected);
}
