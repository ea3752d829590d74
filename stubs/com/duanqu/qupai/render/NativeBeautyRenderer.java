/* Stand-in for the closed Qupai video SDK (native beauty renderer), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.render;

/**
 * The GL renderer that draws camera frames with skin smoothing and hands frames to a capture
 * while recording. The stand-in keeps its settings and the capture; with no native renderer no
 * frames come.
 */
public class NativeBeautyRenderer {

    public interface NativeFrameCapture {
        void getFrame(long handle, int w, int h, long timeStamp);
    }

    private boolean beautyOn;
    private float smoothness;
    private float bright;
    private float red;
    private int windowWidth;
    private int windowHeight;
    private NativeFrameCapture capture;

    public void switchBeauty(boolean enabled) {
        beautyOn = enabled;
    }

    public boolean isBeautyOn() {
        return beautyOn;
    }

    public void setBeautyParam(float smoothness, float bright, float red) {
        this.smoothness = smoothness;
        this.bright = bright;
        this.red = red;
    }

    public void onWindowSizeChanged(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }

    public synchronized void startRecord(NativeFrameCapture capture) {
        this.capture = capture;
    }

    public synchronized void stopRecord() {
        capture = null;
    }
}
