package com.duanqu.qupai.effect;

import com.duanqu.qupai.project.UIEditorPage;

/** The render settings of the project being edited and what its engine supports. */
public interface RenderEditService {

    UIEditorPage getActiveRenderMode();

    void setActiveRenderMode(UIEditorPage page);

    int getRenderHeight();

    int getRenderWidth();

    int getRenderRotation();

    float getRenderPrimaryAudioWeight();

    void setRenderPrimaryAudioWeight(float weight);

    boolean isAllModeSupport();

    boolean isFilterSupport();

    boolean isMusicSupport();

    boolean isMvSupport();

    boolean isOverlaySupport();

    boolean isRenderReady();

    void setDisplayHeight(int displayHeight);

    void setDisplayWidth(int displayWidth);

    void updateRenderMode(int mode);
}
