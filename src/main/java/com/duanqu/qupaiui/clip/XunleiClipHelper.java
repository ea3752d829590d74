/*
 * Turns recorded or picked videos into Qupai editing input and starts XunleiClipTask imports. It
 * probes clip durations with MediaExtractor, builds project JSON as text and writes it to the
 * workspace JSON path. getTimeOfVideo feeds both createQuPaiVideoList and the single-video
 * toQuPaiVideo, which turn microsecond durations into durationNano values. writeStringToFile
 * persists the text, and PathItem carries back the content, the path and, for one video, the
 * probed duration.
 */
package com.duanqu.qupaiui.clip;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.sensetime.stmobile.common.XunleiVideoRecorderHelper;
import com.sensetime.stmobile.ui.EncoderConfig;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class XunleiClipHelper {
    /**
     * Starts an import of the recorded file in config to the recorder's video path at the recorded
     * width and height. A null config or an empty videoPath does nothing, and since no ShortVideo
     * is passed, listener callbacks receive null for it.
     */
    public static void ClipVideo(EncoderConfig config, XunleiClipListener xunleiClipListener, Context context) {
        if (config != null)
            if (!TextUtils.isEmpty(config.videoPath)) {
                XunleiClipTask.ClipInfo info = new XunleiClipTask.ClipInfo();

                // With duration 3000, XunleiClipTask's default trim becomes {0, 3000 * 1000} = {0,
                // 3,000,000}.
                info.duration = 3000L;
                info.outputSize = new int[]{config.videoWidth, config.videoHeight};
                info.inputPath = config.videoPath;
                info.outputPath = XunleiVideoRecorderHelper.getVideoPath();
                XunleiClipTask task = new XunleiClipTask(info, null, xunleiClipListener);
                task.startTask();
            }
    }

    /**
     * Builds the clip objects for a clipList array at a fixed 540x960. Every entry ends with a
     * comma and the last comma is deleted afterwards, so two playable videos give two objects
     * joined by one comma.
     */
    public static String createQuPaiVideoList(List<String> videoPaths) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String videoPath : videoPaths) {
            long videoDetime = getTimeOfVideo(videoPath);
            // Videos whose probe returns 0 (unreadable, or without a video track) are only logged
            // and left out of the list.
            if (videoDetime == 0l) {
                Log.d("createQuPaiVideoList", "duration=" + videoDetime);
            } else {
                // durationNano is the probed microseconds times 1000; for example, 5,000,000
                // becomes 5,000,000,000.
                stringBuilder.append("{\n" + "\"cropPhotoPath\" : null,\n" + "\"height\" : 960,\n" + "\"isCouldCrop\" : false,\n" + "\"mediaType\" : \"video/*\",\n" +
                        "\"width\" : 540,\n" + "\"skinBeautifier\" : null,\n" + "\"src\" : \""
                        + videoPath + "\",\n" + "\"displayMatrix\" : [ 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0 ],\n" + "\"durationNano\" : "
                        + (videoDetime * 1000) + "\n" + "}").append(",");
            }
        }
        String rlt = "";
        if (!TextUtils.isEmpty(stringBuilder)) {
            int index = stringBuilder.lastIndexOf(",");
            // Each entry starts with a brace, so in a non-empty builder the last comma always sits
            // past index 0.
            if (index > 0) {
                rlt = stringBuilder.deleteCharAt(index).toString();
            } else {
                rlt = stringBuilder.toString();
            }
        } else {
            // When no video qualifies, one entry is still produced. Concatenating null prints the
            // text null, so its src is the string null and its durationNano is 0.
            rlt = ("{\n" + "\"cropPhotoPath\" : null,\n" + "\"height\" : 960,\n" + "\"isCouldCrop\" : false,\n" + "\"mediaType\" : \"video/*\",\n" +
                    "\"width\" : 540,\n" + "\"skinBeautifier\" : null,\n" + "\"src\" : \""
                    + null + "\",\n" + "\"displayMatrix\" : [ 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0 ],\n" + "\"durationNano\" : "
                    + 0 + "\n" + "}");
        }

        return rlt;
    }

    /**
     * Returns KEY_DURATION of the first track whose MIME type starts with video, in microseconds
     * as MediaExtractor reports it. A failed probe or a file without a video track yields 0, and
     * the extractor is released in every case.
     */
    public static long getTimeOfVideo(String videoFile) {
        long duration = 0;

        MediaExtractor mex = new MediaExtractor();
        try {
            mex.setDataSource(videoFile);
            for (int i = 0; i < mex.getTrackCount(); i++) {
                MediaFormat mf = mex.getTrackFormat(i);
                String mime = mf.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video")) {
                    duration = mf.getLong(MediaFormat.KEY_DURATION);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mex.release();
        }

        return duration;
    }

    /**
     * Writes a one-clip project at the given canvas size and returns its JSON, its path, and a map
     * from the stripped path to its duration.
     */
    public static PathItem toQuPaiVideo(String videoPath, Context context, int width, int height) {
        PathItem pathItem = new PathItem();
        String content;
        LinkedHashMap<String, Long> videos = new LinkedHashMap<>();
        String path = XunleiVideoRecorderHelper.getVideoJsonPath(context);

        if(videoPath.startsWith("file://")){
            videoPath = videoPath.substring(7);
        }
        long duration = getTimeOfVideo(videoPath);
        videos.put(videoPath,duration);
        Log.i("wang.log.toQuPai","videoDuration: "+ duration);

        // The clip size equals the canvas size, durationNano is microseconds times 1000, and
        // timestamp is the current wall-clock millis.
        content = "{\n" +"  \"audioMix\" : null,\n" +
                "  \"audioMixOverride\" : { },\n" +
                "  \"audioMixVolume\" : 0.5,\n" +
                "  \"audioVolumeOverride\" : { },\n" +
                "  \"colorEffect\" : null,\n" +
                "  \"generatePreview\" : true,\n" +
                "  \"primaryAudioVolume\" : 1.0,\n" +
                "  \"randomMusic\" : null,\n" +
                "  \"timestamp\" : "+ System.currentTimeMillis() +",\n" +
                "  \"version\" : 1,\n" +
                "  \"videoMV\" : null,\n" +
                "  \"canvasHeight\" :"+ height +",\n" +
                "  \"canvasWidth\" : "+ width +",\n" +
                "  \"rotation\" : 0,\n" +
                "  \"type\" : 0,\n" +
                "  \"diyOverlayList\" :[ ],\n" +
                "  \"renderOutput\" : null,\n" +
                "  \"thumbnail\" : null,\n" +
                "  \"trackList\" : [ {\n" +
                "    \"id\" : \"primary\",\n" +
                "    \"clipList\" : [ {\n" +
                "      \"cropPhotoPath\" : null,\n" +
                "      \"height\" : "+ height +",\n" +
                "      \"isCouldCrop\" : false,\n" +
                "      \"mediaType\" : \"video/*\",\n" +
                "      \"width\" : "+ width +",\n" +
                "      \"skinBeautifier\" : null,\n" +
                "      \"src\" : \""+ videoPath +"\",\n" +
                "      \"displayMatrix\" : [ 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0 ],\n" +
                "      \"durationNano\" : "+ duration*1000 +"\n" +
                "    } ],\n" +
                "    \"volume\" : 1.0\n" +
                "  } ],\n" +
                "  \"uiConfig\" : {\n" +
                "    \"activeEditorPage\" : \"FILTER_EFFECT\",\n" +
                "    \"videoRenderMode\" : \"FILTER_EFFECT\",\n" +
                "    \"uiMode\" : \"EDITOR\"\n" +
                "  }\n" +
                "}";
        writeStringToFile(path,content);
        pathItem.mJsonPath = path;
        pathItem.mContent = content;
        pathItem.mVideos = videos;
        return pathItem;
    }

    public static PathItem toQuPaiVideo(List<String> videoPaths, Context context) {
        PathItem pathItem = new PathItem();
        String content;

        String path = XunleiVideoRecorderHelper.getVideoJsonPath(context);

        content =
                "{\n" +
                        "  \"audioMix\" : null,\n" +
                        "  \"audioMixOverride\" : { },\n" +
                        "  \"audioMixVolume\" : 0.5,\n" +
                        "  \"audioVolumeOverride\" : { },\n" +
                        "  \"colorEffect\" : null,\n" +
                        "  \"generatePreview\" : true,\n" +
                        "  \"primaryAudioVolume\" : 1.0,\n" +
                        "  \"randomMusic\" : null,\n" +
                        "  \"timestamp\" : " + System.currentTimeMillis() + ",\n" + "  \"version\" : 1,\n" + "  \"videoMV\" : null,\n" +
                        "  \"canvasHeight\" :" + 960 + ",\n" + "  \"canvasWidth\" : " + 540 + ",\n" + "  \"rotation\" : 0,\n" +
                        "  \"type\" : 0,\n" + "  \"diyOverlayList\" : [ ],\n" + "  \"renderOutput\" : null,\n" + "  \"thumbnail\" : null,\n" +
                        "  \"trackList\" : [ {\n" + "    \"id\" : \"primary\",\n" + "    \"clipList\" : [" + createQuPaiVideoList(videoPaths) + "],\n" +
                        "    \"volume\" : 1.0\n" + "  } ],\n" + "  \"uiConfig\" : {\n" + "    \"activeEditorPage\" : \"FILTER_EFFECT\",\n" +
                        "    \"videoRenderMode\" : \"FILTER_EFFECT\",\n" +
                        "    \"uiMode\" : \"EDITOR\"\n" + "  }\n" + "}";
        writeStringToFile(path,content);
        pathItem.mContent = content;
        pathItem.mJsonPath = path;
        return pathItem;
    }

    /**
     * Creates the file if it is missing and writes through a FileWriter in append mode, so text
     * already in the file stays ahead of the new content. Any exception is printed and swallowed,
     * so callers get no failure signal.
     */
    public static void writeStringToFile(String filePath, String content){
        try{
            FileWriter fw = null;
            BufferedWriter writer = null;
            if(filePath.startsWith("file://")){
                filePath = filePath.substring(7);
            }
            File file = new File(filePath);
            if(!file.exists()){
                file.createNewFile();
            }
            fw = new FileWriter(filePath,true);
            writer = new BufferedWriter(fw);
            writer.write(content);
            writer.flush();
            writer.close();
            fw.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 裁剪短视频
     */
    public void startClipShortVideo(ShortVideo src, XunleiClipListener xunleiClipListener) {
        // Unlike ClipVideo, this leaves outputPath and outputSize unset, so XunleiClipTask picks a
        // new .mp4 name from the project and uses its 360x640 default. The trim runs from 0 to
        // src.length * 1000, and src is handed back in every callback.
        if (src != null)
            if (!TextUtils.isEmpty(src.path)) {
                XunleiClipTask.ClipInfo info = new XunleiClipTask.ClipInfo();
                info.duration = src.length;
                info.inputPath = src.path;
                XunleiClipTask task = new XunleiClipTask(info, src, xunleiClipListener);
                task.startTask();
            }
    }

    /**
     * Result of toQuPaiVideo; mVideos is set only by the single-video overload.
     */
    public static class PathItem {
        public String mContent;
        public String mJsonPath;
        public HashMap<String,Long> mVideos;
    }
}
