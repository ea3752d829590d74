/*
 * Holds the server addresses and switches the SDK reads at run time. switchNetWorkType picks the
 * API and sticker addresses for test, pre or release. getBaseMcpApiUrl and getStickerUrl pass
 * these through atSetting, which swaps the host part for the debug setting shortvideo.api.base
 * when it is set. getUploadZone points uploads at that same server. The static fields are shared
 * by every caller.
 */
package com.cyvolio.shortvideolib.api;

import android.util.Log;

import cn.sybedor.android.utils.DebugFlags;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

public class ApiConstant {
    public static final String SERVER_TYPE_RELEASE = "release";
    public static final String SERVER_TYPE_TEST = "test";
    public static final String SERVER_TYPE_PRE = "pre";
    private static final String NEW_API_RELEASE_URL = "http://api.shortvideo.example/";
    private static final String NEW_API_TEST_URL = "http://test.api.shortvideo.example/";
    private static final String API_PRE_URL = "http://pre.api.shortvideo.example/";
    private static String BASE_MCP_API_URL = null;
    public static final double PREVIEW_SCALE_SCOPE = 0.15;
    public static final int OP_FAILED_GENERNAL = 8000;
    public static final int OP_FAILED_BLACKLIST = 70008;
    public static final int OP_FAILED_LIMITED_NUM = 70009;
    public static final int TEMPORARILY_MOVED = 302;
    private static final String STICKER_URL = "https://api-static.shortvideo.example/pss/static/shoot_sdk_dynamic_effect/config.json";
    private static final String STICKER_TEST_URL = "http://pre.api-static.shortvideo.example/pss/static/shoot_sdk_dynamic_effect/config.json";
    /**
     * Defaults used until the setters or switchNetWorkType change them.
     */
    private static boolean sCoverModuleEnable = true;
    private static boolean sStarPlanDialogEnable = false;
    private static String sStickerUrl = STICKER_URL;

    public enum SdkNetWork {
        TEST, PRE, RELEASE
    }

    /**
     * Unless switchNetWorkType ran first, the first check always holds, so the release address is
     * stored and kept.
     */
    public static String getBaseMcpApiUrl() {
        if (null == BASE_MCP_API_URL) {
            if (SERVER_TYPE_RELEASE.equals(SERVER_TYPE_RELEASE)) {
                BASE_MCP_API_URL = NEW_API_RELEASE_URL;
            } else if (SERVER_TYPE_PRE.equals(SERVER_TYPE_RELEASE)) {
                BASE_MCP_API_URL = API_PRE_URL;
            } else if (SERVER_TYPE_TEST.equals(SERVER_TYPE_RELEASE)) {
                BASE_MCP_API_URL = NEW_API_TEST_URL;
            } else {
                BASE_MCP_API_URL = NEW_API_TEST_URL;
            }
        }
        Log.i("xlps.enviroment", BASE_MCP_API_URL);
        return atSetting(BASE_MCP_API_URL);
    }

    /**
     * The authority is the app's package name plus .videoprovider, the same text as
     * PROVIDER_VIDEO_SUFFIX.
     */
    public static String getShortVideoProvider() {

        return XunleiShortVideoSdkImpl.getApplicationContext().getPackageName() + ".videoprovider";
    }

    public static boolean isCoverModuleEnable() {
        return sCoverModuleEnable;
    }

    public static boolean isStarPlanDialogShow() {
        return sStarPlanDialogEnable;
    }

    public static String getStickerUrl() {
        return atSetting(sStickerUrl);
    }

    /** The address on the server that the setting "shortvideo.api.base" names, if it is set. */
    private static String atSetting(String url) {
        String base = DebugFlags.getString("shortvideo.api.base", null);
        // Keeps what follows the first slash after the host. With base BASE, the release API
        // address gives BASE alone, and the sticker address gives BASE followed by
        // pss/static/shoot_sdk_dynamic_effect/config.json, so the base should end with a slash.
        return base == null ? url : base + url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1);
    }

    /** The storage hosts uploads go to: Qiniu's own, or BASE/upload when the setting names a server. */
    public static Zone getUploadZone() {
        String base = DebugFlags.getString("shortvideo.api.base", null);
        return base == null ? FixedZone.zone0 : new FixedZone(new String[] {base.substring(base.indexOf("//") + 2) + "upload"});
    }

    public static void setVideoCoverState(boolean anim) {
        sCoverModuleEnable = anim;
    }

    public static void setStarPlanDialogState(boolean show) {
        sStarPlanDialogEnable = show;
    }

    /**
     * TEST also moves stickers to the test address, while PRE keeps the release sticker address; a
     * null type throws NullPointerException at the switch.
     */
    public static void switchNetWorkType(SdkNetWork type) {
        switch (type) {
            case TEST:
                BASE_MCP_API_URL = NEW_API_TEST_URL;
                sStickerUrl = STICKER_TEST_URL;
                break;
            case PRE:
                BASE_MCP_API_URL = API_PRE_URL;
                sStickerUrl = STICKER_URL;
                break;
            case RELEASE:
                BASE_MCP_API_URL = NEW_API_RELEASE_URL;
                sStickerUrl = STICKER_URL;
                break;

        }
    }

    public static final String PROVIDER_VIDEO_SUFFIX = ".videoprovider";
}
