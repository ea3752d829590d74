/*
 * Declares the Retrofit endpoints for listing, adding, deleting, reporting and counting comments.
 * Each method sends a form-encoded POST built from its @Field arguments. It returns a YLCallImpl
 * that the caller must run to get the typed response. Retrofit turns each argument into text, and
 * it leaves out a field whose value is null.
 */
package com.cyvolio.shortvideo.api.comment;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommentApi {
    /**
     * Paging is driven by lastId and pageSize. The other fields (video, source, category, start
     * time, extCid, v) are passed through as given. They all go to the server in one form.
     */
    @FormUrlEncoded
    @POST("comment/list")
    YLCallImpl<CommentListResponse> listComments(
            @Field("tid") String tid,
            @Field("typeId") int typeId,
            @Field("lastId") long lastId,
            @Field("type") String type,
            @Field("pageSize") int pageSize,
            @Field("category") String category,
            @Field("sourceId") String sourceId,
            @Field("startTime") long startTime,
            @Field("videoId") long videoId,
            @Field("extCid") String extCid,
            @Field("v") String v
    );

    /**
     * Unlike the delete and report calls, cid and videoId are Strings here, so a caller can pass
     * null to leave them out of the form. The result can be checked against the constants in
     * CommentAddResponse.
     */
    @FormUrlEncoded
    @POST("comment/add")
    YLCallImpl<CommentAddResponse> addComment(
            @Field("tid") String tid,
            @Field("typeId") int typeId,
            @Field("cid") String cid,
            @Field("comment") String comment,
            @Field("triggerId") String triggerId,
            @Field("sourceId") String sourceId,
            @Field("videoId") String videoId,
            @Field("atList") String atList
    );

    /**
     * Identifies the comment by tid, typeId and the numeric cid.
     */
    @FormUrlEncoded
    @POST("comment/del")
    YLCallImpl<CommonResultResponse> deleteComment(
            @Field("tid") String tid,
            @Field("typeId") int typeId,
            @Field("cid") long cid
    );

    /**
     * A separate path from comment/del. It sends tid, cid and videoId but no typeId.
     */
    @FormUrlEncoded
    @POST("comment/author/del")
    YLCallImpl<CommonResultResponse> deleteAuthorComment(
            @Field("tid") String tid,
            @Field("cid") long cid,
            @Field("videoId") long videoId
    );

    /**
     * The type field is an int here, while in listComments it is a String.
     */
    @FormUrlEncoded
    @POST("comment/report")
    YLCallImpl<CommonResultResponse> reportComment(
            @Field("tid") String tid,
            @Field("typeId") int typeId,
            @Field("cid") long cid,
            @Field("type") int type
    );

    /**
     * Returns the shared CommonResultResponse rather than a dedicated count type.
     */
    @FormUrlEncoded
    @POST("comment/count")
    YLCallImpl<CommonResultResponse> countComments(
            @Field("tid") String tid,
            @Field("typeId") int typeId,
            @Field("cid") long cid,
            @Field("type") int type,
            @Field("sourceId") String sourceId
    );
}
