/*
 * Builds share messages for videos and web pages and sends them to WeChat chat or timeline, QQ,
 * Qzone or Weibo; it also shows the share menu dialog. Call initShareSdks first, and a static menu
 * method, which refreshes the static share URLs, before building links. shareVideo turns a menu
 * string-resource id into a platform index, fills a ShareInfo, dispatches it and records
 * analytics. Most platform paths load a thumbnail through BitmapUtils and build the SDK message in
 * that callback; the QQ paths pass image URLs. ShareInfo.getDesc always carries the link and
 * getChannel the description text.
 */
package com.cyvolio.shortvideo.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cyvolio.shortvideo.analytics.event.ShareClickEvent;
import com.cyvolio.shortvideo.analytics.event.ShareSuccessEvent;
import com.cyvolio.shortvideo.api.weibo.WeiboTokenStore;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.http.ServerUrls;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.helper.BitmapUtils;
import com.cyvolio.shortvideo.user.event.UserFlags;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.view.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.Random;

public class ShareHelper {

    /**
     * Platform labels in menu order; index 0..4 here matches the platform ids that
     * shareVideoToPlatform and shareWebpageToPlatform switch on. Keep it parallel to
     * platformIconIds, since ShareDialog pairs the two arrays by position.
     */
    public static final int[] platformNameIds = new int[]{
            R.string.wechat_platform,
            R.string.wxcircle_platform,
            R.string.qq_platform,
            R.string.qzone_platform,
            R.string.weibo_platform};
    /**
     * Icons paired by index with platformNameIds; reordering one array without the other
     * mismatches each label and its icon in the dialog.
     */
    public static final int[] platformIconIds = new int[]{
            R.drawable.selector_icon_wechat,
            R.drawable.selector_icon_wxcircle,
            R.drawable.selector_icon_qq,
            R.drawable.selector_icon_qzone,
            R.drawable.selector_icon_weibo};
    public static final int[] topicTitleIds = {
            R.string.share_topic_title01,
            R.string.share_topic_title02,
            R.string.share_topic_title03};
    /**
     * Candidate video share titles; shareVideo picks one at random, and only index 0 is formatted
     * with the uploader's user name.
     */
    public static final int[] videoTitleIds = {
            R.string.share_video_title01,
            R.string.share_video_title02,
            R.string.share_video_title03,
            R.string.share_video_title04,
            R.string.share_video_title05};
    /**
     * Mutable static base for video share links. initShareUrls may replace it with a test host or
     * a configured URL, and buildShareUrl reads whatever value is current, so the same value is
     * shared by every instance.
     */
    private static String shareUrlBase = "http://share.example/share/#/";
    /**
     * Topic link; initShareUrls can overwrite it in the same way as shareUrlBase.
     */
    public static String topicShareUrl = "http://share.example/share/#/topic";
    /**
     * The activity is passed to SDK calls that open their own screens, such as shareToQQ,
     * shareToQzone and Weibo sendRequest.
     */
    private final Activity activity;
    /**
     * Application context, used for resources, toasts, SDK creation and analytics reporting.
     */
    private final Context context;
    /**
     * Created by initWechat; the WeChat send methods return silently while it is null.
     */
    private IWXAPI wxApi;
    /**
     * Assigned on a background thread by initShareSdks, so it can still be null for a moment after
     * that call; the QQ and Qzone methods return without sharing in that case.
     */
    private Tencent tencentApi;
    /**
     * Recreated by initWeiboShare at the start of every Weibo share.
     */
    private IWeiboShareAPI weiboApi;
    private RequestListener weiboListener
            = new RequestListener() {
        @Override
        public void onWeiboException(WeiboException e) {
            ToastUtils.showToast(context, R.string.weibo_share_failed, Toast.LENGTH_LONG);
        }

        @Override
        public void onComplete(String response) {
            // An empty or null response shows no toast at all; any non-empty response counts as
            // success, whatever its prefix.
            if (!TextUtils.isEmpty(response)) {
                // the response kind is checked but not used
                if (response.startsWith("{\"statuses\"")) {
                } else if (response.startsWith("{\"created_at\"")) {
                } else {
                }
                ToastUtils.showToast(context, R.string.weibo_share_success, Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Receives QQ share results. It is passed to shareToQQ and shareToQzone and also to
     * onTencentActivityResult, so both plain QQ and Qzone video shares end here.
     */
    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object result) {
            // On success, the share event that shareVideo stored is read back from cache and
            // reported, so a success is tied to the click that started it.
            LogUtils.verbose("ShareHelper", " onComplete result=" + result);
            ShareSuccessEvent successEvent = ShareSuccessEvent.loadFromCache();
            if (successEvent != null) {
                // Reporting happens whenever a cached event exists; the validity check below only
                // gates the server-side share count.
                EventReporter.report(context, successEvent);
                PrefsHelper.setShareSuccess("");
                if (successEvent.isValid()) {
                    long videoId = 0;
                    // A non-numeric video id logs the exception and leaves videoId at 0, and the
                    // share is still recorded with id 0.
                    try {
                        videoId = Long.parseLong(successEvent.getVideoId());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ShortVideo video = new ShortVideo();
                    video.videoId = videoId;
                    video.gcid = successEvent.getGcid();
                    video.isRecommend = successEvent.isRecommend();
                    // Records a confirmed share with the "share_success" tag, unlike the
                    // "share_click" tag sent when the user only picks a platform.
                    ShortVideoManager.getInstance(context).shareVideo(video.videoId,
                            video.gcid,
                            "share_success");
                }
            }
        }

        @Override
        public void onError(UiError error) {
            if (error != null) {
                LogUtils.info("ShareHelper", error.errorDetail);
            }
        }
    };
    /**
     * Used by the QQ and Qzone web-page shares and by onWeiboActivityResult. Cancel, error and
     * success each post a UserFlags over RxBus with a different level value; isVerified is true
     * only on success.
     */
    private final IUiListener qzoneListener = new IUiListener() {
        @Override
        public void onCancel() {
            UserFlags flags = new UserFlags();
            flags.isVerified = false;
            flags.level = 1001;
            RxBus.getInstance().post(flags);
        }

        @Override
        public void onComplete(Object result) {
            LogUtils.verbose("ShareHelper", " onComplete result=" + result);
            UserFlags flags = new UserFlags();
            flags.isVerified = true;
            flags.level = 1003;
            RxBus.getInstance().post(flags);
        }

        @Override
        public void onError(UiError error) {
            // The error detail is logged only when an error object is present, but the failure
            // flag is posted either way.
            if (error != null) {
                LogUtils.info("ShareHelper", error.errorDetail);
            }
            UserFlags flags = new UserFlags();
            flags.isVerified = false;
            flags.level = 1002;
            RxBus.getInstance().post(flags);
        }
    };

    /**
     * The application context is taken once here, so the activity must be non-null when the helper
     * is built.
     */
    public ShareHelper(Activity activity) {
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
    }

    /**
     * Returns the bitmap's memory footprint using the best call the running API level offers: the
     * allocation size from KITKAT, the byte count from HONEYCOMB_MR1, and otherwise row bytes
     * times height. For example, a 100x100 bitmap at 4 bytes per pixel gives 40000.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return bitmap.getAllocationByteCount();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            return bitmap.getByteCount();

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Creates a Weibo message holding text, an image and a video card at the same time. Both the
     * video thumbnail and the image use the same bitmap.
     */
    private WeiboMultiMessage buildWeiboMessage(ShareInfo shareInfo, Bitmap bitmap) {
        try {
            // A missing or recycled bitmap, or an exception while checking it, falls back to the
            // bundled default share image, so the later builders get a usable bitmap whenever that
            // resource decodes.
            if (bitmap == null || bitmap.isRecycled())
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default);
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = buildWeiboText(shareInfo);
        weiboMessage.textObject = textObject;
        ImageObject imageObject = buildWeiboImage(shareInfo, bitmap);
        weiboMessage.imageObject = imageObject;
        VideoObject videoObject = buildWeiboVideo(shareInfo, bitmap);
        weiboMessage.mediaObject = videoObject;
        return weiboMessage;
    }

    /**
     * The video URL comes from getDesc, the share link. thumbData is the 90x90 JPEG from
     * compressBitmap and is null when the bitmap was null or compression failed.
     */
    private WXMediaMessage buildWechatVideoMessage(ShareInfo shareInfo, byte[] buffers) {
        String url = shareInfo.getDesc();
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        //用WXVideoObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.thumbData = buffers;
        msg.title = shareInfo.getTitle();
        msg.mediaObject = video;
        msg.description = context.getString(R.string.share_desc);
        return msg;
    }

    /**
     * Shows the share dialog for one video and returns it so the caller can dismiss it. Entries
     * 0..4 are always the five platforms in platformNameIds order. Extra entries depend on the
     * viewer: the owner gets save and delete, and other users get report, with save ahead of it
     * only when the video is downloadable.
     */
    public static ShareDialog showVideoMenu(Activity activity,
                                            ShortVideo video,
                                            ShareDialog.ItemClickListener itemClickListener,
                                            DialogInterface.OnDismissListener dismissListener,
                                            DialogInterface.OnCancelListener cancelListener) {
        // Refreshes the static share URLs before any share from this menu calls buildShareUrl.
        initShareUrls(activity);
        final int[] names, icons;
        long userId = UserSession.getInstance().getUid();
        // The userId > 0 check keeps a signed-out user, or a uid of 0 or less, from counting as
        // the owner.
        if (userId > 0 && userId == video.userId) {
            names = new int[]{
                    R.string.wechat_platform,
                    R.string.wxcircle_platform,
                    R.string.qq_platform,
                    R.string.qzone_platform,
                    R.string.weibo_platform,
                    R.string.save_video,
                    R.string.delete};
            icons = new int[]{
                    R.drawable.selector_icon_wechat,
                    R.drawable.selector_icon_wxcircle,
                    R.drawable.selector_icon_qq,
                    R.drawable.selector_icon_qzone,
                    R.drawable.selector_icon_weibo,
                    R.drawable.selector_icon_save,
                    R.drawable.selector_icon_delete};
        } else {
            // The names and icons arrays below must stay the same length and in the same order,
            // because ShareDialog pairs them by index.
            if (!video.downloadable) {
                names = new int[]{
                        R.string.wechat_platform,
                        R.string.wxcircle_platform,
                        R.string.qq_platform,
                        R.string.qzone_platform,
                        R.string.weibo_platform,
                        R.string.report_video};

                icons = new int[]{
                        R.drawable.selector_icon_wechat,
                        R.drawable.selector_icon_wxcircle,
                        R.drawable.selector_icon_qq,
                        R.drawable.selector_icon_qzone,
                        R.drawable.selector_icon_weibo,
                        R.drawable.selector_icon_report};
            } else {
                names = new int[]{
                        R.string.wechat_platform,
                        R.string.wxcircle_platform,
                        R.string.qq_platform,
                        R.string.qzone_platform,
                        R.string.weibo_platform,
                        R.string.save_video,
                        R.string.report_video};

                icons = new int[]{
                        R.drawable.selector_icon_wechat,
                        R.drawable.selector_icon_wxcircle,
                        R.drawable.selector_icon_qq,
                        R.drawable.selector_icon_qzone,
                        R.drawable.selector_icon_weibo,
                        R.drawable.selector_icon_save,
                        R.drawable.selector_icon_report};
            }
        }
        // Item clicks go to itemClickListener; shareVideo expects the platform string-resource id
        // rather than a position.
        ShareDialog dialog = new ShareDialog(activity, 0, names, icons, itemClickListener);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }

    /**
     * Appends the video id and a fixed referer to the current shareUrlBase. For example, videoId
     * 42 gives the base followed by "?videoId=42&referer=youliao_android". The base is used inside
     * the format pattern, so it is read as format text.
     */
    public static String buildShareUrl(long videoId) {
        return String.format(shareUrlBase + "?videoId=%s&referer=youliao_android", String.valueOf(videoId));
    }

    /**
     * Steps run in priority order: first the test-server base switches both links to test hosts,
     * then any non-empty configured URL overrides them. Empty configuration leaves the earlier
     * value in place.
     */
    private static void initShareUrls(Activity activity) {
        if ("http://test.api.example/".equals(ServerUrls.getBaseUrl())) {
            shareUrlBase = "http://test.share.example/share/#/";
            topicShareUrl = "http://test.share.example/share/#/topic";
        }
        String shareUrl = ConfigureManager.getVideoShareUrl(activity);
        if (!TextUtils.isEmpty(shareUrl))
            shareUrlBase = shareUrl;
        String topicUrl = ConfigureManager.getTopicShareUrl(activity);
        if (!TextUtils.isEmpty(topicUrl))
            topicShareUrl = topicUrl;
    }

    /**
     * Same dialog flow as showVideoMenu but with only the five platform entries; the dialog is not
     * returned.
     */
    public static void showPlatformMenu(Activity activity,
                                        ShareDialog.ItemClickListener itemClickListener,
                                        DialogInterface.OnDismissListener dismissListener,
                                        DialogInterface.OnCancelListener cancelListener) {
        initShareUrls(activity);
        ShareDialog dialog = new ShareDialog(activity, 0, platformNameIds, platformIconIds, itemClickListener);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * Shares to WeChat as a video card; isTimeLine chooses timeline over chat. The wxApi null
     * check must come before isWechatInstalled, which dereferences wxApi; short-circuit evaluation
     * keeps that order.
     */
    private void sendWechatVideo(final ShareInfo shareInfo, final boolean isTimeLine) {
        if (wxApi == null || shareInfo == null || !isWechatInstalled())
            return;
        // The request is built and sent inside the load callback, so nothing is sent until the
        // thumbnail load calls back.
        BitmapUtils.loadBitmap(context, shareInfo.getImageUrl(), new BitmapUtils.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // The thumbnail is forced to 90x90 regardless of aspect ratio and encoded as JPEG.
                byte[] buffers = compressBitmap(bitmap, 90, 90);
                WXMediaMessage msg = buildWechatVideoMessage(shareInfo, buffers);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A millisecond timestamp serves as the transaction id, so two sends in the same
                // millisecond share an id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
            }
        });
    }

    /**
     * Wraps the bitmap as a Weibo image; checkArgs runs the SDK's own argument check on it.
     */
    private ImageObject buildWeiboImage(ShareInfo shareInfo, Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        imageObject.checkArgs();
        return imageObject;
    }

    /**
     * Uses getTitle for the title, getDesc as the page URL and getChannel as the description. With
     * an empty URL no web-page object is attached and the message carries only title, thumbnail
     * and description.
     */
    private WXMediaMessage buildWechatWebpageMessage(ShareInfo shareInfo, byte[] buffers) {
        String title = shareInfo.getTitle();
        String url = shareInfo.getDesc();
        String desc = shareInfo.getChannel();
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.thumbData = buffers;
        if (!TextUtils.isEmpty(url)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg.mediaObject = webpage;
        }

        // A null or empty description becomes an empty string rather than null.
        if (!TextUtils.isEmpty(desc))
            msg.description = desc;
        else
            msg.description = "";
        return msg;
    }

    /**
     * Same flow as sendWechatVideo, except that a missing image URL falls back to a fixed default
     * image address before loading.
     */
    private void sendWechatWebpage(final ShareInfo shareInfo, final boolean isTimeLine) {
        if (wxApi == null || shareInfo == null || !isWechatInstalled())
            return;
        String imageUrl = TextUtils.isEmpty(shareInfo.getImageUrl()) ? "http://cdn.example/default_share_img.png" : shareInfo.getImageUrl();
        BitmapUtils.loadBitmap(context, imageUrl, new BitmapUtils.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                byte[] buffers = compressBitmap(bitmap, 90, 90);
                WXMediaMessage msg = buildWechatWebpageMessage(shareInfo, buffers);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
            }
        });
    }

