package com.cyvolio.shortvideo.video;

import com.cyvolio.shortvideo.share.ViewTyped;

import java.io.Serializable;

/**
 * getViewType returns 0, which sets it apart from VideoUriItem, which returns 1.
 */
public class ShortVideo implements ViewTyped, Serializable {

    /**
     * Status values run from -2 to 1; the status field holds one of them.
     */
    public static final int STATUS_DELETED = -2;

    public static final int STATUS_REVIEW = -1;
    // 不通过
    public static final int STATUS_REJECT = 0;
    // 发布
    public static final int STATUS_PUBLISH = 1;

    /**
     * encryptType holds one of the ENCRYPT_* values; its int default of 0 is ENCRYPT_NONE.
     */
    public static final int ENCRYPT_NONE = 0;

    public static final int ENCRYPT_FANS = 1;

    public static final int ENCRYPT_LOGIN = 2;

    public int totalCount;
    public long videoId;// 视频ID
    public String realGcid;
    public String gcid;
    public int width;// 宽
    public int height;// 高
    public long length;// 视频时长
    public int type;
    public long commentCount;// 评论量
    public long likeNum;// 喜欢数量
    public long downloadNum;// 下载数量
    public long shareNum;// 分享
    public long playNum;// 播放数量
    public long hotNum;// 热度
    public long userId; // 用户id
    /**
     * An unset status reads as 0, which is STATUS_REJECT.
     */
    public int status;// 状态，见 STATUS_*
    public String title;// 标题
    public String introduction;// 简述
    public String path;// 视频url
    public String thumbUrl;// 缩略图
    public String animatedUrl;// 动态图预览
    public String videoUrl;
    public String videoLogoUrl;
    public String thumbUrlWithoutLogo;
    public String rowKey;
    public long size;// 视频大小
    public boolean logo;// 是不是含有水印的视频
    public String thumb98Url;
    public String thumb300Url;
    public String userName;// 用户名字
    public String headIconUrl;// 头像
    public int recommendLevel;
    public boolean isRecommend;// 是否推荐
    public int userType;// 用户类型
    public int[] userTypes;// 用户类型数组
    public String[] userTypeNames;// 用户类型名称数组
    public int encryptType;
    public int original = 0; // 原创
    public long audioId;
    public String audioTitle;
    public String audioSinger;
    public String audioPosterUrl;
    public boolean isLiked; // 是否已喜欢
    public boolean isPlayed; // 是否已播放
    public long youliaoValue; // 有聊价值
    public long issueTime; // 发布时间
    public boolean downloadable; // 是否允许下载
    public long recFromVideoId; // 关联来源视频ID
    public String sex;
    public boolean isFollowed; // 是否已关注
    public String locationCode; // 定位code
    public String locationName; // 省/市/县 组合名字
    public boolean insertAnimation; // 是否已播放过插入的动画
    public long createTime; // 创建时间
    public int locationType; // 定位类型城市或学校
    public String[] adminTags; // 后台运营给的标签
    public String[] titleTags;
    public java.util.List<VideoTag> videoTags; // the titleTags as they stand in the title

    @Override
    public int getViewType() {
        return 0;
    }
}
