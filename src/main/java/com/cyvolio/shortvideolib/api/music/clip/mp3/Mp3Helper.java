package com.cyvolio.shortvideolib.api.music.clip.mp3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cuts a piece out of an MP3 file without re-encoding: the MPEG audio frames are walked one by
 * one (each has a fixed play time), and those that start inside [start, end) are copied.
 */
public class Mp3Helper {

    private static final int[][] BITRATES = {
            // MPEG-1 layer I, II, III
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            // MPEG-2 / 2.5 layer I, layers II and III
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
    };

    private static final int[][] SAMPLE_RATES = {
            {44100, 48000, 32000}, // MPEG-1
            {22050, 24000, 16000}, // MPEG-2
            {11025, 12000, 8000},  // MPEG-2.5
    };

    /**
     * Writes the part of srcPath from startMs to endMs (milliseconds) to outPath.
     *
     * @return true when at least one frame was written
     */
    public static boolean clip(String srcPath, String outPath, int startMs, int endMs) {
        if (srcPath == null || outPath == null || startMs < 0 || endMs <= startMs) {
            return false;
        }
        byte[] data;
        try {
            data = readAll(srcPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        OutputStream out = null;
        boolean written = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(outPath));
            int pos = skipId3v2(data);
            double timeMs = 0;
            while (pos + 4 <= data.length && timeMs < endMs) {
                int header = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
                        | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
                int[] frame = parseHeader(header);
                if (frame == null || pos + frame[0] > data.length) {
                    pos++;
                    continue;
                }
                if (timeMs >= startMs) {
                    out.write(data, pos, frame[0]);
                    written = true;
                }
                timeMs += frame[1] * 1000.0 / frame[2];
                pos += frame[0];
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return written;
    }

    /**
     * Frame length in bytes, samples per frame and sample rate of a frame header, or null when
     * the four bytes aren't a valid header.
     */
    static int[] parseHeader(int header) {
        if ((header >>> 21) != 0x7FF) {
            return null;
        }
        int versionBits = (header >>> 19) & 3;
        int layerBits = (header >>> 17) & 3;
        int bitrateIndex = (header >>> 12) & 0xF;
        int rateIndex = (header >>> 10) & 3;
        int padding = (header >>> 9) & 1;
        if (versionBits == 1 || layerBits == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        boolean mpeg1 = versionBits == 3;
        int layer = 4 - layerBits; // 1, 2 or 3
        int table = mpeg1 ? layer - 1 : (layer == 1 ? 3 : 4);
        int bitrate = BITRATES[table][bitrateIndex - 1] * 1000;
        int sampleRate = SAMPLE_RATES[versionBits == 3 ? 0 : (versionBits == 2 ? 1 : 2)][rateIndex];
        int samples;
        int length;
        if (layer == 1) {
            samples = 384;
            length = (12 * bitrate / sampleRate + padding) * 4;
        } else if (layer == 2 || mpeg1) {
            samples = 1152;
            length = 144 * bitrate / sampleRate + padding;
        } else {
            samples = 576;
            length = 72 * bitrate / sampleRate + padding;
        }
        return new int[]{length, samples, sampleRate};
    }

    private static int skipId3v2(byte[] data) {
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14)
                    | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
            boolean footer = (data[5] & 0x10) != 0;
            return Math.min(data.length, 10 + size + (footer ? 10 : 0));
        }
        return 0;
    }

    private static byte[] readAll(String path) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
