package com.cyvolio.shortvideo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Joins the recorded MP4 segments, in order, into one video in the given folder. The video and
 * audio samples of each segment follow those of the one before; the first segment's camera
 * decides the rotation (0 = back camera, 90 degrees; 1 = front camera, 270 degrees). The
 * listener gets the new file's path, or null when the join fails.
 */
public class VideoMergeTask extends AsyncTask<Void, Void, String> {

    public interface MergeListener {
        void onMergeStart();

        void onMergeEnd(String videoPath);
    }

    private static final int BUFFER_SIZE = 1024 * 1024;

    private final Context context;
    private final String outputDir;
    private final List<String> segmentPaths;
    private final List<Integer> segmentFacings;
    private final MergeListener listener;

    public VideoMergeTask(Context context, String outputDir, List<String> segmentPaths,
                          List<Integer> segmentFacings, MergeListener listener) {
        this.context = context.getApplicationContext();
        this.outputDir = outputDir;
        this.segmentPaths = segmentPaths;
        this.segmentFacings = segmentFacings;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onMergeStart();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        File dir = new File(outputDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        File out = new File(dir, name);
        try {
            merge(out.getAbsolutePath());
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Logger.e("VideoMergeTask", "merge failed: " + e.getMessage());
            out.delete();
            return null;
        }
    }

    @SuppressLint("WrongConstant")
    private void merge(String outPath) throws IOException {
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int facing = segmentFacings != null && !segmentFacings.isEmpty() && segmentFacings.get(0) != null
                ? segmentFacings.get(0) : 0;
        muxer.setOrientationHint(facing == 1 ? 270 : 90);
        int videoTrack = -1;
        int audioTrack = -1;
        boolean started = false;
        long videoOffset = 0;
        long audioOffset = 0;
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            for (String path : segmentPaths) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                extractor.setDataSource(path);
                int segVideo = -1;
                int segAudio = -1;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime == null) {
                        continue;
                    }
                    if (mime.startsWith("video/") && segVideo < 0) {
                        segVideo = i;
                        if (!started) {
                            videoTrack = muxer.addTrack(format);
                        }
                    } else if (mime.startsWith("audio/") && segAudio < 0) {
                        segAudio = i;
                        if (!started) {
                            audioTrack = muxer.addTrack(format);
                        }
                    }
                }
                if (!started) {
                    muxer.start();
                    started = true;
                }
                long lastVideo = copyTrack(extractor, segVideo, muxer, videoTrack, videoOffset, buffer, info);
                long lastAudio = copyTrack(extractor, segAudio, muxer, audioTrack, audioOffset, buffer, info);
                // The next segment starts just after the later of the two tracks' last samples.
                long next = Math.max(lastVideo, lastAudio) + 33000L;
                videoOffset = next;
                audioOffset = next;
                } finally {
                    extractor.release();
                }
            }
        } finally {
            if (started) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    private static long copyTrack(MediaExtractor extractor, int track, MediaMuxer muxer, int muxerTrack,
                                  long offset, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (track < 0 || muxerTrack < 0) {
            return offset;
        }
        long last = offset;
        extractor.selectTrack(track);
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            info.offset = 0;
            info.size = size;
            info.presentationTimeUs = extractor.getSampleTime() + offset;
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(muxerTrack, buffer, info);
            last = info.presentationTimeUs;
            extractor.advance();
        }
        extractor.unselectTrack(track);
        return last;
    }

    @Override
    protected void onPostExecute(String path) {
        if (listener != null) {
            listener.onMergeEnd(path);
        }
    }
}
