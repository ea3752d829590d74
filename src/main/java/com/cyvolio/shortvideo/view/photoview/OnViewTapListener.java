package com.cyvolio.shortvideo.view.photoview;

import android.view.View;

/**
 * A single tap on the photo, at view coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
