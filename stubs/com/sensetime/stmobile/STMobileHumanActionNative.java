/* Stand-in for the SenseTime mobile SDK (native face detection, beauty and sticker engine), which is a closed native library and not served: it answers "not available" so the camera code runs without effects. */
package com.sensetime.stmobile;

/** Face and body action detection. Without the native engine no handle can be created. */
public class STMobileHumanActionNative {

    /** Error code of the SDK for "handle not created / engine not present". */
    public static final int ST_E_HANDLE = -2;

    private boolean created;

    /** Loads the tracking model; fails here, as the native engine is absent. */
    public int createInstance(String modelPath, int config) {
        created = false;
        return ST_E_HANDLE;
    }

    public int setParam(int type, float value) {
        return created ? 0 : ST_E_HANDLE;
    }

    /** Detects faces in an image; with no engine there is no result. */
    public STHumanAction humanActionDetect(byte[] image, int format, int config, int orientation, int width, int height) {
        return null;
    }

    public void destroyInstance() {
        created = false;
    }
}
