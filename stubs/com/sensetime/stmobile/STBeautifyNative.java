/* Stand-in for the SenseTime mobile SDK (native face detection, beauty and sticker engine), which is a closed native library and not served: it answers "not available" so the camera code runs without effects. */
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STMobile106;

/** Skin smoothing and whitening on a texture. Without the native engine nothing is processed. */
public class STBeautifyNative {

    public int createInstance(int width, int height) {
        return STMobileHumanActionNative.ST_E_HANDLE;
    }

    public int setParam(int type, float value) {
        return STMobileHumanActionNative.ST_E_HANDLE;
    }

    /** Returns non-zero: the output texture is not written. */
    public int processTexture(int textureIn, int width, int height, STMobile106[] faces, int textureOut, STMobile106[] facesOut) {
        return STMobileHumanActionNative.ST_E_HANDLE;
    }

    public void destroyBeautify() {
    }
}
