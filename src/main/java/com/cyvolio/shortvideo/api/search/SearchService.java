/*
 * Retrofit interface with one form-encoded POST to file/search. Retrofit generates the
 * implementation, and each argument is sent as the form field named in its annotation.
 */
package com.cyvolio.shortvideo.api.search;

import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SearchService {

    /**
     * 搜索
     */
    @FormUrlEncoded
    @POST("file/search")
    YLCallImpl<SearchResponse> search(@Field("type") String searchType,
                                      @Field("keyword") String keyword,
                                      @Field("startKey") String startKey,
                                      @Field("pageSize") int pageSize,
                                      @Field("musicVideo") int filterMusic);

}
