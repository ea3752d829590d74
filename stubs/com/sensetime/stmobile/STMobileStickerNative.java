/* Stand-in for the SenseTime mobile SDK (native face detection, beauty and sticker engine), which is a closed native library and not served: it answers "not available" so the camera code runs without effects. */
package com.sensetime.stmobile;

/** Renders face stickers. Without the native engine no sticker is loaded or drawn. */
public class STMobileStickerNative {

    private String stickerPath;

    public int createInstance(String zipPath) {
        stickerPath = zipPath;
        return STMobileHumanActionNative.ST_E_HANDLE;
    }

    public int changeSticker(String zipPath) {
        stickerPath = zipPath;
        return STMobileHumanActionNative.ST_E_HANDLE;
    }

    /** The detection flags the loaded sticker needs: none, as none can be loaded. */
    public int getTriggerAction() {
        return 0;
    }

    /** Returns non-zero: the output texture is not written. */
    public int processTexture(int textureIn, STHumanAction humanAction, int rotate, int width, int height,
                              boolean needsMirroring, int textureOut) {
        return STMobileHumanActionNative.ST_E_HANDLE;
    }

    /** Returns non-zero: neither the texture nor imageOut is written. */
    public int processTextureAndOutputBuffer(int textureIn, STHumanAction humanAction, int rotate, int width,
                                             int height, boolean needsMirroring, int textureOut, int outFormat,
                                             byte[] imageOut) {
        return STMobileHumanActionNative.ST_E_HANDLE;
    }

    public void destroyInstance() {
        stickerPath = null;
    }
}
