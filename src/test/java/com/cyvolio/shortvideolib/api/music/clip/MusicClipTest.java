package com.cyvolio.shortvideolib.api.music.clip;

import com.cyvolio.shortvideolib.api.music.clip.mp3.Mp3Helper;
import com.cyvolio.shortvideolib.api.music.clip.wav.WavHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Cutting music for a video: WAV by byte position of the time, MP3 frame by frame. */
public class MusicClipTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 8 kHz mono 16-bit; sample i holds the value i. */
    private File wav(int samples) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) i);
        }
        File f = tmp.newFile("in.wav");
        Files.write(f.toPath(), b.array());
        return f;
    }

    @Test
    public void wavClipStartsAtTheAskedTimeAndKeepsAConsistentHeader() throws Exception {
        File in = wav(24000); // 3 s
        File out = new File(tmp.getRoot(), "out.wav");
        assertTrue(WavHelper.clip(in.getPath(), out.getPath(), 1000, 2000));
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b.array(), 0, 4));
        assertEquals(8000, b.getInt(24));
        int dataSize = b.getInt(40);
        assertEquals(b.capacity() - 44, dataSize);
        assertEquals(36 + dataSize, b.getInt(4));
        assertTrue(dataSize >= 16000); // at least the second asked for
        assertEquals(8000, b.getShort(44)); // first sample is the one at 1000 ms
    }

    @Test
    public void wavClipEndsAtTheAskedTime() throws Exception {
        File in = wav(24000); // 3 s
        File out = new File(tmp.getRoot(), "out.wav");
        assertTrue(WavHelper.clip(in.getPath(), out.getPath(), 1000, 2000));
        assertEquals(44 + 16000, out.length()); // one second of 16000 bytes, no more
    }

    @Test
    public void wavClipReadsPastAnOddSizedChunk() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(56 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(48 + 16000).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("LIST".getBytes()).putInt(3).put("abc".getBytes()).put((byte) 0); // odd size, pad byte
        b.put("data".getBytes()).putInt(16000);
        File in = tmp.newFile("in.wav");
        Files.write(in.toPath(), b.array());
        assertTrue(WavHelper.clip(in.getPath(), new File(tmp.getRoot(), "out.wav").getPath(), 0, 500));
    }

    @Test
    public void wavClipOfAFileThatIsNoWaveFails() throws Exception {
        File in = tmp.newFile("in.wav");
        Files.write(in.toPath(), "not a wave file at all, just text".getBytes());
        assertFalse(WavHelper.clip(in.getPath(), new File(tmp.getRoot(), "o.wav").getPath(), 0, 1000));
    }

    /** MPEG-1 layer III, 128 kbit/s, 44.1 kHz, no padding: 417-byte frames of 1152 samples. */
    private File mp3(int frames, boolean id3) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (id3) {
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
            out.write(new byte[20]);
        }
        for (int i = 0; i < frames; i++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x00;
            frame[4] = (byte) i;
            out.write(frame);
        }
        File f = tmp.newFile("in.mp3");
        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write(out.toByteArray());
        }
        return f;
    }

    @Test
    public void mp3ClipCopiesWholeFramesOfTheAskedTime() throws Exception {
        File in = mp3(200, true); // 200 frames of 26.12 ms
        File out = new File(tmp.getRoot(), "out.mp3");
        assertTrue(Mp3Helper.clip(in.getPath(), out.getPath(), 1000, 2000));
        byte[] bytes = Files.readAllBytes(out.toPath());
        assertEquals(0, bytes.length % 417);
        int frames = bytes.length / 417;
        assertTrue("frames " + frames, frames >= 38 && frames <= 39);
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals(39, bytes[4]); // frame 39 starts at 1018.7 ms, the first at or after 1000 ms
    }

    @Test
    public void mp3ClipPastTheEndWritesNothing() throws Exception {
        File in = mp3(10, false);
        assertFalse(Mp3Helper.clip(in.getPath(), new File(tmp.getRoot(), "o.mp3").getPath(), 5000, 6000));
    }
}
