/*
 * Requests recommended users from user.recommend with the same defaults as TopicRecommendRequest,
 * including recType "tag", except that pid is 19 and ext_startKey is a long.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@OptionalTicket
@RestMethodUrl("user.recommend")
public class UserRecommendRequest extends ShortVideoRequestBase<UserRecommendResponse> {
    @RequiredParam("pid")
    public int pid = 19;

    @RequiredParam("recType")
    public String recType = "tag";

    @OptionalParam("mainName")
    public String mainName = "0";

    @OptionalParam("pageName")
    public String pageName;

    /**
     * Fixed when the object is created, so a request built early and sent later carries that
     * earlier time.
     */
    @RequiredParam("timeTick")
    public String timeTick = String.valueOf(System.currentTimeMillis());

    @OptionalParam("packageName")
    public String packageName = ShortVideoApplication.getInstance().getPackageName();

    @OptionalParam("ext_userId")
    public long userId;

    @OptionalParam("ext_pageSize")
    public long pageSize;

    /**
     * A long, so its unset value is 0 rather than null.
     */
    @OptionalParam("ext_startKey")
    public long ext_startKey;
}
