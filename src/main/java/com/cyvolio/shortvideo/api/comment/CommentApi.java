package com.cyvolio.shortvideo.api.comment;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.o;

/**
 * Comment endpoints. cid and videoId are sent as strings when adding but as longs elsewhere, so
 * callers convert per call.
 */
public interface CommentApi {
    /**
     * Pages through comments with lastId and pageSize.
     */
    @e
    @o(a = "comment/list")
    YLCallImpl<CommentListResponse> listComments(
            @c(a = "tid") String tid,
            @c(a = "typeId") int typeId,
            @c(a = "lastId") long lastId,
            @c(a = "type") String type,
            @c(a = "pageSize") int pageSize,
            @c(a = "category") String category,
            @c(a = "sourceId") String sourceId,
            @c(a = "startTime") long startTime,
            @c(a = "videoId") long videoId,
            @c(a = "extCid") String extCid,
            @c(a = "v") String v
    );

    @e
    @o(a = "comment/add")
    YLCallImpl<CommentAddResponse> addComment(
            @c(a = "tid") String tid,
            @c(a = "typeId") int typeId,
            @c(a = "cid") String cid,
            @c(a = "comment") String comment,
            @c(a = "triggerId") String triggerId,
            @c(a = "sourceId") String sourceId,
            @c(a = "videoId") String videoId,
            @c(a = "atList") String atList
    );

    @e
    @o(a = "comment/del")
    YLCallImpl<CommonResultResponse> deleteComment(
            @c(a = "tid") String tid,
            @c(a = "typeId") int typeId,
            @c(a = "cid") long cid
    );

    /**
     * Unlike del, this call sends videoId and no typeId.
     */
    @e
    @o(a = "comment/author/del")
    YLCallImpl<CommonResultResponse> deleteAuthorComment(
            @c(a = "tid") String tid,
            @c(a = "cid") long cid,
            @c(a = "videoId") long videoId
    );

    @e
    @o(a = "comment/report")
    YLCallImpl<CommonResultResponse> reportComment(
            @c(a = "tid") String tid,
            @c(a = "typeId") int typeId,
            @c(a = "cid") long cid,
            @c(a = "type") int type
    );

    /**
     * The result arrives as a plain CommonResultResponse, with no typed count field.
     */
    @e
    @o(a = "comment/count")
    YLCallImpl<CommonResultResponse> countComments(
            @c(a = "tid") String tid,
            @c(a = "typeId") int typeId,
            @c(a = "cid") long cid,
            @c(a = "type") int type,
            @c(a = "sourceId") String sourceId
    );
}
