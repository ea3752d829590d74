/*
 * Validates a music clip request and hands it to the MP3 or WAV clipper, with helpers that probe
 * an audio file through the platform media APIs. clip first calls isValidParams, which checks that
 * the input file exists and is not a directory and that the output path is non-empty. It then
 * opens the input with MediaPlayer to get its duration in whole seconds and checks the start and
 * end values against that duration. Only after all of these checks pass does it call Mp3Helper or
 * WavHelper. getMediaFormat separately opens a file with MediaExtractor and returns the format of
 * its first audio track, and no state is shared between calls.
 */
package com.cyvolio.shortvideolib.api.music.clip;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.cyvolio.shortvideolib.api.music.clip.mp3.Mp3Helper;
import com.cyvolio.shortvideolib.api.music.clip.wav.WavHelper;

import java.io.File;
import java.io.IOException;

public class MusicClipUtils {

    private static final String TAG = "MusicUtils";

    /**
     * Smallest allowed gap between end and start in isValidTimeInterval: start 4 and end 5 pass,
     * but start 5 and end 5 fail.
     */
    public static final long CLIP_LIMIT_INTERVAL = 1;

    /**
     * Selects which helper clip() delegates to; getValue gives the lowercase name.
     */
    public enum MusicType {

        MP3("mp3"), WAV("wav");

        private String mValue;

        MusicType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Returns false when validation fails, when type is neither MP3 nor WAV (a null type matches
     * neither branch), or when the helper reports failure.
     */
    public static boolean clip(String inputPath, String outPutPath, int startByte, int endByte, MusicType type) {
        boolean result = false;
        if (!isValidParams(startByte, endByte, inputPath, outPutPath)) {
            return false;
        }

        if (type == MusicType.MP3) {
            
            result = Mp3Helper.clip(inputPath, outPutPath, startByte, endByte);
            
        } else if (type == MusicType.WAV) {
            
        	result = WavHelper.clip(inputPath, outPutPath, startByte, endByte);
        	
        }
        return result;
    }

    @TargetApi(16)
    private static int getAudioTrack(MediaExtractor mediaExtractor) {
        int audioTrack = -1;
        String mime;
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
            MediaFormat format = mediaExtractor.getTrackFormat(i);
            mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {
                audioTrack = i;
                return audioTrack;
            }
        }

        return audioTrack;
    }

    /**
     * 如果返回的是null，那表明这个文件无效或无法打开
     *
     * @param path
     * @return
     */
    @TargetApi(16)
    public static MediaFormat getMediaFormat(String path) {
        MediaExtractor mediaExtractor = null;
        MediaFormat mediaFormat = null;
        if (!isValidMusicPath(path)) {
            return mediaFormat;
        }

        // The extractor is released right after reading the format on success, and in the catch
        // block on IOException.
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(path);
            int auidoTrack = getAudioTrack(mediaExtractor);
            mediaFormat = mediaExtractor.getTrackFormat(auidoTrack);
            mediaExtractor.release();
            mediaExtractor = null;
        } catch (IOException e) {
            if (mediaExtractor != null) {
                mediaExtractor.release();
                mediaExtractor = null;
            }
            e.printStackTrace();
        }
        return mediaFormat;
    }

    /**
     * @param path
     * @return 秒单位，失败时返回 -1
     */
    public static long getMusicDuration(String path) {
        MediaPlayer mediaPlayer = null;
        long duration = -1;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        return duration;
    }

    /**
     * Accepts only a non-empty path naming an existing entry that is not a directory.
     */
    private static boolean isValidMusicPath(String musicPath) {
        if (TextUtils.isEmpty(musicPath)) {
            return false;
        }

        File file = new File(musicPath);
        if (!file.exists() || file.isDirectory()) {
            return false;
        }

        return true;
    }

    private static boolean isValidOuputPath(String outPutPath) {
        if (TextUtils.isEmpty(outPutPath)) {
            return false;
        }

        return true;
    }


    /**
     * The cheap path checks run before the input is opened to read its duration.
     */
    public static boolean isValidParams(long startByte, long endByte, String inPutPath, String outPutPath) {
        boolean result = false;
        if (!isValidMusicPath(inPutPath)) {
            return result;
        }

        if (!isValidOuputPath(outPutPath)) {
            return result;
        }

        long duration = getMusicDuration(inPutPath);
        if (duration <= 0) {
            return result;
        }

        result = isValidTimeInterval(startByte, endByte, duration);

        return result;
    }

    /**
     * With a duration of 30: start 5 and end 20 pass; end 30 fails because both bounds must be
     * strictly below the duration; a negative start fails.
     */
    private static boolean isValidTimeInterval(long startByte, long endByte, long duration) {
        if (duration > 0 && startByte < duration
                && endByte < duration
                && startByte >= 0
                && endByte > 0
                && endByte - startByte >= CLIP_LIMIT_INTERVAL) {
            return true;
        }

        return false;
    }

}
