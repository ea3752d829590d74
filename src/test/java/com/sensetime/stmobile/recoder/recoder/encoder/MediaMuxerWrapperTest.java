package com.sensetime.stmobile.recoder.recoder.encoder;

import android.media.MediaFormat;

import com.sensetime.stmobile.recoder.recoder.InnerRecordListener;
import com.sensetime.stmobile.recoder.recoder.SpeedMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaMuxerWrapperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final MediaEncoder.MediaEncoderListener LISTENER = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
        }
    };

    private static final InnerRecordListener RECORD_LISTENER = new InnerRecordListener() {
        @Override
        public void onRecord(long duration, String path) {
        }

        @Override
        public void onError(int error) {
        }
    };

    @Test
    public void theFileStartsOnlyWhenEveryTrackIsAdded() throws Exception {
        String path = new File(folder.getRoot(), "clips/part1.mp4").getPath();
        MediaMuxerWrapper muxer = new MediaMuxerWrapper(path, RECORD_LISTENER);
        assertEquals(path, muxer.getOutputPath());
        MediaVideoEncoder video = new MediaVideoBufferEncoder(muxer, LISTENER, 64, 64);
        new MediaAudioEncoder(muxer, LISTENER, null);

        muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 64, 64));
        assertFalse(muxer.start());
        muxer.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
        assertTrue(muxer.start());
        assertTrue(muxer.isStarted());
        assertEquals(path, video.getOutputPath());
        muxer.stop();
        muxer.stop();
        assertFalse(muxer.isStarted());
    }

    @Test
    public void speedModesSqueezeOrStretchTime() {
        assertEquals(3000, MediaEncoder.scaleTime(3000, SpeedMode.NORMAL, 2));
        assertEquals(1500, MediaEncoder.scaleTime(3000, SpeedMode.FAST, 2));
        assertEquals(6000, MediaEncoder.scaleTime(3000, SpeedMode.SLOW, 2));
    }
}
