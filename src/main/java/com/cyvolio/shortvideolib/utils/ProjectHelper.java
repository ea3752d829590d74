/*
 * Reads video metadata (size, rotation, duration) from files with MediaMetadataRetriever, and uses
 * it to build and lay out video-editor projects. readProject builds a project from JSON text, with
 * one primary track of clips. newUpdateProject and updateProject then size each track's first
 * clip, set its display matrix and set the project canvas from the clip's rotation and dimensions.
 * Orientation checks go through getVideoInfo and the private isHorizontalVideo, which treats 90
 * and 270 degree rotations as swapping width and height. Unreadable metadata gives 0, null or
 * false rather than an exception in getVideoAngle, getVideoInfo and isHorizontalVideo(String).
 */
package com.cyvolio.shortvideolib.utils;

import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.project.UIConfiguration;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务辅助
 */
public class ProjectHelper {
    /**
     * 视频信息
     */
    public static class VideoInfo {
        //路径
        public String mPath;
        //视频高
        public int mHeight = 0;
        //视频宽
        public int mWidth = 0;
        //角度
        public int mAngle = 0;
        //持续时间毫秒单位(缺省值是0)
        public long mDuration = 0;
    }

    private static Clip clip;

    private static Matrix matrix;

    private static double scaleW, scaleH;

    private static int standarW, standarH;

    private static float tx, ty;

    private static int height, width;

    private static int screenW, screenH;

    private static VideoInfo videoInfo;

    /**
     * Returns 0 for a missing file, and for rotation metadata that is absent or not an integer,
     * since parseInt then throws and is caught. The retriever is released before parsing; an
     * exception from setDataSource still propagates after the release.
     */
    public static int getVideoAngle(String filePath) throws IOException {
        if (FileUtil.isFileExisted(filePath)) {
            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
            String v;
            try {
                mRetriever.setDataSource(filePath);
                v = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            } finally {
                mRetriever.release();
            }
            try {
                return Integer.parseInt(v);
            } catch (Exception e) {
                return 0;
            }
        } else return 0;
    }

    /**
     * Uses only the first track that has clips, and only that track's first clip. Returns null
     * when there is no such track or its file's metadata cannot be read.
     */
    public static VideoInfo getVideoInfo(Project project) {
        VideoInfo videoInfo = null;
        if (project != null) {
            Track[] tracks = project.getTrackArray();
            if (tracks != null && tracks.length > 0) {
                for (Track track : tracks) {
                    if (track.getClipList() != null && track.getClipList().size() > 0) {
                        Clip clip = track.getClip(0);
                        videoInfo = getVideoInfo(clip.getPath());
                        break;
                    }
                }
            }
        }
        return videoInfo;
    }

