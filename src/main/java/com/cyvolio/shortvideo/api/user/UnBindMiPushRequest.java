/*
 * Builds a ticketed POST that unbinds this install from Xiaomi push. The constructor fills every
 * parameter from the given Context and fixed values, so callers only construct it and send it.
 */
package com.cyvolio.shortvideo.api.user;

import android.content.Context;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.push.xiaomi.MiPushRegIdProvider;
import com.cyvolio.shortvideo.utils.AppInfoUtils;

/**
 * 功能说明：小米推送反绑定接口
 */
@HttpMethod("POST")
@RestMethodUrl("mipush.reginfo.unbind")
@NeedTicket
public class UnBindMiPushRequest extends ShortVideoRequestBase<UnBindMiPushResponse> {
    @RequiredParam("regId")
    public String regId;  // 小米推送的 regId

    @OptionalParam("passThrough")
    public int passThrough;  // 0 通知栏  1 透传

    @RequiredParam("packageName")
    public String packName;

    @RequiredParam("buildNo")
    public String buildNo;

    @RequiredParam("channel")
    public String channel;

    public UnBindMiPushRequest(Context context) {
        packName = context.getPackageName();
        // The regId is read once, at construction, so the request carries whatever id the provider
        // holds at that moment.
        regId = MiPushRegIdProvider.getRegId(context);
        buildNo = AppInfoUtils.getBuildNo(context);
        // The channel is a fixed literal rather than a build setting, so every install sends the
        // same value here.
        channel = "shortvideo";
        passThrough = 0;
    }
}
