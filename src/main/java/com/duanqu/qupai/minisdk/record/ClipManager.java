package com.duanqu.qupai.minisdk.record;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.project.UIMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts of one recording: each start makes a clip file in the working folder, each stop with
 * a length keeps it. At the end the parts become one movie (joined, {@link #createMp4}) or a
 * project file listing them ({@link #createProjectJson}). Both answer 0 on success.
 */
public class ClipManager {

    private static final String TAG = "ClipManager";

    private final List<Clip> clips = new ArrayList<>();
    private final JSONSupport json = new JSONSupport();
    private String path;
    private String thumbnailPath;
    private String format = "mp4";
    private int width;
    private int height;
    private int counter;

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Whether the working folder is there (it is made on first use). */
    public boolean isReady() {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** A new clip with its own file in the working folder. */
    public Clip createClip() {
        Clip clip = new Clip();
        clip.width = width;
        clip.height = height;
        clip.setPath(new File(path, "clip_" + System.currentTimeMillis() + "_" + (counter++) + "." + format).getPath());
        return clip;
    }

    public void onRecordStart(Clip clip) {
        clip.setState(Clip.State.RECORDING);
    }

    /** Keeps a finished clip as the next part. */
    public void onRecordStop(Clip clip) {
        if (!clips.contains(clip)) {
            clips.add(clip);
        }
    }

    public int getClipCount() {
        return clips.size();
    }

    /** The recorded length of all parts, in ms. */
    public long getCountTime() {
        long total = 0;
        for (Clip clip : clips) {
            total += clip.getDurationMilli();
        }
        return total;
    }

    public long getDuration() {
        return getCountTime();
    }

    /** Drops a part (and its file); -1 when there is no such part. */
    public int deletePart(int index) {
        if (index < 0 || index >= clips.size()) {
            return -1;
        }
        Clip clip = clips.remove(index);
        if (clip.getPath() != null) {
            new File(clip.getPath()).delete();
        }
        return 0;
    }

    /** Writes "project.json" in the working folder with the parts as its primary track. */
    public int createProjectJson() {
        if (!isReady()) {
            return -1;
        }
        Project project = new Project();
        project.setCanvasSize(width, height);
        project.setTimestamp(System.currentTimeMillis());
        Track track = new Track();
        track.id = "primary";
        for (Clip clip : clips) {
            track.addClip(clip);
        }
        project.setTrackArray(track);
        project.getUIConfig().setUIMode(UIMode.RECORDER);
        if (thumbnailPath != null) {
            project.setThumbnailFile(thumbnailPath);
        }
        File file = Project.getProjectFile(new File(path));
        project.setProjectDir(file.getParentFile(), file);
        return ProjectUtil.writeProject(project, file, json) ? 0 : -1;
    }

    /** Joins the parts, one after the other, into one movie at output. */
    public int createMp4(String output) {
        if (clips.isEmpty() || output == null) {
            return -1;
        }
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = -1;
            int audioTrack = -1;
            MediaExtractor first = new MediaExtractor();
            try {
                first.setDataSource(clips.get(0).getPath());
                for (int i = 0; i < first.getTrackCount(); i++) {
                    MediaFormat f = first.getTrackFormat(i);
                    String mime = f.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("video/") && videoTrack < 0) {
                        videoTrack = muxer.addTrack(f);
                    } else if (mime != null && mime.startsWith("audio/") && audioTrack < 0) {
                        audioTrack = muxer.addTrack(f);
                    }
                }
            } finally {
                first.release();
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offsetUs = 0;
            for (Clip clip : clips) {
                MediaExtractor extractor = new MediaExtractor();
                long clipEndUs = 0;
                try {
                    extractor.setDataSource(clip.getPath());
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                        int target = mime != null && mime.startsWith("video/") ? videoTrack
                                : mime != null && mime.startsWith("audio/") ? audioTrack : -1;
                        if (target < 0) {
                            continue;
                        }
                        extractor.selectTrack(i);
                        while (true) {
                            int size = extractor.readSampleData(buffer, 0);
                            if (size < 0) {
                                break;
                            }
                            info.offset = 0;
                            info.size = size;
                            info.presentationTimeUs = offsetUs + extractor.getSampleTime();
                            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                            clipEndUs = Math.max(clipEndUs, extractor.getSampleTime());
                            muxer.writeSampleData(target, buffer, info);
                            extractor.advance();
                        }
                        extractor.unselectTrack(i);
                    }
                } finally {
                    extractor.release();
                }
                offsetUs += Math.max(clipEndUs, clip.getDurationMilli() * 1000);
            }
            muxer.stop();
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "join failed", e);
            return -1;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
