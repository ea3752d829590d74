/*
 * Requests recommended topics from topic.recommend. Its fields start with defaults: pid 20,
 * recType "tag", mainName "0", a timeTick read from the clock and the app's package name.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;

@RestMethodUrl("topic.recommend")
public class TopicRecommendRequest extends ShortVideoRequestBase<TopicRecommendResponse> {

    @RequiredParam("pid")
    public int pid = 20;

    @RequiredParam("recType")
    public String recType = "tag";

    @OptionalParam("mainName")
    public String mainName = "0";

    @OptionalParam("pageName")
    public String pageName;

    /**
     * timeTick is captured when the object is built, not when it is sent, so an object that is
     * kept and reused later sends its old time.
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
     * ext_startKey is a String here but a long in UserRecommendRequest.
     */
    @OptionalParam("ext_startKey")
    public String ext_startKey;
}
