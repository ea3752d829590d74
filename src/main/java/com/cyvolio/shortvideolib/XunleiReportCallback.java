/*
 * Host-implemented sink for the SDK's analytics events, plus activity resume and pause hooks.
 */
package com.cyvolio.shortvideolib;

import android.content.Context;

import java.util.Map;

/**
 * 友联sdk统一数据上报接口
 */
public interface XunleiReportCallback {
    /**
     * 所有预置上传事件都会回调到该方法，开发者需要自行统计上报
     */
    void onReport(String id, Map<String, String> props);

    void onActivityResume(Context context);

    void onActivityPause(Context context);
}
