package cn.sybedor.android.widget;

import android.os.Handler;
import android.os.Message;

/** Runs the next animation frame of a {@link SlidingDrawer}. */
class DrawerHandler extends Handler {

    private static final int MSG_ANIMATE = 1000;

    private final SlidingDrawer drawer;

    DrawerHandler(SlidingDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_ANIMATE) {
            drawer.doAnimationFrame();
        }
    }
}
