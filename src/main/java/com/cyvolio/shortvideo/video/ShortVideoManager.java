/*
 * Fetches pages of short videos from the backend and runs single-video actions such as like,
 * share, play report, spam report and delete. The three public list loaders all go through
 * loadVideos. It picks one of three fetchers by category, turns each VideoResponse into a
 * ShortVideo with toShortVideo, and packs the outcome into a VideoListPage whose pageSize field
 * holds an error code. Tag, music and location lists also post a side event on the RxBus
 * describing the list's subject. Most action methods hand their request to ThreadUtils.execute and
 * announce results as RankedItem events carrying an error code, an action number and the video id.
 * The local like, upload and gold values in UserSession change only after the server reports
 * success.
 */
package com.cyvolio.shortvideo.video;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.video.RecVideoListResponse;
import com.cyvolio.shortvideo.api.video.VideoApi;
import com.cyvolio.shortvideo.api.video.VideoAlbumRequest;
import com.cyvolio.shortvideo.api.video.VideoAlbumResponse;
import com.cyvolio.shortvideo.api.video.VideoExpoRequest;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.michael.corelib.internet.core.NetWorkException;
import com.cyvolio.shortvideo.api.video.VideoListResponse;
import com.cyvolio.shortvideo.api.video.VideoPlayResponse;
import com.cyvolio.shortvideo.api.video.VideoPraiseResponse;
import com.cyvolio.shortvideo.api.video.VideoResponse;
import com.cyvolio.shortvideo.api.video.VideoShareResponse;
import com.cyvolio.shortvideo.api.video.VideoUnPraiseResponse;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.YLCallImpl;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.video.event.VideoEvent;
import com.cyvolio.shortvideo.video.model.DownloadInfo;
import com.cyvolio.shortvideo.video.model.LocationInfoEvent;
import com.cyvolio.shortvideo.video.model.RankedItem;
import com.cyvolio.shortvideo.video.model.VideoListPage;
import com.cyvolio.shortvideo.video.model.VideoOwnerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;

/**
 * Singleton that wraps VideoApi. List loads run on the caller's thread and return a VideoListPage.
 * Single-video actions run inside ThreadUtils.execute and report back only through RxBus events.
 */
public class ShortVideoManager implements Permissions {
    /**
     * Set once by getInstance; volatile makes the double-checked locking there publish a fully
     * built object to other threads.
     */
    private static volatile ShortVideoManager instance;

    /**
     * Application context rather than the caller's, so the singleton holds no Activity; used for
     * network checks, album and exposure requests, and toasts.
     */
    private Context appContext;
    /**
     * Built once from HttpClientManager's default Retrofit; every direct backend call here goes
     * through it, while album and exposure requests go through InternetUtil instead.
     */
    private VideoApi videoApi;

