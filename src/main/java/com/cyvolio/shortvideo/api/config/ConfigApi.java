package com.cyvolio.shortvideo.api.config;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.o;

public interface ConfigApi {
    /**
     * Open videos are queried by gender, and top banners by v.
     */
    @e
    @o(a = "config/open/video/query")
    YLCallImpl<OpenVideoListResponse> getOpenVideos(@c(a = "gender") String gender);

    @e
    @o(a = "config/top/video/query")
    YLCallImpl<TopBannerOperationResponse> getTopBanners(@c(a = "v") String v);
}
