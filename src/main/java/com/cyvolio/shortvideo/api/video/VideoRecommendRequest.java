/*
 * Builds a file.list request at API version 1.3, typed to VideoRecommendResponse, whose settings
 * come from a type switch in the constructor. TYPE_VIDEO and every other type value pick two
 * different presets for pid, recType, category and pageSize.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;

@HttpMethod("POST")
@RestMethodUrl("file.list")
@ApiVersion("1.3")
public class VideoRecommendRequest extends VideoRequestBase<VideoRecommendResponse> {

    /**
     * Constants named for reference pages; the constructor forwards its refPage argument
     * unchecked.
     */
    public static final String REF_PAGE_NEW = "new";
    public static final String REF_PAGE_FOLLOW = "follow";
    public static final String REF_PAGE_REC = "rec";

    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_VIDEO = 2;

    @RequiredParam("pid")
    public int pid;

    @RequiredParam("recType")
    public String recType;

    @OptionalParam("version")
    public String version;

    @RequiredParam("category")
    public String category;

    @OptionalParam("pageIndex")
    public String pageIndex;

    @RequiredParam("pageSize")
    public int pageSize;

    @OptionalParam("packageName")
    public String packageName;

    @OptionalParam("sessionId")
    public String sessionId;

    @RequiredParam("timeTick")
    public String timeTick;

    @RequiredParam("mainName")
    public String mainName;

    @OptionalParam("ext_refPage")
    public String extRefPage;

    public VideoRecommendRequest(long sessionId, int index, int type, String refPage) {
        // Only TYPE_VIDEO (2) takes this branch: pid 13, one item per page, and refPage is passed
        // on as ext_refPage.
        if (type == TYPE_VIDEO) {
            this.pid = 13;
            this.recType = "shortVideo";
            this.category = "commend";
            this.pageSize = 1;
            extRefPage = refPage;  // page ref
        } else {
            // TYPE_COMMENT (1) and any unlisted type land here, asking for four items with pid 18;
            // refPage is ignored and ext_refPage stays null.
            this.pid = 18;
            this.recType = "video";
            this.category = "detailcommend";
            this.pageSize = 4;
        }

        // The session id is sent as mainName in decimal text, so 1234 becomes "1234"; version and
        // the sessionId field are never set here and stay null.
        this.mainName = String.valueOf(sessionId);
        this.timeTick = String.valueOf(System.currentTimeMillis());
        this.packageName = ShortVideoApplication.getInstance().getPackageName();
        this.pageIndex = String.valueOf(index);
    }
}
