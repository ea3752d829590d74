/*
 * Declares the form-encoded Retrofit POST endpoints for comments: listing a page, adding, deleting
 * by the commenter or by the video author, counting an action such as a praise, and reporting.
 * Each method turns its arguments into form fields named by the Field annotations and returns a
 * YLCall typed to the reply, with the simpler actions sharing CommonResultResponse. Listing pages
 * on lastId together with type and category, and takes the paging size in pageSize.
 */
package com.cyvolio.shortvideo.api.comment;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCall;

/**
 * Fields declared in an interface are implicitly public, static and final, so the values below are
 * compile-time constants that every caller shares.
 */
public interface CommentApiService {

    /**
     * An int, so it can be passed as the int typeId field that every method except
     * delCommentByVideoAuthor takes.
     */
    public int COMMENT_TYPE_ID_SHORTVIDEO = 1;
    /**
     * An int, so it can be passed as the int type field of countComment.
     */
    public int COMMENT_COUNT_TYPE_PRAISE = 1;
    /**
     * These strings have the form of listComment's String category field.
     */
    public String CATEGORY_NEW = "new";
    public String CATEGORY_HOT = "hot";

    /**
     * These strings have the form of listComment's String type field, which is sent together with
     * lastId.
     */
    public String TYPE_REFRESH = "refresh";
    public String TYPE_LOAD_MORE = "loadmore";

    /**
     * 获取评论列表
     */
    @FormUrlEncoded
    @POST("comment/list")
    public YLCall<CommentListResponse> listComment(@Field("tid") String tid, @Field("typeId") int typeId, @Field("lastId") long lastId, @Field("type") String type,
                                                   @Field("pageSize") int pageSize, @Field("category") String category, @Field("sourceId") String sourceId,
                                                   @Field("startTime") long startTime, @Field("videoId") long videoId);

    /**
     * 新增评论
     */
    @FormUrlEncoded
    @POST("comment/add")
    public YLCall<CommentAddResponse> addComment(@Field("tid") String tid, @Field("typeId") int typeId, @Field("cid") String cid, @Field("comment") String comment,
                                                 @Field("triggerId") String triggerId, @Field("sourceId") String sourceId, @Field("videoId") String videoId);

    /**
     * 删除评论
     */
    @FormUrlEncoded
    @POST("comment/del")
    public YLCall<CommonResultResponse> delComment(@Field("tid") String tid, @Field("typeId") int typeId, @Field("cid") long cid);

    /**
     * 作者删除评论
     */
    @FormUrlEncoded
    @POST("comment/author/del")
    public YLCall<CommonResultResponse> delCommentByVideoAuthor(@Field("tid") String tid, @Field("cid") long cid, @Field("videoId") long videoId);

    /**
     * 评论计数（如点赞）
     */
    @FormUrlEncoded
    @POST("comment/count")
    public YLCall<CommonResultResponse> countComment(@Field("tid") String tid, @Field("typeId") int typeId, @Field("cid") long cid, @Field("type") int type,
                                                     @Field("sourceId") String sourceId);

    /**
     * 积累举报数
     */
    @FormUrlEncoded
    @POST("comment/report")
    public YLCall<CommonResultResponse> reportComment(@Field("tid") String tid, @Field("typeId") int typeId, @Field("cid") long cid, @Field("type") int type);

}
