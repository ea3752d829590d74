package com.cyvolio.shortvideo.api.push;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.o;

/**
 * Push registration endpoints. Bind and unbind send the same five fields, so a field added to one
 * call belongs in the other.
 */
public interface MiPushService {
    @e
    @o(a = "mipush/reginfo/bind")
    YLCallImpl<CommonResultResponse> bindRegInfo(@c(a = "packageName") String packageName, @c(a = "regId") String regId, @c(a = "buildNo") String buildNo, @c(a = "channel") String channel, @c(a = "passThrough") int pass_through);

    @e
    @o(a = "mipush/reginfo/unbind")
    YLCallImpl<CommonResultResponse> unbindRegInfo(@c(a = "packageName") String packageName, @c(a = "regId") String regId, @c(a = "buildNo") String buildNo, @c(a = "channel") String channel, @c(a = "passThrough") int pass_through);
}
