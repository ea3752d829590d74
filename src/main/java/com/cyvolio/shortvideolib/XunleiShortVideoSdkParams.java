/*
 * Builds and carries the values initSdk needs. InitParam is a plain holder whose four strings
 * default to empty. buildInitParam fills three of them, leaving the device id empty unless
 * setDeviceId is called. A static debug flag is also kept here.
 */
package com.cyvolio.shortvideolib;

public class XunleiShortVideoSdkParams {
    /**
     * Static and not volatile; false until setDebugMode is called.
     */
    static boolean sDebugMode = false;

    /**
     * 使用该接口来构建inItParam
     * @param appId
     * @param secretKey
     * @param videoSavePath 视频的 保存路径
     * @return
     */
    public static InitParam buildInitParam(String appId, String secretKey, String videoSavePath) {
        InitParam param = new InitParam();
        param.setAppId(appId);
        param.setSecretKey(secretKey);
        param.setVideoSavePath(videoSavePath);
        return param;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * 初始化参数
     */
    public static final class InitParam {
        /**
         * Empty defaults mean initSdk's TextUtils.isEmpty check rejects an app id or secret key
         * that was never set.
         */
        private String mAppId = "";
        private String mSecretKey = "";

        private String mVideoSavePath = ""; // 视频的保存路径，外部传入
        /**
         * Copied into SdkConfig by init; stays empty unless setDeviceId is called, since
         * buildInitParam does not set it.
         */
        private String mDeviceId = "";

        /**
         * Getters
         */
        public final String getAppId() {
            return mAppId;
        }

        public String getDeviceId() {
            return mDeviceId;
        }

        public final String getSecretKey() {
            return mSecretKey;
        }

        public String getVideoSavePath() {
            return mVideoSavePath;
        }

        /**
         * Setters
         */
        public final void setAppId(String appId) {
            this.mAppId = appId;
        }

        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        public final void setSecretKey(String secretKey) {
            this.mSecretKey = secretKey;
        }

        public void setVideoSavePath(String videoSavePath) {
            mVideoSavePath = videoSavePath;
        }

    }
}
