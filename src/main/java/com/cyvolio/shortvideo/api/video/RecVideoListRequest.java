/*
 * Requests recommended videos from rec.list at API version 1.2. The constructor sets the required
 * position and interface id, stamps the client version from the application instance, turns the
 * comment flag into an int and always sets separateTag to "1". All ext_ fields stay null until
 * callers assign them after construction.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;
import com.cyvolio.shortvideo.utils.AppInfoUtils;

@RestMethodUrl("rec.list")
@ApiVersion("1.2")
@OptionalTicket
public class RecVideoListRequest extends VideoRequestBase<RecVideoListResponse> {
    /**
     * Values for ext_loadType; this class never assigns them itself, so a caller has to copy one
     * into ext_loadType.
     */
    public static final String LOAD_TYPE_FIRST_LOAD = "firstLoad";
    public static final String LOAD_TYPE_LOAD_MORE = "loadMore";
    public static final String LOAD_TYPE_REFRESH = "refresh";

    @RequiredParam("position")
    private String position;
    @RequiredParam("interfaceId")
    private String interfaceId;
    @RequiredParam("clientV")
    private String clientV;
    @OptionalParam("withComment")  //是否需要推荐的评论
    private int withComment;

    @OptionalParam("separateTag")
    public String separateTag;

    /**
     * The ext_ paging and targeting values are Strings, so a caller converts numbers first; page
     * 2, for example, goes in as "2".
     */
    @OptionalParam("ext_page")
    public String ext_page;
    @OptionalParam("ext_size")
    public String ext_size;
    @OptionalParam("ext_gender")
    public String ext_gender;
    @OptionalParam("ext_openAppNum")
    public String ext_openAppNum;
    @OptionalParam("ext_needLoginVideo")
    public String ext_needLoginVideo;
    @OptionalParam("ext_loadType")
    public String ext_loadType;

    public RecVideoListRequest(String position, String interfaceId, boolean requestRecComment) {
        this.position = position;
        this.interfaceId = interfaceId;
        this.clientV = AppInfoUtils.getClientVersion(ShortVideoApplication.getInstance());
        // The server gets an int, so true becomes 1 and false becomes 0.
        this.withComment = requestRecComment ? 1 : 0;
        this.separateTag = "1";
    }
}
