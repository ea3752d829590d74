/*
 * Declares the form-encoded POST that fetches remote configuration, sending the device id and the
 * last stored update time as the version.
 */
package com.cyvolio.shortvideo.common.configure;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ConfigureApi {

    @FormUrlEncoded
    @POST("configure/get")
    YLCallImpl<ConfigureResponse> getConfigure(@Field("guid") String guid, @Field("lastUpdateTime") Long version);
}
