package cn.sybedor.android.widget;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * Moves an {@link AutoScrollGallery} one item in the last fling direction (1 right, 0 left) on
 * message 0, wrapping at the ends, then schedules the next move.
 */
class AutoScrollHandler extends Handler {

    private final AutoScrollGallery gallery;

    AutoScrollHandler(AutoScrollGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0) {
            return;
        }
        int count = gallery.getCount();
        if (count > 1) {
            int position = gallery.getSelectedItemPosition();
            if (AutoScrollGallery.scrollDirection == 1) {
                if (position >= count - 1) {
                    gallery.setSelection(0);
                } else {
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            } else {
                if (position <= 0) {
                    gallery.setSelection(count - 1);
                } else {
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                }
            }
        }
        gallery.scheduleAutoScroll();
    }
}
