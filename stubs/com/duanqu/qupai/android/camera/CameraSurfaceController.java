/* Stand-in for the closed Qupai video SDK (camera), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.android.camera;

import android.view.SurfaceHolder;

/** One preview surface the camera draws to, with how it is shown. */
public class CameraSurfaceController {
    private final SurfaceHolder holder;
    private boolean visible;
    private int displayMethod;
    private int width;
    private int height;

    CameraSurfaceController(SurfaceHolder holder) {
        this.holder = holder;
    }

    public SurfaceHolder getHolder() {
        return holder;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDisplayMethod(int method) {
        displayMethod = method;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
