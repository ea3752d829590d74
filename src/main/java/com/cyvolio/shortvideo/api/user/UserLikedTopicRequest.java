package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

/**
 * 功能说明：用户喜欢的标签请求
 */
@RestMethodUrl("file.getFollowedTag")
@OptionalTicket
public class UserLikedTopicRequest extends UserRequestBase<UserLikedTopicResponse> {

    /** 获取的标签数量  */
    @OptionalParam("count")
    public int count;

    /** startKey 首次请求无需传，后续靠它进行翻页 */
    @OptionalParam("startKey")
    public String startKey;

    /** userId 需要获取的用户的ID 没有此参数，表示获取自己的用户id  */
    @OptionalParam("userId")
    public long userId;

    /** musicVideo 是否merge一个标签 1为不merge 0 为merge */
    @OptionalParam("musicVideo")
    public int musicVideo = 1;
}
