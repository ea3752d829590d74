/*
 * Builds a ticket-bearing POST to mipush.reginfo.bind that sends the app's package, push
 * registration id, build number and channel, with the reply parsed as BindMiPushResponse.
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

@HttpMethod("POST")
@RestMethodUrl("mipush.reginfo.bind")
@NeedTicket
public class BindMiPushRequest extends ShortVideoRequestBase<BindMiPushResponse> {

    @RequiredParam("packageName")
    public String packName;

    @RequiredParam("regId")
    public String regId;

    @RequiredParam("buildNo")
    public String buildNo;

    @RequiredParam("channel")
    public String channel;

    @OptionalParam("passThrough")
    public int passThrough;

    /**
     * Fills every parameter from the Context: the package name, the id held by MiPushRegIdProvider
     * and the build number from AppInfoUtils, while channel is fixed to shortvideo and passThrough
     * to 0, so callers only construct and send.
     */
    public BindMiPushRequest(Context context) {
        packName = context.getPackageName();
        regId = MiPushRegIdProvider.getRegId(context);
        buildNo = AppInfoUtils.getBuildNo(context);
        channel = "shortvideo";
        passThrough = 0;
    }
}
