/*
 * A singleton that drives encoding and frame capture through the media SDK. splitScreenCompose and
 * exportNewVideo each build a ComposedMedia through XlpsXlMediaHelper and give it to a
 * MediaFormater at the source size and 25 fps. They then set an output path and bitrate, start it
 * and return it to the caller. loadNewImages and loadVideoLastFrame capture thumbnails through
 * XMPicFormater callbacks. Export keeps each formater and its composed media in mMediaMap until
 * removeFormater is called, and without a caller listener it finishes with main-thread cleanup and
 * a MediaStore entry.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.common.log.AppLogger;
import com.sensetime.stmobile.utils.DraftUtil;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.upload.check.XunleiUploadCheckManager;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.MediaUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.xlmediasdk.media.xmformater.MediaFormater;
import com.cyvolio.xlmediasdk.media.xmformater.XMPicFormater;
import com.cyvolio.xlmediasdk.media.xmobject.ComposedMedia;
import com.cyvolio.xlmediasdk.media.xmobject.XMImageObject;
import com.cyvolio.xlmediasdk.media.xmobject.xmlayout.XMLayout;
import com.cyvolio.xlmediasdk.media.xmobject.xmlayout.XMTimeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Class Desc: 编辑合成管理
 */
public class XlpsComposeManager {
    private static final String TAG = XlpsComposeManager.class.getSimpleName();
    /**
     * Milliseconds, used to push the last-frame capture time past the reported duration.
     */
    private static final int ONE_SECOND = 1000;

    private static final XlpsComposeManager ourInstance = new XlpsComposeManager();
    private Map<XlpsPlayInfo, Bitmap[]> mPlayInfoBitmap;

    public static XlpsComposeManager getInstance() {
        return ourInstance;
    }

    private XlpsComposeManager() {
    }

    // 这里要保存所有开启的formater 和 composemedia
    private Map<MediaFormater, ComposedMedia> mMediaMap = new HashMap<>();

    /**
     * Encodes the two files side by side into outputFile and returns the formater already started.
     * Exceptions from MediaUtils.getVideoInfo are rethrown unchanged. Unlike export, this formater
     * is not recorded in mMediaMap.
     */
    public MediaFormater splitScreenCompose(final String fileFirst, final String fileSecond, String outputFile,
                                            boolean resetPts, final MediaFormater.Listener listener) {
        // A single-element array, so the anonymous listener can clear the reference once encoding
        // finishes.
        final MediaFormater[] formaters = new MediaFormater[1];
        formaters[0] = new MediaFormater();

        MediaUtils.VideoInfo videoInfo = null;
        try {
            videoInfo = MediaUtils.getVideoInfo(fileFirst);
        } catch (Exception e) {
            throw e;
        }
        ComposedMedia composedMedia = XlpsXlMediaHelper.getSplitScreenCompose(fileFirst, fileSecond, resetPts);
        // The output size copies the first input, so a 720x1280 first clip yields a 720x1280
        // split-screen file.
        int width = videoInfo.mWidth;
        int height = videoInfo.mHeight;
        composedMedia.setPixelSize(width, height);
        formaters[0].setDataSource(composedMedia);
        formaters[0].setFrameRate(25);

        AppLogger.info("xlps_screen", "start compose screen time=" +
                System.currentTimeMillis());
        formaters[0].init(outputFile, width, height, SdkConfig.BIT_RATE2);
        formaters[0].setListener(new MediaFormater.Listener() {
            @Override
            public void onPreparing() {
                if (listener != null) {
                    listener.onPreparing();
                }
            }

            @Override
            public void onProgressUpdated(int progress) {
                if (listener != null) {
                    listener.onProgressUpdated(progress);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
                // Clears only the captured slot after forwarding onFinish; the reference already
                // returned to the caller is unaffected.
                formaters[0] = null;

                AppLogger.debug("xlps_screen", "stop compose screen  time=" + System.currentTimeMillis());

            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        formaters[0].start();
        return formaters[0];
    }

    /**
     * 返回true 表示时间命中了
     */
    private boolean isTimeHit(long leftTime, long rightTime, double targetTime) {
        // Equivalent to a range closed at both ends. For example, left 0 and right 1000 match 0,
        // 500 and 1000 but not 1000.5.
        return targetTime == leftTime || (targetTime > leftTime && targetTime <= rightTime);
    }

    /**
     * 异步获取视频帧，在完全获取完成之前，回调对象一直有效，因此要注意避免activity内存泄露
     */
    public XMPicFormater loadNewImages(MediaUtils.VideoInfo videoInfo, String videoPath, int bitmapNumber,
                                          XMPicFormater.CallBack callBack) {
        // Returns null without capturing anything when the info is missing, the count is zero or
        // negative, or the video fails to load.
        if (videoInfo == null || bitmapNumber <= 0) {
            return null;
        }

        XMPicFormater picFormater = new XMPicFormater();
        boolean loadResult = picFormater.loadVideo(videoPath);
        Log.d("dengqu", "loadResult =" + loadResult);
        if (!loadResult) {
            return null;
        }
        long duration = videoInfo.mDuration;
        picFormater.setCallBack(callBack);
        double bitmapDuration = 0;
        Log.i("wang.log.bitmap", "duration =" + duration);
        for (int i = 1; i <= bitmapNumber; i++) {
            // Times are evenly spaced from zero and never reach the end. For example, duration
            // 10000 with 4 bitmaps gives 0, 2500, 5000 and 7500.
            bitmapDuration = (i - 1) * (duration * 1.0) / bitmapNumber;
            Log.i("wang.log.bitmap", "videoPosition =" + bitmapDuration + " index=" + i);
            // Each capture is keyed by its 1-based index as a string ("1" to "4" in the example),
            // and fractional times are truncated to whole units.
            picFormater.capturePicture(String.valueOf(i), (int) bitmapDuration, 0);
        }
        return picFormater;
    }

    /**
     * Runs on a background pool. It reads the duration up to three times, sleeping 100 ms between
     * tries while the duration is zero or less, then requests one frame keyed by the video path.
     */
    public void loadVideoLastFrame(final String videoPath, final XMPicFormater.CallBack callBack) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    try {
                        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                        String videoLengthString;
                        try {
                            metadataRetriever.setDataSource(videoPath);
                            videoLengthString = metadataRetriever.
                                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        } finally {
                            // Released in finally, so the retriever is freed even when
                            // setDataSource throws.
                            metadataRetriever.release();
                        }
                        long videoLength = Long.valueOf(videoLengthString);
                        Log.i("wang.log.bitmap", "video Lengh: " + videoLength);
                        if (videoLength <= 0) {
                            Thread.sleep(100);
                            continue;
                        }

                        XMPicFormater xmPicFormater = new XMPicFormater();
                        xmPicFormater.loadVideo(videoPath);
                        xmPicFormater.setCallBack(callBack);
                        // Asks for one second past the reported length; for example, 8000 becomes
                        // 9000.
                        xmPicFormater.capturePicture(videoPath, (int) (videoLength + ONE_SECOND), 0);
                        xmPicFormater.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached after a capture or after any exception, such as a missing duration
                    // failing Long.valueOf, so only a zero or negative duration leads to another
                    // try.
                    break;
                }

            }
        });

    }

