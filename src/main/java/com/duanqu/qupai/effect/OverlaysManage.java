package com.duanqu.qupai.effect;

/** Keeps the overlays on the preview and which one is being edited. */
public interface OverlaysManage {

    OverlayUIController getCurrentEditOverlay();

    void onOverlayAdded(OverlayUIController controller);

    void onOverlayRemoved(OverlayUIController controller);

    void onOverlayEditStart();

    void onOverlayEditCompleted();

    void onOverlayTextEditing(OverlayUIController controller);

    void onOverlayTimeEditing(boolean isEditing);

    void onOverlayTransform(OverlayUIController controller);
}
