/*
 * Answers render questions by forwarding them to the ProjectClient and sends display sizes to the
 * Timeline. Which features are supported is read from the bits of a mode integer that
 * updateRenderMode sets, normally from ProjectClientDelegate.onChange.
 */
package com.duanqu.qupai.effect;

import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.project.UIEditorPage;

class RenderEditServiceImpl implements RenderEditService {

  private int currentMode;

  RenderEditServiceImpl(ProjectClient client,Timeline timeline){
    this.client = client;
    this.timeline = timeline;
    // Integer.MAX_VALUE has every bit except the sign bit set, so every is…Support method returns
    // true until the first updateRenderMode.
    currentMode = Integer.MAX_VALUE;
  }
  
  public UIEditorPage getActiveRenderMode() {
    return client.getActiveEditorPage();
  }

  public int getRenderHeight() {
    return client.getVideoHeight();
  }

  public float getRenderPrimaryAudioWeight() {
    return client.getResolvedPrimaryAudioVolume();
  }

  public int getRenderRotation() {
    return client.getProject().getRotation();
  }

  public int getRenderWidth() {
    return client.getVideoWidth();
  }

  /**
   * True only for exactly MAX_VALUE; any other mode, even one with bits 2, 4, 8 and 16 all set,
   * gives false.
   */
  public boolean isAllModeSupport() {
    return currentMode == Integer.MAX_VALUE;
  }

  /**
   * Example: mode 6 (binary 110) makes the filter and music checks true and the MV and overlay
   * checks false.
   */
  public boolean isFilterSupport() {
    return (currentMode & 4) != 0;
  }

  public boolean isMusicSupport() {
    return (currentMode & 2) != 0;
  }

  public boolean isMvSupport() {
    return (currentMode & 8) != 0;
  }

  public boolean isOverlaySupport() {
    return (currentMode & 0x10) != 0;
  }

  public boolean isRenderReady() {
    return client.hasProject();
  }

  public void setActiveRenderMode(UIEditorPage page) {
    client.setActiveEditorPage(page);
  }

  public void setDisplayHeight(int displayHeight) {
    timeline.setDisplayHeight(displayHeight);
  }

  public void setDisplayWidth(int displayWidth) {
    timeline.setDisplayWidth(displayWidth);
  }

  public void setRenderPrimaryAudioWeight(float f) {
    client.setPrimaryAudioWeight(f);
  }

  public void updateRenderMode(int mode){
    currentMode = mode;
  }

  private ProjectClient client;
  private Timeline timeline;


  
}