    private ShortVideoManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.videoApi = HttpClientManager.getInstance(context).getDefaultRetrofit().create(VideoApi.class);
    }

    /**
     * Serves the Hot and New feeds from the recommendation endpoint and reshapes its answer into a
     * VideoListResponse, so loadVideos can treat it like the other lists. Returns null when the
     * body is missing or its code is non-zero; an IOException passes up to loadVideos.
     */
    private VideoListResponse fetchRecVideoList(VideoListCategory category, String requestType, int index, int pageSize) throws IOException {
        VideoListResponse result = null;
        String sceneType;
        String channel;
        // Hot sends scene "rec" with channel "10"; any other category, which from loadVideos can
        // only be New, sends "new" with "11".
        if (VideoListCategory.Hot == category) {
            sceneType = "rec";
            channel = "10";
        } else {
            sceneType = "new";
            channel = "11";
        }
        String refreshType;
        // Maps the caller's request type to the server's spelling: "loadmore" becomes "loadMore",
        // "refresh" stays, and "open" or anything else becomes "firstLoad".
        if ("loadmore".equals(requestType)) {
            refreshType = "loadMore";
        } else if ("refresh".equals(requestType)) {
            refreshType = "refresh";
        } else {
            refreshType = "firstLoad";
        }
        String sex = UserApiImpl.getInstance().getSavedGender();
        // Each open of the Hot feed bumps the stored counter before it is read below, so an open
        // starting from a counter of 0 sends "1".
        if ("open".equals(requestType) && VideoListCategory.Hot == category) {
            PrefsHelper.incrementOpenHotListNum();
        }
        // The counter is sent on every Hot or New request, including refresh and load-more, not
        // only on opens.
        String back = String.valueOf(PrefsHelper.getOpenHotListNum());
        String deviceId = AppUtils.getDeviceId(ShortVideoApplication.getInstance());
        RecVideoListResponse response = this.videoApi.listRecommended(sceneType, deviceId, channel, String.valueOf(index), String.valueOf(pageSize), refreshType, back, sex, 1, 1, "1.2").executeBody();
        if (response == null || response.code != 0) {
            return null;
        }
        result = new VideoListResponse();
        // Only items carrying a hotVideoDTO are kept; three items where one lacks it give a
        // two-element array, and zero kept items leave data unset instead of an empty array.
        if (response.items != null) {
            List<VideoResponse> data = new ArrayList<>();
            for (RecVideoListResponse.Item item : response.items) {
                if (item.hotVideoDTO != null) {
                    data.add(item.hotVideoDTO);
                }
            }
            if (data.size() > 0) {
                result.data = data.toArray(new VideoResponse[0]);
            }
        }
        result.hasMore = response.hasMore;
        return result;
    }

    /**
     * Liked-videos list for user uid, paged by nextToken; the response is returned as-is when its
     * code is 0, else null.
     */
    private VideoListResponse fetchLikedVideoList(String nextToken, int pageSize, String requestType, long uid) throws IOException {
        VideoListResponse response = this.videoApi.listLikedVideos(uid, pageSize, nextToken, 1, requestType, "1.1").executeBody();
        if (response == null || response.code != 0) {
            return null;
        }
        return response;
    }

    /**
     * Serves every category that loadVideos does not send to the recommendation or liked
     * endpoints. It chooses the server list type from the category and turns absent filters into
     * nulls.
     */
    private VideoListResponse fetchUserVideoList(String nextToken, int pageSize, String requestType, VideoListCategory category, String tag, long musicId, String locationCode, long uid) throws IOException {
        VideoListResponse response = null;
        String peer = ShortVideoApplication.getInstance().getPackageName();
        // Current time in milliseconds, so this value differs on each request.
        String clientVersion = String.valueOf(System.currentTimeMillis());
        String type;
        // isNewCategory is tested first, so a category it accepts gets "new" even if a later
        // branch would also match.
        if (category.isNewCategory()) {
            type = "new";
        } else if (VideoListCategory.Own == category || VideoListCategory.Other == category) {
            type = "user";
        } else if (VideoListCategory.Followed == category) {
            type = "followFeed";
        } else if (category == VideoListCategory.OwnLiked || category == VideoListCategory.OtherLiked) {
            type = "like";
        } else {
            type = "hot";
        }
        // A non-positive uid or musicId means no filter and is sent as null.
        Long uidParam = uid > 0 ? Long.valueOf(uid) : null;
        Long musicIdParam = musicId > 0 ? Long.valueOf(musicId) : null;
        // Page size is clamped: 25 or -1 become 20, while 0 through 20 pass unchanged.
        if (pageSize > 20 || pageSize < 0) {
            pageSize = 20;
        }
        // Empty strings are sent as null, the same as null itself.
        String tokenParam = !TextUtils.isEmpty(nextToken) ? nextToken : null;
        String tagParam = !TextUtils.isEmpty(tag) ? tag : null;
        String locationParam = !TextUtils.isEmpty(locationCode) ? locationCode : null;
        // The category name from getCategoryName is sent too, so TagHot goes out with "tag_hot".
        response = this.videoApi.listFiles(21, peer, "shortVideo", clientVersion, type, pageSize, tokenParam, "desc", tagParam, uidParam, musicIdParam, locationParam, 1, requestType, getCategoryName(category), "1.3").executeBody();
        if (response == null || response.code != 0) {
            response = null;
        }
        return response;
    }

    /**
     * Public and static; TopicManager also calls it. Copies server fields onto a new ShortVideo,
     * fills a few with fallbacks, and returns null for null input.
     */
    public static ShortVideo toShortVideo(VideoResponse vr) {
        if (vr == null) {
            return null;
        }
        ShortVideo result = new ShortVideo();
        result.rowKey = vr.rowkey;
        result.videoId = vr.videoId;
        // When the server sends no positive videoId, the row key is parsed instead: rowkey "12345"
        // gives 12345, while a non-numeric key keeps the server's value.
        if (result.videoId <= 0 && !TextUtils.isEmpty(result.rowKey)) {
            try {
                result.videoId = Long.parseLong(result.rowKey);
            } catch (NumberFormatException e) {
            }
        }
        result.gcid = vr.gcid;
        result.realGcid = vr.realGcid;
        result.status = vr.status;
        result.path = vr.path;
        result.title = vr.title;
        result.titleTags = vr.titleTags;
        result.videoTags = VideoTag.locate(vr.title, vr.titleTags);
        result.adminTags = vr.adminTags;
        result.size = vr.size;
        result.length = vr.length;
        result.width = vr.width;
        result.height = vr.height;
        result.createTime = vr.createTime;
        result.issueTime = vr.issueTime;
        result.downloadNum = vr.downloadNum;
        result.totalCount = vr.totalCount;
        // The server's praise count and praised flag become the like fields here.
        result.likeNum = vr.praiseNum;
        result.isLiked = vr.praised;
        result.isFollowed = vr.followed;
        result.shareNum = vr.shareNum;
        result.playNum = vr.playNum;
        result.thumbUrl = vr.vframeUrl;
        // Falls back to the logo thumbnail when no logo-free one is sent.
        result.thumbUrlWithoutLogo = TextUtils.isEmpty(vr.vframeNoLogoUrl) ? vr.vframeUrl : vr.vframeNoLogoUrl;
        result.thumb300Url = vr.vframe300Url;
        result.thumb98Url = vr.vframe98Url;
        result.animatedUrl = vr.animatedUrl;
        result.userName = vr.userName;
        result.downloadable = vr.downloadable;
        // commentCount is left unset when commentData is absent.
        if (vr.commentData != null) {
            result.commentCount = vr.commentData.rcount;
        }
        // The rotated play url wins when present; otherwise the plain play url is used.
        if (TextUtils.isEmpty(vr.rotatedPlayUrl)) {
            result.videoUrl = vr.playUrl;
        } else {
            result.videoUrl = vr.rotatedPlayUrl;
        }
        result.videoLogoUrl = vr.playLogoUrl;
        result.userId = vr.userId;
        result.headIconUrl = vr.headIconUrl;
        result.userTypes = vr.userTypes;
        result.userType = UserInfo.maxTypeKey(vr.userTypes);
        result.sex = vr.sex;
        result.hotNum = vr.hotNum;
        result.introduction = vr.introduction;
        result.original = vr.original;
        result.encryptType = vr.encryptType;
        result.youliaoValue = vr.youliaoValue;
        result.logo = vr.logo;
        result.audioId = vr.audioId;
        result.audioTitle = vr.audioTitle;
        result.audioSinger = vr.audioSinger;
        result.audioPosterUrl = vr.audioPosterUrl;
        result.locationCode = vr.locationCode;
        result.locationName = vr.locationName;
        result.locationType = vr.locationType;
        return result;
    }

    /**
     * The single path behind refreshVideos, openVideos and loadMoreVideos: it fetches, converts,
     * posts the category side events and returns the page. An IOException becomes an error code
     * instead of being thrown.
     */
    private VideoListPage loadVideos(String nextToken, int index, int pageSize, long uploadCount, String requestType, VideoListCategory category, String tag, long musicId, String locationCode, long uid) {
        VideoListResponse response = null;
        int errorCode = -1;
        boolean hasNext = false;
        try {
            // Hot and New go to the recommendation endpoint, both liked lists go to the liked
            // endpoint, and every other category goes to the general list endpoint.
            if (VideoListCategory.Hot == category || VideoListCategory.New == category) {
                response = fetchRecVideoList(category, requestType, index, pageSize);
            } else if (category == VideoListCategory.OwnLiked || category == VideoListCategory.OtherLiked) {
                response = fetchLikedVideoList(nextToken, pageSize, requestType, uid);
            } else {
                response = fetchUserVideoList(nextToken, pageSize, requestType, category, tag, musicId, locationCode, uid);
            }
            // A null result here means a missing body or a non-zero server code, which is reported
            // as -2, the same as a failed request.
            if (response != null) {
                hasNext = response.hasMore;
                errorCode = 0;
            } else {
                hasNext = false;
                errorCode = -2;
            }
        } catch (IOException e) {
            LogUtils.info("ShortVideoManager", "load remote video failed");
            // -1 when there is no network, -2 when the request itself failed
            if (ConnectivityUtils.isNetworkConnected(this.appContext)) {
                errorCode = -2;
            } else {
                errorCode = -1;
            }
            hasNext = false;
        }
        int totalCount = 0;
        List<ShortVideo> videos = null;
        // videos stays null, not empty, when there is no response or it holds no data.
        if (!(response == null || response.data == null)) {
            totalCount = response.count;
            videos = new ArrayList<>();
            for (VideoResponse vr : response.data) {
                videos.add(toShortVideo(vr));
            }
        }
        // On a liked list whose uid is the signed-in user, every returned video is marked liked,
        // whatever the server's praised flag says.
        if ((category == VideoListCategory.OwnLiked || category == VideoListCategory.OtherLiked) && uid == UserSession.getInstance().getUid() && videos != null && !videos.isEmpty()) {
            for (ShortVideo item : videos) {
                item.isLiked = true;
            }
        }
        boolean isOpen = "open".equals(requestType);
        String categoryName = getCategoryName(category);
        // Tag, music and location lists post their info event even when the request failed, with
        // only the request-side fields set; other categories post nothing.
        switch (category) {
            case TagHot:
            case TagNew: {
                // The first video's thumbnail becomes the tag's cover; it is null when no videos
                // came back.
                String coverUrl = null;
                if (!(videos == null || videos.isEmpty())) {
                    ShortVideo first = videos.get(0);
                    coverUrl = first == null ? null : first.thumbUrl;
                }
                saveTagInfo(response, tag, categoryName, isOpen, coverUrl);
                break;
            }
            case MusicHot:
            case MusicNew:
                saveMusicInfo(response, musicId, categoryName, isOpen);
                break;
            case LocationHot:
            case LocationNew:
                saveLocationInfo(response, locationCode, categoryName, isOpen);
                break;
            default:
                break;
        }
        // VideoListPage fields carry more than their names say: pageSize is the error code (0 ok,
        // -1 no network, -2 request failed), timestamp is the caller's uploadCount, and cursor is
        // the request type.
        VideoListPage vp = new VideoListPage();
        vp.videos = videos;
        vp.count = totalCount;
        vp.title = tag;
        vp.category = category;
        vp.hasMore = hasNext;
        // Echoes the token that was sent, not a token for the following page; for refresh and open
        // it is null.
        vp.nextToken = nextToken;
        vp.pageSize = errorCode;
        vp.timestamp = uploadCount;
        vp.cursor = requestType;
        return vp;
    }

    /**
     * Lazily builds the singleton; the context is used only on the first call, and later callers'
     * contexts are ignored.
     */
    public static ShortVideoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ShortVideoManager.class) {
                if (instance == null) {
                    instance = new ShortVideoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Maps a category to the name sent to the server and put on side events. SchoolNew and CityNew
     * share "new" with New, and a category not listed here, such as Album, yields an empty string.
     */
    public static String getCategoryName(VideoListCategory category) {
        String result = "";
        switch (category) {
            case Hot:
                return "hot";
            case New:
            case SchoolNew:
            case CityNew:
                return "new";
            case Other:
                return "other_upload";
            case OtherLiked:
                return "other_favorite";
            case Own:
                return "own_upload";
            case OwnLiked:
                return "own_favorite";
            case Followed:
                return "follow";
            case TagNew:
                return "tag_new";
            case TagHot:
                return "tag_hot";
            case MusicNew:
                return "mtag_new";
            case MusicHot:
                return "mtag_hot";
            case LocationNew:
                return "lbs_new";
            case LocationHot:
                return "lbs_hot";
            default:
                return result;
        }
    }

    /**
     * Posts the music list's header on the RxBus inside a DownloadInfo with reused fields: isValid
     * is the open flag, title the category name, and size the audio id. url, coverUrl, path and
     * count hold the audio title, singer, poster url and status.
     */
    private void saveMusicInfo(VideoListResponse response, long audioId, String action, boolean isOpen) {
        DownloadInfo event = new DownloadInfo();
        event.isValid = isOpen;
        event.title = action;
        event.size = audioId;
        // Without audioInfo, only the request-side fields are set.
        if (!(response == null || response.audioInfo == null)) {
            event.url = response.audioInfo.audioTitle;
            event.coverUrl = response.audioInfo.audioSinger;
            event.path = response.audioInfo.audioPosterUrl;
            event.count = response.audioInfo.status;
        }
        RxBus.getInstance().post(event);
    }

    /**
     * Posts a LocationInfoEvent for a location list: the code and category name come from the
     * request, and the name, description, type and counts come from the response when it has
     * locationInfo.
     */
    private void saveLocationInfo(VideoListResponse response, String code, String action, boolean isOpen) {
        LocationInfoEvent event = new LocationInfoEvent();
        event.isOpen = isOpen;
        event.category = action;
        event.code = code;
        if (!(response == null || response.locationInfo == null)) {
            event.name = response.locationInfo.locationName;
            event.desc = response.locationInfo.locationDesc;
            event.type = response.locationInfo.locationType;
            event.videoCount = response.locationInfo.count;
            event.playCount = response.locationInfo.playNum;
            event.userCount = response.locationInfo.userNum;
        }
        RxBus.getInstance().post(event);
    }

    /**
     * Posts a VideoOwnerInfo describing a tag list with reused fields: isLiked holds the open
     * flag, name the category name, id the tag, owner a TagDetail, and avatarUrl the cover picked
     * in loadVideos.
     */
    private void saveTagInfo(VideoListResponse response, String tag, String action, boolean isOpen, String avatar) {
        TagDetail tagDetail = new TagDetail();
        tagDetail.setName(tag);
        if (!(response == null || response.tagInfo == null)) {
            // The tag's count is the whole list response's count, and it is set only when tagInfo
            // is present.
            tagDetail.setCount(response.count);
            tagDetail.setBackgroundImage(response.tagInfo.backgroundImage);
            tagDetail.setDescription(response.tagInfo.tagDesc);
            tagDetail.setPromoteTag(response.tagInfo.promoteTag);
            tagDetail.setHelp(response.tagInfo.help);
            tagDetail.setFollowed(response.tagInfo.followed);
        }
        VideoOwnerInfo event = new VideoOwnerInfo();
        event.isLiked = isOpen;
        event.name = action;
        event.id = tag;
        event.owner = tagDetail;
        event.avatarUrl = avatar;
        RxBus.getInstance().post(event);
    }

    /**
     * Reloads from scratch with no token; index still reaches the recommendation endpoint.
     */
    public VideoListPage refreshVideos(int index, int pageSize, long uploadCount, VideoListCategory category, String tag, long musicId, String locationCode, long uid) {
        return loadVideos(null, index, pageSize, uploadCount, "refresh", category, tag, musicId, locationCode, uid);
    }

    /**
     * First load: index is fixed at 1 and no token is sent, and the "open" type also bumps the Hot
     * open counter.
     */
    public VideoListPage openVideos(int pageSize, long uploadCount, VideoListCategory category, String tag, long musicId, String locationCode, long uid) {
        return loadVideos(null, 1, pageSize, uploadCount, "open", category, tag, musicId, locationCode, uid);
    }

    /**
     * Next page: the caller passes the token and index of the page to fetch.
     */
    public VideoListPage loadMoreVideos(String nextToken, int index, int pageSize, long uploadCount, VideoListCategory category, String tag, long musicId, String locationCode, long uid) {
        return loadVideos(nextToken, index, pageSize, uploadCount, "loadmore", category, tag, musicId, locationCode, uid);
    }

    /**
     * One page of an album's videos. The album's name, creator and count are posted on the RxBus
     * as an AlbumInfo when the request succeeds. pageSize carries the error code as in loadVideos.
     */
    public VideoListPage loadAlbumVideos(long albumId, int index, int pageSize, long uploadCount, String requestType) {
        VideoAlbumResponse response = null;
        int errorCode = -1;
        try {
            VideoAlbumRequest request = new VideoAlbumRequest(albumId, index, pageSize);
            request.behavior = requestType;
            // InternetUtil signals failure with NetWorkException rather than IOException.
            response = InternetUtil.request(this.appContext, request);
            // A null response counts as a request failure (-2).
            errorCode = response != null ? 0 : -2;
        } catch (NetWorkException e) {
            LogUtils.info("ShortVideoManager", "load album videos failed");
            errorCode = ConnectivityUtils.isNetworkConnected(this.appContext) ? -2 : -1;
        }
        List<ShortVideo> videos = null;
        boolean hasNext = false;
        if (response != null) {
            RxBus.getInstance().post(new AlbumInfo(response.albumName, response.nick, response.url, response.count));
            if (response.data != null) {
                videos = new ArrayList<>();
                for (VideoResponse vr : response.data) {
                    videos.add(toShortVideo(vr));
                }
                // index is treated as a 1-based page number. More pages remain while this page is
                // non-empty and the pages read so far cover fewer than count: index 2, pageSize
                // 20, count 50 gives 40 < 50, so more; index 3 gives 60, so none.
                hasNext = response.data.length > 0 && index * pageSize < response.count;
            }
        }
        VideoListPage vp = new VideoListPage();
        vp.videos = videos;
        vp.count = response != null ? response.count : 0;
        vp.title = response != null ? response.albumName : null;
        vp.category = VideoListCategory.Album;
        vp.hasMore = hasNext;
        // Album paging runs on index, so no token is returned.
        vp.nextToken = null;
        vp.pageSize = errorCode;
        vp.timestamp = uploadCount;
        vp.cursor = requestType;
        return vp;
    }

    /**
     * Hands the caller the raw VideoResponse through an Observable, with no bus event; each flag
     * is sent as "true" when set and as null otherwise.
     */
    public Observable<VideoResponse> fetchVideoObservable(long videoId, boolean needPlayUrl, boolean needUserInfo, boolean needAdditionInfo) {
        String playUrlFlag = needPlayUrl ? String.valueOf(true) : null;
        String userInfoFlag = needUserInfo ? String.valueOf(true) : null;
        return this.videoApi.queryVideo(videoId, playUrlFlag, userInfoFlag, needAdditionInfo ? String.valueOf(true) : null, "1", "1.3").toObservable();
    }

    /**
     * Fetches one video with its play url on a worker thread and posts a VideoEvent on EventBus.
     * The event's video is null when the request fails.
     */
    public void queryRemoteVideo(final long videoId) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ShortVideo video = null;
                try {
                    // Only the play-url flag is set, so user and addition info are not requested.
                    VideoResponse response = ShortVideoManager.this.videoApi.queryVideo(videoId, String.valueOf(true), null, null, "1", "1.3").executeBody();
                    // A non-zero server code and an IOException both leave video null; the event
                    // below is posted in every case.
                    if (response != null && response.code == 0) {
                        video = toShortVideo(response);
                    }
                } catch (IOException e) {
                }
                EventBus.getDefault().post(new VideoEvent(video));
            }
        });
    }

    /**
     * Reports on a worker thread that the videos were shown on a page; null entries are left out.
     * Failures are dropped.
     */
    public void expoVideo(List<ShortVideo> videos, final String pageName, final String tag) {
        // Built on the caller's thread before the task starts, so videos must not be null, and
        // later changes to that list do not affect the request.
        final List<VideoExpoRequest.Expo> expos = new ArrayList<VideoExpoRequest.Expo>();
        for (ShortVideo video : videos) {
            if (video == null) {
                continue;
            }
            VideoExpoRequest.Expo expo = new VideoExpoRequest.Expo();
            expo.gcid = video.gcid;
            // Ids and lengths are sent as strings.
            expo.videoId = String.valueOf(video.videoId);
            expo.length = String.valueOf(video.length);
            expo.isRecommend = video.isRecommend;
            expo.recFromVideoId = video.recFromVideoId;
            expos.add(expo);
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InternetUtil.request(appContext, new VideoExpoRequest(expos, pageName, tag));
                } catch (NetWorkException e) {
                }
            }
        });
    }

    /**
     * Reports a video as spam on a worker thread and posts a RankedItem with action number 1. The
     * error code is 0 only when both code and result are 0, otherwise -1.
     */
    public void submitVideoReport(final long videoId, final int token, final String duration) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                int errorCode = -1;
                try {
                    CommonResultResponse response = ShortVideoManager.this.videoApi.reportSpam(videoId, token, duration, "1.1").executeBody();
                    if (!(response == null || response.code != 0 || response.result != 0)) {
                        errorCode = 0;
                    }
                } catch (IOException e) {
                }
                // Posted on failure too, so the listener always hears back.
                RxBus.getInstance().post(new RankedItem(errorCode, 1, videoId));
            }
        });
    }

    /**
     * Only a positive id with a non-empty reason starts the request; otherwise nothing is sent and
     * no event is posted.
     */
    public void deleteVideo(final long videoId, final String reason) {
        if (videoId > 0 && !TextUtils.isEmpty(reason)) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    int errorCode = -1;
                    try {
                        CommonResultResponse response = ShortVideoManager.this.videoApi.deleteVideo(videoId, reason).executeBody();
                        if (!(response == null || response.code != 0 || response.result != 0)) {
                            errorCode = 0;
                            // The local upload count drops only after the server confirms the
                            // delete.
                            UserSession.getInstance().decrementUploadCount();
                        }
                    } catch (IOException e) {
                    }
                    // Action number 5; the success toast follows the event and is shown only when
                    // errorCode is 0.
                    RxBus.getInstance().post(new RankedItem(errorCode, 5, videoId));
                    if (errorCode == 0) {
                        ToastUtils.showToast(ShortVideoManager.this.appContext, R.string.delete_video_success, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * removeDirect and keepDirect pass straight to the share endpoint. Only keepDirect
     * "share_success" can update gold or post a result.
     */
    public void shareVideo(final long videoId, final String removeDirect, final String keepDirect) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                int errorCode = -1;
                int shareNum = -1;
                try {
                    VideoShareResponse response = ShortVideoManager.this.videoApi.shareVideo(videoId, removeDirect, keepDirect).executeBody();
                    if (!(response == null || response.code != 0 || response.result != 0)) {
                        errorCode = 0;
                        shareNum = response.shareNum;
                        // Gold is updated with response.point only when the share earned new
                        // points.
                        if ("share_success".equals(keepDirect) && response.newPoint > 0) {
                            UserSession.getInstance().updateGold(response.point);
                        }
                    }
                } catch (IOException e) {
                }
                // Other keepDirect values post nothing. A failed "share_success" still posts, with
                // errorCode -1, shareNum -1 and action number 2, and type carries the share count.
                if ("share_success".equals(keepDirect)) {
                    RankedItem ranked = new RankedItem(errorCode, 2, videoId);
                    ranked.type = shareNum;
                    RxBus.getInstance().post(ranked);
                }
            }
        });
    }

    /**
     * Sends one play-progress report per call; the keepDirect values "start", "end_part" and
     * "end_all" decide what is sent and what follows.
     */
    public void reportPlayProgress(final long videoId, final String removeDirect, final String keepDirect, final long startOffset, final long endOffset) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // offsets are only sent when playback ends
                YLCallImpl<VideoPlayResponse> call = ShortVideoManager.this.videoApi.playVideo(videoId, removeDirect, keepDirect, ("end_part".equals(keepDirect) || "end_all".equals(keepDirect)) ? Integer.valueOf((int) startOffset) : null, ("end_part".equals(keepDirect) || "end_all".equals(keepDirect)) ? Integer.valueOf((int) endOffset) : null);
                call.setAsync(true);
                try {
                    VideoPlayResponse response = call.executeBody();
                    // A failure of any kind posts nothing, unlike the other actions.
                    if (response == null || response.code != 0 || response.result != 0) {
                        return;
                    }
                    // Only a full play that earns new points updates gold.
                    if ("end_all".equals(keepDirect) && response.newPoint > 0) {
                        UserSession.getInstance().updateGold(response.point);
                    }
                    // Only the start report posts a RankedItem, with action number 4 and the
                    // server's play count in type.
                    if ("start".equals(keepDirect)) {
                        RankedItem ranked = new RankedItem(0, 4, videoId);
                        ranked.type = response.playNum;
                        RxBus.getInstance().post(ranked);
                    }
                } catch (IOException e) {
                }
            }
        });
    }

    /**
     * Likes a video and posts a RankedItem with action number 3 whose type is the new like count,
     * or -1 when the like did not succeed.
     */
    public void praiseVideo(final long videoId, final String removeDirect) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                int errorCode = -1;
                int praiseNum = -1;
                try {
                    VideoPraiseResponse response = ShortVideoManager.this.videoApi.praiseVideo(videoId, removeDirect).executeBody();
                    if (response != null) {
                        // A non-zero server code is passed on as the error code. Code 0 with no
                        // positive videoId leaves -1, the same as a network failure.
                        if (response.code != 0) {
                            errorCode = response.code;
                        } else if (response.videoId > 0) {
                            praiseNum = response.praiseNum;
                            // The local like counter rises only on confirmed success.
                            UserSession.getInstance().incrementLikeCount();
                            errorCode = 0;
                        }
                    }
                } catch (IOException e) {
                }
                RankedItem ranked = new RankedItem(errorCode, 3, videoId);
                ranked.type = praiseNum;
                RxBus.getInstance().post(ranked);
            }
        });
    }

    /**
     * Mirrors praiseVideo with action number 6; here praiseNum defaults to 0 instead of -1, and
     * the server's count is cast to int.
     */
    public void unpraiseVideo(final long videoId, final String removeDirect) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                int errorCode = -1;
                int praiseNum = 0;
                try {
                    VideoUnPraiseResponse response = ShortVideoManager.this.videoApi.unPraiseVideo(videoId, removeDirect).executeBody();
                    if (response != null) {
                        if (response.code != 0) {
                            errorCode = response.code;
                        } else if (response.videoId > 0) {
                            praiseNum = (int) response.praiseNum;
                            UserSession.getInstance().decrementLikeCount();
                            errorCode = 0;
                        }
                    }
                } catch (IOException e) {
                }
                RankedItem ranked = new RankedItem(errorCode, 6, videoId);
                ranked.type = praiseNum;
                RxBus.getInstance().post(ranked);
            }
        });
    }
}
