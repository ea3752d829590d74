package com.sensetime.stmobile.recoder.recoder.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.sensetime.stmobile.recoder.recoder.InnerRecordListener;
import com.sensetime.stmobile.recoder.recoder.SpeedMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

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

    /** The buffer encoder feeds semi-planar frames, so a codec listing planar first is set to its semi-planar format. */
    @Test
    public void theBufferEncoderTakesTheCodecsSemiPlanarFormat() {
        int planar = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        int semiPlanar = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        MediaCodecInfo codec = MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 64, 64))
                        .setColorFormats(new int[] {planar, semiPlanar}).build()).build();
        int chosen = ReflectionHelpers.callStaticMethod(MediaVideoBufferEncoder.class, "checkColorFormat",
                ReflectionHelpers.ClassParameter.from(MediaCodecInfo.class, codec),
                ReflectionHelpers.ClassParameter.from(String.class, "video/avc"));
        assertEquals(semiPlanar, chosen);
    }

    @Test
    public void speedModesSqueezeOrStretchTime() {
        assertEquals(3000, MediaEncoder.scaleTime(3000, SpeedMode.NORMAL, 2));
        assertEquals(1500, MediaEncoder.scaleTime(3000, SpeedMode.FAST, 2));
        assertEquals(6000, MediaEncoder.scaleTime(3000, SpeedMode.SLOW, 2));
    }
}
