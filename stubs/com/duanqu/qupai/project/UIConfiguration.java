/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

/** Which editor state a project was saved in. */
public class UIConfiguration {
    private UIMode uiMode = UIMode.EDITOR;
    private UIEditorPage activeEditorPage = UIEditorPage.FILTER_EFFECT;
    private UIEditorPage videoRenderMode = UIEditorPage.FILTER_EFFECT;

    public UIMode getUIMode() {
        return uiMode;
    }

    public void setUIMode(UIMode mode) {
        uiMode = mode;
    }

    public UIEditorPage getActiveEditorPage() {
        return activeEditorPage;
    }

    public void setActiveEditorPage(UIEditorPage page) {
        activeEditorPage = page;
    }

    public UIEditorPage getVideoRenderMode() {
        return videoRenderMode;
    }

    public void setVideoRenderMode(UIEditorPage page) {
        videoRenderMode = page;
    }
}