    /**
     * 导出最终视频
     *
     * @param listener 监听器，由于listener会执行缓存，因此要避免界面销毁，正在加入相册后界面又销毁的情况，因此要
     *                 在finish中设置formater监听器为null
     */
    public MediaFormater exportNewVideo(XlpsPlayInfo playInfo, MediaFormater.Listener listener,
                                        final ExportInfo exportInfo) {
        // Returns null, with nothing started, when XlpsXlMediaHelper gives no video info.
        // Otherwise exportInfo must be non-null, because its paths are read unconditionally before
        // init.
        final MediaFormater formater = new MediaFormater();
        final Handler handler;
        // A caller's listener replaces the default handling completely: in that case this method
        // shows no toast, does no cleanup and adds no MediaStore entry.
        if (listener != null) {
            formater.setListener(listener);
            handler = null;
        } else {
            handler = new Handler(Looper.getMainLooper());
            final MediaFormater formaterRef = formater;
            formater.setListener(new MediaFormater.Listener() {
                @Override
                public void onFinish() {
                    if (formaterRef != null) {
                        // Detaches this listener when encoding finishes, so the formater no longer
                        // refers to it.
                        formaterRef.setListener(null);
                    }
                    if (handler != null) {
                        // The toast and the file deletions run on the main looper.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                Log.d("dengqu", "onFinish getApplicationContext=" + XunleiShortVideoSdkImpl.getApplicationContext());
                                if (XunleiShortVideoSdkImpl.getApplicationContext() != null) {
                                    ToastManager.showBottomToast(XunleiShortVideoSdkImpl.getApplicationContext(),
                                            ToastManager.XLToastType.XLTOAST_TYPE_NONE, "已保存到相册");
                                }
                                // With deleteTempFile set, this removes history videos for the
                                // export path and, for drafts that are not local videos, the
                                // draft's temporary video files.
                                if (exportInfo != null && exportInfo.deleteTempFile) {
                                    XunleiUploadCheckManager checkManager = new XunleiUploadCheckManager();
                                    checkManager.deleteHistoryVideos(exportInfo.exportVideoPath);
                                    // 尝试将之前视频删除
                                    if (exportInfo.shotDraft != null && !exportInfo.shotDraft.mIsLocalVideo) {
                                        //本地视频不删除
                                        AppLogger.info("log." + "backDraft", "   exportNewVideo  ------- onFinish exportInfo.shotDraft != null && !exportInfo.shotDraft.mIsLocalVideo");
                                        DraftUtil.deleteShotdraftVideoTempFile(exportInfo.shotDraft);
                                    }
                                }
                            }
                        });
                    }


                    // Runs directly in onFinish, not on the handler. It registers whichever file
                    // was produced, watermarked or plain according to hasWaterMark, as external
                    // video media.
                    Uri uri = MediaStore.Video.Media.getContentUri("external");
                    ContentValues values = new ContentValues();
                    String outputPath = exportInfo.hasWaterMark ? exportInfo.exportWaterVideoPath : exportInfo.exportVideoPath;
                    values.put(MediaStore.Video.Media.DATA, outputPath);
                    // Unlike the toast, this line needs the SDK application context to be
                    // non-null.
                    ContentResolver resolver = XunleiShortVideoSdkImpl.getApplicationContext().getContentResolver();
                    Uri insert = resolver.insert(uri, values);
                    Log.i("wang.log.uri", ":::::::::::: " + insert + "  path " + outputPath);
                }

                @Override
                public void onProgressUpdated(int progress) {

                }


                @Override
                public void onPreparing() {

                }

                @Override
                public void onCancel() {

                }
            });
        }

        AppLogger.debug(TAG, "exportNewVideo --------------playInfo.mComposeVideoPath=" + playInfo.mComposeVideoPath);
        MediaUtils.VideoInfo videoInfo = XlpsXlMediaHelper.getExportVideoInfo(playInfo);
        if (videoInfo == null) {
            AppLogger.debug(TAG, "exportNewVideo --------------videoInfo = null");
            return null;
        }
        ComposedMedia composedMedia = XlpsXlMediaHelper.getComposeMedia(playInfo,
                XlpsXlMediaHelper.ComposeMediaType.EXPORT, videoInfo);
        if (exportInfo != null && exportInfo.hasWaterMark) {
            // The watermark is an image sequence of 48 frames (index 0 here plus 1 to 47 in the
            // loop) spanning the whole composed duration from time 0.
            XMImageObject imageObject = new XMImageObject(XlpsXMFileUtil.getWaterPath(0), 62);
            XMTimeLayout timeLayout = new XMTimeLayout();
            timeLayout.fileStartTime = 0;
            timeLayout.startTime = 0;
            timeLayout.duration = composedMedia.getDuration();
            Log.i("dengqu", "duration:  " + timeLayout.duration);
            for (int i = 1; i < 48; i++) {
                imageObject.addImage(XlpsXMFileUtil.getWaterPath(i), 62);
            }
            // The watermark position is derived from the export video info.
            XMLayout locationLayout = XlpsXlMediaHelper.getWaterMarkLocation(videoInfo);
            imageObject.setTimeLayout(timeLayout);
            imageObject.setLayout(locationLayout);
            composedMedia.addSubMediaObject(imageObject);
        }
        Log.d("dengqu", "setPixelSize width=" + videoInfo.mWidth + ",height=" + videoInfo.mHeight);
        composedMedia.setPixelSize(videoInfo.mWidth, videoInfo.mHeight);
        formater.setDataSource(composedMedia);
        formater.setFrameRate(25);
        // Keeps the composed media referenced together with its formater until removeFormater is
        // called for it.
        mMediaMap.put(formater, composedMedia);
        // The path chosen here must match the one that the default onFinish registers; both are
        // chosen by hasWaterMark.
        if (exportInfo.hasWaterMark) {
            formater.init(exportInfo.exportWaterVideoPath, videoInfo.mWidth, videoInfo.mHeight, SdkConfig.BIT_RATE);
        } else {
            formater.init(exportInfo.exportVideoPath, videoInfo.mWidth, videoInfo.mHeight, SdkConfig.BIT_RATE);
        }
        Log.d("dengqu", "exportNewVideo ----------------- start");
        formater.start();
        return formater;
    }
    /**
     * Deletes the temp preview covers directory; a missing path, or a path that is a plain file,
     * is left alone.
     */
    public void deleteCovers() {

        String dirPath = SdkConfig.getTempPreviewCoversDir();
        File file = new File(dirPath);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        FileUtil.deletes(file);
    }

    /**
     * 删除formater 释放资源
     */
    public void removeFormater(MediaFormater xlpsFormater) {
        // Only drops the map entry; nothing is stopped or released here, and unknown keys are
        // ignored.
        mMediaMap.remove(xlpsFormater);

    }
}
