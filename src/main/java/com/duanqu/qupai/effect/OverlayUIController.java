package com.duanqu.qupai.effect;

import com.duanqu.qupai.widget.AbstractEditOverlay;

/** The on-screen side of an overlay: its view, hit testing, moving and animation. */
public interface OverlayUIController {

    boolean contentContains(float rawX, float rawY);

    void editTimeStart();

    void editTimeCompleted();

    AbstractEditOverlay getEditOverlayView();

    boolean isEditCompleted();

    void setTextEditCompleted(boolean completed);

    boolean isVisible();

    void setVisibility(boolean visibility);

    void moveContent(float offsetX, float offsetY);

    void rotateContent(float aroundDegree);

    void scaleContent(float scaleX, float scaleY);

    void startAnimation();

    void pauseAnimation();

    void stopAnimation();

    void removeOverlay();

    void setFontId(long fontId);
}
