/*
 * Retrofit interface with one form-encoded POST to tag/hot; index, pageSize and hotTagV are sent
 * as the fields index, pageSize and v.
 */
package com.cyvolio.shortvideo.api.topic;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TopicService {

    /**
     * 获取热门话题列表
     */
    @FormUrlEncoded
    @POST("tag/hot")
    YLCallImpl<TopicHotResponse> getHotTags(
            @Field("index") int index,
            @Field("pageSize") int pageSize,
            @Field("v") String hotTagV
    );
}