    /**
     * All four values must parse, or the whole result is null; no partly filled VideoInfo is ever
     * returned. The retriever is released in every case.
     */
    public static VideoInfo getVideoInfo(String filePath) {
        VideoInfo videoInfo = null;
        if (FileUtil.isFileExisted(filePath)) {
            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
            try {
                mRetriever.setDataSource(filePath);
                String height = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String angle = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.i("dao.log.rotate", "height=" + height + " width=" + width);
                videoInfo = new VideoInfo();
                videoInfo.mHeight = Integer.parseInt(height);
                videoInfo.mWidth = Integer.parseInt(width);
                videoInfo.mAngle = Integer.parseInt(angle);
                videoInfo.mPath = filePath;
                videoInfo.mDuration = Long.parseLong(duration);
            } catch (Exception e) {
                videoInfo = null;
                Log.i("dao.log.rotate", "get video info:" + e + " " + e.getMessage());
            } finally {
                try {
                    mRetriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        return videoInfo;
    }

    /**
     * Horizontal means the displayed width is at least the displayed height. For example, a
     * 1080x1920 file at angle 90 gives width <= height, so true, because it shows as 1920 wide.
     * Angles other than 0, 90, 180 and 270 are treated as unrotated. A null info throws inside the
     * try and yields false.
     */
    private static boolean isHorizontalVideo(VideoInfo info) {
        boolean horizontal = false;
        try {
            if (info.mAngle == 0 || info.mAngle == 180) {
                horizontal = info.mWidth >= info.mHeight;
            } else if (info.mAngle == 90 || info.mAngle == 270) {
                horizontal = info.mWidth <= info.mHeight;
            } else {
                horizontal = info.mWidth >= info.mHeight;
            }
        } catch (Exception e) {

        }
        return horizontal;
    }

    /**
     * Returns false for a missing file or any failure, including getVideoInfo returning null,
     * because reading its fields then throws and is caught.
     */
    public static boolean isHorizontalVideo(String filePath) {
        boolean horizontal = false;
        if (FileUtil.isFileExisted(filePath)) {
            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
            try {
                mRetriever.setDataSource(filePath);
                VideoInfo videoInfo = getVideoInfo(filePath);
                Log.i("dao.log.rotate", "height=" + videoInfo.mHeight + " width=" + videoInfo.mWidth);
                horizontal = isHorizontalVideo(videoInfo);
            } catch (Exception e) {

            } finally {
                try {
                    mRetriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        return horizontal;
    }

    /**
     * 升级工程
     */
    public static void newUpdateProject(Project project) {
        // Tracks whose first clip cannot be read are skipped. Every other track's first clip is
        // fitted inside the canvas, and the canvas is shrunk to the fitted size.
        if (project != null) {
            Track[] tracks = project.getTrackArray();
            if (tracks != null && tracks.length > 0) {
                for (Track track : tracks) {
                    if (track.getClipList() != null && track.getClipList().size() > 0) {

                        Clip clip = track.getClip(0);

                        VideoInfo info = getVideoInfo(clip.getPath());
                        if (info == null) {
                            continue;
                        }

                        // Rotations and shifts below are appended to whatever matrix the clip
                        // already has, not to a fresh one.
                        Matrix matrix;
                        if (clip.getDisplayMatrix() == null) {
                            matrix = new Matrix();
                        } else {
                            matrix = clip.getDisplayMatrix();
                        }

                        // 根据源视频调整画布宽高

                        int canvasWidth;
                        int canvasHeight;
                        // For 90 and 270 the canvas is laid out in the file's stored axes, 960 by
                        // 540, so it shows as 540 by 960 after the turn.
                        if (info.mAngle == 90 || info.mAngle == 270) {
                            canvasWidth = 960;
                            canvasHeight = 540;
                        } else {
                            canvasWidth = 540;
                            canvasHeight = 960;
                        }
                        int srcVWidth = info.mWidth;
                        int srcVHeight = info.mHeight;
                        // The larger per-axis ratio decides the fit, so the whole frame lies
                        // inside the canvas. For example, 1280x720 at angle 0 against 540x960
                        // gives srcRatio 0.75 and dstRatio about 2.37, so width becomes 540 and
                        // height (int)(720/2.37) = 303.
                        double srcRatio = (info.mHeight * 1.0) / canvasHeight;
                        double dstRatio = (info.mWidth * 1.0) / canvasWidth;

                        if (srcRatio > dstRatio) {
                            srcVWidth = (int) (info.mWidth / srcRatio);
                            srcVHeight = canvasHeight;
                        } else {
                            srcVHeight = (int) (info.mHeight / dstRatio);
                            srcVWidth = canvasWidth;
                        }

                        // Odd sizes are rounded down by one, so the 303 in the example becomes
                        // 302.
                        if (srcVWidth % 2 == 1) {
                            srcVWidth -= 1;
                        }

                        if (srcVHeight % 2 == 1) {
                            srcVHeight -= 1;
                        }

                        // At 0 and 180 the clip keeps the fitted size and the canvas equals it.
                        // 180 is only a turn about the centre, with no shift.
                        if (info.mAngle == 0 || info.mAngle == 180) {
                            clip.height = srcVHeight;
                            clip.width = srcVWidth;
                            if (info.mAngle == 180) {
                                matrix.postRotate(info.mAngle, clip.width / 2, clip.height / 2);
                            }
                            clip.setDisplayMatrix(matrix);
                            project.setCanvasSize(clip.width, clip.height);
                        } else {
                            // Sides are stored swapped before rotating. For example, 1920x1080 at
                            // 90 fits to 960 by 540, so the clip becomes width 540 and height 960,
                            // and it is turned about (270, 480).
                            clip.height = srcVWidth;
                            clip.width = srcVHeight;

                            matrix.postRotate(info.mAngle, clip.width / 2, clip.height / 2);

                            // Half the difference between the sides. In the example this is (960 -
                            // 540) / 2 = 210, so the matrix shifts by -210 on both axes. The
                            // clip's sides are swapped back to 960 by 540, and the canvas is set
                            // to 540 by 960.
                            float trans = (clip.height - clip.width) / 2.0f;
                            if (info.mAngle == 90) {
                                matrix.postTranslate(-trans, -trans);
                                reverseWidthHeight(clip);
                            } else if (info.mAngle == 270) {
                                matrix.postTranslate(trans, trans);
                                reverseWidthHeight(clip);
                            }
                            clip.setDisplayMatrix(matrix);
                            project.setCanvasSize(srcVHeight, srcVWidth);
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取工程
     */
    public static Project readProject(String projectJson, String projectPath) {

        Project project = null;
        try {
            // projectJson is parsed as JSON text, not opened as a file. Null is returned only if that
            // parse fails. A later JSON failure returns the partly built project without its
            // track.
            JSONObject taskJson = new JSONObject(projectJson);
            // The project starts with fixed defaults, including a 540 by 960 canvas and an editor
            // UI opened on the filter page.
            project = new Project();
            project.setAudioMix(null);
            project.setAudioMixOverride(new HashMap<>());
            project.setAudioMixVolume(0.5f);
            project.setAudioVolumeOverride(new HashMap<>());
            project.setColorEffect(null);
            project.setGeneratePreview(true);
            project.setPrimaryAudioVolume(1.0f);
            project.setRandomMusic(null);
            project.setTimestamp(System.currentTimeMillis());
            project.setProjectVersion(1);
            project.setVideoMV(null);
            project.setCanvasSize(540, 960);
            project.setRotation(0);
            project.setType(1);
            project.setDIYOverlays(new ArrayList<>());
            project.setRenderOutputFile(null);
            project.setThumbnailFile(null);

            UIConfiguration uiConfiguration = new UIConfiguration();
            uiConfiguration.setUIMode(UIMode.EDITOR);
            uiConfiguration.setActiveEditorPage(UIEditorPage.FILTER_EFFECT);
            uiConfiguration.setVideoRenderMode(UIEditorPage.FILTER_EFFECT);

            project.setUIConfig(uiConfiguration);

            // Only the first entry of trackList is read. All of its clips go into one new track
            // with the id primary.
            JSONArray outTrackArray = taskJson.getJSONArray("trackList");
            JSONObject outTrack = (JSONObject) outTrackArray.get(0);
            Track track = new Track();
            track.id = "primary";
            track.setVolume(1.0f);
            JSONArray clipArray = outTrack.getJSONArray("clipList");
            for (int i = 0; i < clipArray.length(); i++) {
                JSONObject clipJson = clipArray.getJSONObject(i);

                Clip clip = new Clip();

                clip.cropPhotoPath = null;
                // Every clip starts at 540 by 960 with an identity matrix. newUpdateProject and
                // updateDisplayMatrix later overwrite these.
                clip.height = 960;
                clip.skinBeautifier = null;
                clip.width = 540;
                clip.isCouldCrop = false;
                // optLong and optString do not throw when a key is missing; the clip then gets the
                // library's default values.
                clip.setDurationNano(clipJson.optLong("durationNano"));
                clip.mediaType = Clip.MediaType.VIDEO;
                clip.setPath(clipJson.optString("src"));
                clip.setDisplayMatrix(new Matrix());
                track.addClip(clip);
            }
            project.setTrackArray(track);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return project;
    }

    /**
     * Swaps the clip's width and height in place.
     */
    private static void reverseWidthHeight(Clip clip) {
        int clipHeight = clip.height;
        int clipWidth = clip.width;
        clip.width = clipHeight;
        clip.height = clipWidth;
    }

    /**
     * 视频角度
     */
    public static void updateDisplayMatrix(Clip clip) throws IOException {
        // The angle is read once through getVideoAngle and again inside getVideoInfo. If
        // getVideoInfo returns null, isHorizontalVideo gives false and the second branch runs with
        // the clip's current size.
        if (clip != null) {
            String path = clip.getPath();
            Matrix matrix = null;
            int angle = getVideoAngle(path);
            Log.i("dao.log.rotate", "angle=" + angle);
            matrix = clip.getDisplayMatrix();
            if (matrix == null) {
                matrix = new Matrix();
            }
            VideoInfo videoInfo = getVideoInfo(path);
            if (isHorizontalVideo(videoInfo)) {
                // A horizontal clip is scaled to 960 wide, keeping its aspect. For example,
                // 1920x1080 at angle 0 gives height 1080 * 960 / 1920 = 540.
                clip.height = (int) (1.0 * videoInfo.mHeight * 960 / videoInfo.mWidth);
                clip.width = 960;
                matrix.postRotate(angle, clip.width / 2, clip.height / 2);
                clip.setDisplayMatrix(matrix);
            } else {
                // This branch keeps the clip's existing size. For a 540 by 960 clip from
                // readProject at angle 90, trans is 210, the matrix shifts by -210 on both axes,
                // and the sides become 960 by 540.
                if (angle != 0) {
                    matrix.postRotate(angle, clip.width / 2, clip.height / 2);
                    float trans = (clip.height - clip.width) / 2.0f;
                    if (angle == 90) {
                        matrix.postTranslate(-trans, -trans);
                        reverseWidthHeight(clip);
                    } else if (angle == 270) {
                        matrix.postTranslate(trans, trans);
                        reverseWidthHeight(clip);
                    } else if (angle == 180) {
                        // For 180 the turn is about the centre, so no shift is applied and the
                        // sides are not swapped.
                    }
                }
                clip.setDisplayMatrix(matrix);
            }
        }
    }

    /**
     * 更新工程
     */
    public static void updateProject(Project project) throws IOException {
        // The canvas follows the clip size only for horizontal videos. For portrait ones the
        // canvas stays as it was, for example the 540 by 960 set by readProject.
        if (project != null) {
            Track[] tracks = project.getTrackArray();
            if (tracks != null && tracks.length > 0) {
                for (Track track : tracks) {
                    if (track.getClipList() != null && track.getClipList().size() > 0) {
                        Clip clip = track.getClip(0);
                        String path = clip.getPath();
                        updateDisplayMatrix(clip);
                        // isHorizontalVideo reads the file's metadata again here, separately from
                        // the read in updateDisplayMatrix.
                        boolean h = FileUtil.isFileExisted(path) && isHorizontalVideo(path);
                        if (h) {
                            project.setCanvasSize(clip.width, clip.height);
                        }
                    }
                }
            }
        }
    }
}
