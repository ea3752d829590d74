/*
 * Retrofit endpoints that fetch server-side configuration: one for the open-video list, filtered
 * by gender, and one for the top banners.
 */
package com.cyvolio.shortvideo.api.config;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ConfigApi {
    @FormUrlEncoded
    @POST("config/open/video/query")
    YLCallImpl<OpenVideoListResponse> getOpenVideos(@Field("gender") String gender);

    @FormUrlEncoded
    @POST("config/top/video/query")
    YLCallImpl<TopBannerOperationResponse> getTopBanners(@Field("v") String v);
}
