/*
 * Declares a Retrofit form-encoded POST to file/play returning a YLCall. length and playTime are
 * Integer, so callers may pass null, and Retrofit leaves a null field out of the form.
 */
package com.cyvolio.shortvideo.api.video;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.cyvolio.shortvideo.common.http.YLCall;

public interface VideoApiService {
    @POST("file/play")
    @FormUrlEncoded
    YLCall<VideoPlayResponse> playVideo(@Field("videoId") long videoId, @Field("gcid") String gcid,
                                        @Field("playType") String playType, @Field("length") Integer length,
                                        @Field("playTime") Integer playTime, @Field("pageName") String pageName);
}
