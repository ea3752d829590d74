/*
 * Retrofit endpoints that bind and unbind a push registration id on the server. Both methods send
 * the same five form fields: package name, registration id, build number, channel, and a
 * passThrough int.
 */
package com.cyvolio.shortvideo.api.push;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MiPushService {
    /**
     * Bind and unbind differ only in their path. Unbinding therefore needs the same values that
     * were used when binding.
     */
    @FormUrlEncoded
    @POST("mipush/reginfo/bind")
    YLCallImpl<CommonResultResponse> bindRegInfo(@Field("packageName") String packageName, @Field("regId") String regId, @Field("buildNo") String buildNo, @Field("channel") String channel, @Field("passThrough") int pass_through);

    @FormUrlEncoded
    @POST("mipush/reginfo/unbind")
    YLCallImpl<CommonResultResponse> unbindRegInfo(@Field("packageName") String packageName, @Field("regId") String regId, @Field("buildNo") String buildNo, @Field("channel") String channel, @Field("passThrough") int pass_through);
}
