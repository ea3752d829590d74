/*
 * Builds six preview covers for the composed video and announces each to registered listeners.
 * loadCovers deletes old covers, reads the video info and gets a picture formater that calls back
 * into onCapture. notifyAllChange then walks indices 1 to 6: a cover already on disk is announced
 * at once, and a missing one is captured at its time slot. onCapture rotates, saves and announces
 * each frame. release stops further callbacks.
 */
package com.cyvolio.shortvideolib.cover;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsComposeManager;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsPlayInfo;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsXlMediaHelper;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.MediaUtils;
import com.cyvolio.xlmediasdk.media.xmformater.XMPicFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 封面帮助类，生成封面
 */
public class XlpsCoverHelper implements XMPicFormater.CallBack {

    public static interface CoverChangeListener {
        void onChange(int index, Bitmap bitmap);
    }

    /**
     * Iterated directly by notifyChanged, so a listener must not add or remove listeners from
     * inside onChange.
     */
    private List<CoverChangeListener> mListeners = new ArrayList<CoverChangeListener>();
    private XlpsPlayInfo mPlayInfo;
    private XMPicFormater mXmPicFormater;
    private MediaUtils.VideoInfo mVideoInfo;

    public XlpsCoverHelper(XlpsPlayInfo playInfo) {
        mPlayInfo = playInfo;
    }

    public void addListener(CoverChangeListener listener) {
        if (mListeners != null && listener != null) {
            mListeners.add(listener);
        }
    }

    private boolean isCoverExisted(Integer index) {
        // Path is the covers dir plus index plus ".jpg", e.g. index 3 gives "<dir>3.jpg", and it
        // must match the path saveCover writes.
        String coverPath = SdkConfig.getTempPreviewCoversDir() + index + ".jpg";
        return FileUtil.isFileExisted(coverPath);
    }

    private void loadCover(int index, int coverCount) {
        // Both fields are set only by loadCovers, so calling this earlier captures nothing.
        if (mXmPicFormater == null) {
            return;
        }
        if (mVideoInfo == null) {
            return;
        }

        // Slots start at zero and split the duration evenly: duration 6000 and 6 covers put index
        // 1 at 0 and index 4 at 3*6000/6 = 3000. The index string is the tag that comes back as
        // inFile in onCapture.
        double captureTime = (index - 1) * (1.0 * mVideoInfo.mDuration) / coverCount;
        mXmPicFormater.capturePicture(String.valueOf(index), (int) captureTime, 0);
    }

    private void notifyChanged(int index, Bitmap bitmap) {
        if (mListeners != null) {
            for (CoverChangeListener listener : mListeners) {
                listener.onChange(index, bitmap);
            }
        }
    }

    private void saveCover(String outFile, int index, Bitmap bitmap) {
        boolean exited = FileUtil.isFileExisted(outFile);
        // Writes nothing when the composed video file is gone, but onCapture still announces the
        // bitmap.
        if (!exited) {
            return;
        }
        String coverPath = SdkConfig.getTempPreviewCoversDir() + index + ".jpg";
        File coverFile = new File(coverPath);
        BitmapUtils.saveBitmap(bitmap, coverFile);
    }

    public void loadCovers() {
        XlpsComposeManager.getInstance().deleteCovers();
        if (mPlayInfo != null && !TextUtils.isEmpty(mPlayInfo.mComposeVideoPath)) {
            mVideoInfo = MediaUtils.getVideoInfo(mPlayInfo.mComposeVideoPath);
            int coverCount = 6;
            mXmPicFormater = XlpsComposeManager.getInstance().loadNewImages(mVideoInfo, mPlayInfo.mComposeVideoPath,
                    coverCount, this);

        }
    }

    /**
     * 自动填充封面模块，主动通知所有预览封面模块加载图片
     */
    public void notifyAllChange() {
        int coverCount = 6;
        for (int i = 1; i <= coverCount; i++) {
            if (isCoverExisted(i)) {
                // A null bitmap marks a cover that is already saved on disk.
                notifyChanged(i, null);
            }else {
                loadCover(i, coverCount);
            }
        }
    }

    /**
     * 封面截取成功
     */
    @Override
    public void onCapture(String inFile, Bitmap bitmap) {
        if (mPlayInfo.mVideoInfo != null) {
            // Frames are rotated by the source video's angle before they are saved, so the file
            // and the listeners get the upright image.
            bitmap = XlpsXlMediaHelper.adjustBitmapRotation(bitmap, mPlayInfo.mVideoInfo.mAngle);
        }
        String outFile = mPlayInfo.mComposeVideoPath;
        // inFile carries the tag given to capturePicture, i.e. the cover index as text.
        int coverIndex = Integer.parseInt(inFile);
        saveCover(outFile, coverIndex, bitmap);
        notifyChanged(coverIndex, bitmap);
        Log.i("xlps_cover", "load cover " + coverIndex);
    }

    public void release() {
        if (mXmPicFormater != null) {
            try {
                // The callback is removed first, so a capture that finishes during release cannot
                // reach onCapture.
                mXmPicFormater.setCallBack(null);
                mXmPicFormater.release();
            } catch (Exception e) {
                AppLogger.logException("release", e);
            }
        }
    }

    public void removeListener(CoverChangeListener listener) {
        if (mListeners != null && listener != null) {
            mListeners.remove(listener);
        }
    }
}
