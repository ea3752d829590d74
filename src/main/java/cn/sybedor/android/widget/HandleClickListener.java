package cn.sybedor.android.widget;

import android.view.View;

/**
 * Click on the handle of a {@link SlidingDrawer}: toggles it, animated unless the drawer is set to
 * jump; a locked drawer ignores it.
 */
class HandleClickListener implements View.OnClickListener {

    private final SlidingDrawer drawer;

    HandleClickListener(SlidingDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View v) {
        if (drawer.locked) {
            return;
        }
        if (drawer.animateOnDrag) {
            drawer.animatedToggle();
        } else {
            drawer.toggle();
        }
    }
}
