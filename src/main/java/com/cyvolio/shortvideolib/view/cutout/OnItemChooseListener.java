/*
 * Callback the album grid uses to hand over the photo the user picked.
 */
package com.cyvolio.shortvideolib.view.cutout;

public interface OnItemChooseListener {
    void onChoose(XlpsPhoto photo);
}