    /**
     * Uses the title as post text and getChannel as its description.
     */
    private TextObject buildWeiboText(ShareInfo shareInfo) {
        TextObject textObject = new TextObject();
        textObject.text = shareInfo.getTitle();
        textObject.description = shareInfo.getChannel();
        textObject.checkArgs();
        return textObject;
    }

    /**
     * Builds the Weibo video card. Its action, data and HD data URLs are all the share link from
     * getDesc, and the duration is fixed at 10.
     */
    private VideoObject buildWeiboVideo(ShareInfo shareInfo, Bitmap bitmap) {
        VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();
        videoObject.schema = "";
        videoObject.description = context.getString(R.string.share_desc);
        // Thumbnails larger than 32768 bytes are rescaled to exactly 320x200. For example, a
        // 640x400 bitmap at 4 bytes per pixel is 1024000 bytes, so both scales are 0.5 and the
        // result is 320x200. Smaller bitmaps are used as they are.
        if (getBitmapSize(bitmap) > 32768) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) 320 / width);
            float scaleHeight = ((float) 200 / height);
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                    bitmap.getHeight(), matrix, true);
            videoObject.setThumbImage(bitmap);
        } else {
            videoObject.setThumbImage(bitmap);
        }
        videoObject.actionUrl = shareInfo.getDesc();
        videoObject.dataUrl = shareInfo.getDesc();
        videoObject.dataHdUrl = shareInfo.getDesc();
        videoObject.duration = 10;
        videoObject.title = shareInfo.getTitle();
        videoObject.checkArgs();
        return videoObject;
    }

    /**
     * Web-page version of buildWeiboMessage: text, image and a web-page card with no video object.
     * A missing or recycled bitmap falls back to the launcher icon here rather than the share
     * default.
     */
    private WeiboMultiMessage buildWeiboWebpage(ShareInfo shareInfo, Bitmap bitmap) {
        String title = shareInfo.getTitle();
        String desc = shareInfo.getChannel();
        String url = shareInfo.getDesc();
        if (bitmap == null || bitmap.isRecycled())
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = title;
        textObject.description = desc;
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = Utility.generateGUID();
        webpageObject.schema = "";
        webpageObject.description = TextUtils.isEmpty(desc) ? "" : desc;
        // decodeResource can return null, so the thumbnail is set only when a bitmap exists; it
        // uses the same 32768-byte, 320x200 rescale rule as buildWeiboVideo.
        if (bitmap != null) {
            if (getBitmapSize(bitmap) > 32768) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                float scaleWidth = ((float) 320 / width);
                float scaleHeight = ((float) 200 / height);
                matrix.postScale(scaleWidth, scaleHeight);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                        bitmap.getHeight(), matrix, true);
                webpageObject.setThumbImage(bitmap);
            } else {
                webpageObject.setThumbImage(bitmap);
            }
        }
        // The card opens the link from getDesc, the same URL the other platforms share.
        webpageObject.actionUrl = url;
        webpageObject.title = title;
        weiboMessage.mediaObject = webpageObject;
        return weiboMessage;
    }

    /**
     * Sends a QQ share with the fixed app description as summary. imageUrl is passed unchanged,
     * with no default image when it is empty. The result reaches qqListener.
     */
    private void shareQQ(final ShareInfo shareInfo) {
        if (tencentApi == null || shareInfo == null || !isQQInstalled()) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareInfo.getTitle());
        params.putString("imageUrl", shareInfo.getImageUrl());
        params.putString("targetUrl", shareInfo.getDesc());
        params.putString("summary", context.getString(R.string.share_desc));
        tencentApi.shareToQQ(activity, params, qqListener);
    }

    /**
     * Qzone takes image URLs as a list, so the single thumbnail URL is wrapped in a one-element
     * ArrayList. Results go to qqListener, the same listener as plain QQ.
     */
    private void shareQzone(final ShareInfo shareInfo) {
        if (tencentApi == null || shareInfo == null || !isQQInstalled()) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareInfo.getTitle());//分享的标题
        params.putString("targetUrl", shareInfo.getDesc());//分享跳转URL
        params.putString("summary", context.getString(R.string.share_desc));
        ArrayList<String> imageUrls = new ArrayList<>(1);
        imageUrls.add(shareInfo.getImageUrl());
        params.putStringArrayList("imageUrl", imageUrls);
        tencentApi.shareToQzone(activity, params, qqListener);
    }

    /**
     * Checks for the QQ package; as a side effect it shows a toast when QQ is missing, so callers
     * need no message of their own.
     */
    private boolean isQQInstalled() {
        if (!AppUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            ToastUtils.showToast(context, R.string.qq_not_installed, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * QQ web-page share: title from getTitle, link from getDesc, summary from getChannel or empty,
     * and an empty image URL replaced by the default image. Results go to qzoneListener rather
     * than qqListener.
     */
    private void shareQQWebpage(final ShareInfo shareInfo) {
        if (tencentApi == null || shareInfo == null || !isQQInstalled()) {
            return;
        }
        String title = shareInfo.getTitle();
        String imageUrl = shareInfo.getImageUrl();
        String desc = shareInfo.getChannel();
        String url = shareInfo.getDesc();
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("imageUrl",
                TextUtils.isEmpty(imageUrl) ? "http://cdn.example/default_share_img.png" : imageUrl);
        params.putString("targetUrl", url);
        params.putString("summary",
                TextUtils.isEmpty(desc) ? "" : desc);
        tencentApi.shareToQQ(activity, params, qzoneListener);
    }

    /**
     * Asks the WeChat API whether the app is installed and shows a toast when it is not. wxApi
     * must already be non-null.
     */
    private boolean isWechatInstalled() {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToast(context, R.string.weixin_not_installed, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Qzone web-page share with the same defaults as shareQQWebpage; the image URL is defaulted
     * before being wrapped in the required list.
     */
    private void shareQzoneWebpage(final ShareInfo shareInfo) {
        if (tencentApi == null || shareInfo == null || !isQQInstalled()) {
            return;
        }
        String title = shareInfo.getTitle();
        String imageUrl = shareInfo.getImageUrl();
        String desc = shareInfo.getChannel();
        String url = shareInfo.getDesc();
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);//分享的标题
        params.putString("targetUrl", url);//分享跳转URL
        params.putString("summary",
                TextUtils.isEmpty(desc) ? "" : desc);
        imageUrl = TextUtils.isEmpty(imageUrl) ? "http://cdn.example/default_share_img.png" : imageUrl;
        ArrayList<String> imageUrls = new ArrayList<>(1);
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        tencentApi.shareToQzone(activity, params, qzoneListener);
    }

    /**
     * Initialises both share SDKs. WeChat is set up at once, so wechat sends work right after this
     * returns. Tencent is created later on an AsyncTask worker, and until it finishes the QQ
     * methods return silently.
     */
    public void initShareSdks() {
        initWechat();
        // the Tencent SDK is set up off the main thread
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                initTencent();
                return null;
            }
        };
        task.execute();
    }

    /**
     * Forward the host activity's onActivityResult here so the Tencent SDK can turn the returned
     * data into a qqListener callback.
     */
    public void onTencentActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.verbose("ShareHelper", " onTencentActivityResult data=" + data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    /**
     * Sends a prepared Weibo request with the app key, redirect URL and requested permission
     * scopes. A stored token is reused; when there is none an empty token is passed. A new token
     * from the auth callback is saved for later shares.
     */
    public void sendWeiboRequest(SendMultiMessageToWeiboRequest request) {
        AuthInfo authInfo
                = new AuthInfo(context,
                "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        Oauth2AccessToken weiboToken = WeiboTokenStore.readToken(context);
        String token = weiboToken != null ? weiboToken.getToken() : "";
        weiboApi.sendRequest(activity, request, authInfo, token,
                new WeiboAuthListener() {

                    @Override
                    public void onComplete(Bundle values) {
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
                        WeiboTokenStore.saveToken(context, newToken);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onWeiboException(WeiboException e) {

                    }
                });
    }

    /**
     * Does nothing when offline. It re-creates the Weibo API before each share, then loads the
     * thumbnail and sends the combined text, image and video message from the load callback.
     */
    public void shareWeiboVideo(final ShareInfo shareInfo) {
        if (!ConnectivityUtils.isConnected(context))
            return;
        initWeiboShare();
        if (weiboApi == null || shareInfo == null)
            return;
        BitmapUtils.loadBitmap(context, shareInfo.getImageUrl(), new BitmapUtils.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                WeiboMultiMessage weiboMessage = buildWeiboMessage(shareInfo, bitmap);
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;
                sendWeiboRequest(request);
            }
        });
    }

    /**
     * Dispatches by menu position: 0 WeChat chat, 1 WeChat timeline, 2 QQ, 3 Qzone, 4 Weibo. Any
     * other value does nothing.
     */
    public void shareVideoToPlatform(ShareInfo shareInfo, int platformId) {
        switch (platformId) {
            case 0:
                sendWechatVideo(shareInfo, false);
                break;
            case 1:
                sendWechatVideo(shareInfo, true);
                break;
            case 2:
                shareQQ(shareInfo);
                break;
            case 3:
                shareQzone(shareInfo);
                break;
            case 4:
                shareWeiboVideo(shareInfo);
                break;
        }
    }

    /**
     * Shares a video to the platform chosen by string-resource id, as delivered by the menu, then
     * records analytics. Unknown ids send nothing but still report a click with an empty platform
     * name and increment the share count.
     */
    public void shareVideo(ShortVideo video,
                           int platformId,
                           boolean endPage,
                           String pageSource,
                           String channelId,
                           String msgId) {
        String url = buildShareUrl(video.videoId);
        LogUtils.verbose("ShareHelper", url);

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setDesc(url);
        shareInfo.setImageUrl(video.thumbUrl);
        Random random = new Random();
        // The title is chosen at random; only index 0 receives video.userName as a format
        // argument, matching a template with a placeholder.
        int i = random.nextInt(videoTitleIds.length);
        String title = i == 0 ? context.getString(videoTitleIds[i], video.userName) : context.getString(videoTitleIds[i]);
        String desc = context.getString(R.string.share_desc);
        shareInfo.setTitle(title);
        // setDesc holds the link and setChannel the description text; all senders read the fields
        // in these roles.
        shareInfo.setShareUrl("");
        shareInfo.setChannel(desc);
        String platform = "";
        // Each case maps the resource id to the index that shareVideoToPlatform expects and to the
        // analytics platform name.
        switch (platformId) {
            case R.string.wechat_platform:
                platform = "wechat";
                shareVideoToPlatform(shareInfo, 0);
                break;
            case R.string.wxcircle_platform:
                platform = "moments";
                shareVideoToPlatform(shareInfo, 1);
                break;
            case R.string.qq_platform:
                platform = "qq";
                shareVideoToPlatform(shareInfo, 2);
                break;
            case R.string.qzone_platform:
                platform = "qzone";
                shareVideoToPlatform(shareInfo, 3);
                break;
            case R.string.weibo_platform:
                platform = "weibo";
                shareVideoToPlatform(shareInfo, 4);
                break;
        }
        // The two branches differ only in the entry label: "page" for shares from the normal page
        // and "play_finished" for shares from the end-of-playback view.
        if (!endPage) {
            ShareClickEvent clickEvent = ShareClickEvent.create(pageSource,
                    "page",
                    platform,
                    channelId,
                    video.gcid,
                    video.videoId,
                    "video",
                    msgId);
            EventReporter.report(context, clickEvent);
            // Stores the success event so qqListener can report it later, when QQ confirms the
            // share.
            ShareSuccessEvent.store(pageSource,
                    "page",
                    platform,
                    channelId,
                    video.gcid,
                    video.videoId,
                    video.isRecommend,
                    "video",
                    msgId);
        } else {
            ShareClickEvent clickEvent = ShareClickEvent.create(pageSource,
                    "play_finished",
                    platform,
                    channelId,
                    video.gcid,
                    video.videoId,
                    "video",
                    msgId);
            EventReporter.report(context, clickEvent);
            ShareSuccessEvent.store(pageSource,
                    "play_finished",
                    platform,
                    channelId,
                    video.gcid,
                    video.videoId,
                    video.isRecommend,
                    "video",
                    msgId);
        }

        // Records a "share_click" count for every call, even if the chosen platform later refuses,
        // for example when the app is missing.
        ShortVideoManager.getInstance(context).shareVideo(video.videoId,
                video.gcid,
                "share_click");
    }

    /**
     * Scales origin to exactly reqWidth by reqHeight, ignoring aspect ratio, and returns JPEG
     * bytes. It returns null for a null origin or any failure.
     */
    public byte[] compressBitmap(Bitmap origin, int reqWidth, int reqHeight) {
        if (origin != null) {
            try {
                Bitmap b = Bitmap.createScaledBitmap(origin, reqWidth, reqHeight, true);
                byte[] buffers = BitmapUtils.toJpegBytes(b);
                // Only the scaled copy is recycled. createScaledBitmap can return origin itself
                // when no scaling is needed, and origin still belongs to the caller.
                if (b != null && b != origin && !b.isRecycled())
                    b.recycle();
                return buffers;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Creates and registers a fresh Weibo share API on every call; both Weibo share paths call
     * this before checking weiboApi.
     */
    public void initWeiboShare() {
        weiboApi = WeiboShareSDK.createWeiboAPI(context,
                "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();
    }

    /**
     * Hands the result to the Tencent SDK with qzoneListener, so the UserFlags posts in that
     * listener fire from this entry point.
     */
    public void onWeiboActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.verbose("ShareHelper", " onShareResult data=" + data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qzoneListener);
    }

    /**
     * Same flow as shareWeiboVideo, but with a default image when none is given and a web-page
     * card built by buildWeiboWebpage.
     */
    public void shareWeiboWebpage(final ShareInfo shareInfo) {
        if (!ConnectivityUtils.isConnected(context))
            return;
        initWeiboShare();
        if (weiboApi == null || shareInfo == null)
            return;
        String imageUrl = TextUtils.isEmpty(shareInfo.getImageUrl()) ? "http://cdn.example/default_share_img.png" : shareInfo.getImageUrl();
        BitmapUtils.loadBitmap(context, imageUrl, new BitmapUtils.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                WeiboMultiMessage weiboMessage = buildWeiboWebpage(shareInfo, bitmap);
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;
                sendWeiboRequest(request);
            }
        });
    }

    /**
     * Web-page counterpart of shareVideoToPlatform, with the same 0 to 4 platform indexes.
     */
    public void shareWebpageToPlatform(ShareInfo shareInfo, int platformId) {
        switch (platformId) {
            case 0:
                sendWechatWebpage(shareInfo, false);
                break;
            case 1:
                sendWechatWebpage(shareInfo, true);
                break;
            case 2:
                shareQQWebpage(shareInfo);
                break;
            case 3:
                shareQzoneWebpage(shareInfo);
                break;
            case 4:
                shareWeiboWebpage(shareInfo);
                break;
        }
    }

    /**
     * Runs on the AsyncTask worker started by initShareSdks; the field is assigned there and read
     * later by the QQ share methods.
     */
    public void initTencent() {
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    /**
     * The same app id is used to create the API and to register it.
     */
    public void initWechat() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
