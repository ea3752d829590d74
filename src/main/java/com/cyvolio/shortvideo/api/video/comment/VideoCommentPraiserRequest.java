/*
 * Describes a POST to comment.praiser at API version 1.0, sent with an optional ticket, that asks
 * for praise data on a video's comments. The reply is read as a CommonResultResponse. There is no
 * constructor, so callers set the public fields directly.
 */
package com.cyvolio.shortvideo.api.video.comment;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

@HttpMethod("POST")
@RestMethodUrl("comment.praiser")
@ApiVersion("1.0")
@OptionalTicket
public class VideoCommentPraiserRequest extends VideoRequestBase<CommonResultResponse> {

	/**
	 * 该参数已经取消了含义
	 */
	@RequiredParam("offset")
	public int offset;

	/**
	 * 该参数已经取消了含义
	 */
	@RequiredParam("size")
	public int size;

	/**
	 * 子评论id，带上后才能查询对某评论的点赞数量
	 */
	@OptionalParam("cid")
	public long cid;

	/**
	 * 上一页最后一条主评论的id
	 * 以此查询主评论的点赞数量
	 */
	@RequiredParam("tid")
	public String tId;

	/**
	 * 短视频app-1，来自mini app：2，来自H5页面：4
	 */
	@RequiredParam("typeId")
	public int typeId;

	/**
	 * Defaults to 3, so this value is sent unless the caller overwrites the field.
	 */
	@OptionalParam("appCommentId")
	public int appCommentId = 3;

	@OptionalParam("videoId")
	public String videoId;
}
