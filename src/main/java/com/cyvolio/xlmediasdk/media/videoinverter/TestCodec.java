/*
 * Probes the device's codecs through MediaCodecList and MediaCodecInfo. The AVC color formats of
 * the first decoder and the first encoder whose names lack "google" are intersected to pick one
 * format both accept. That format drives the encoder probe in isZeroGopSupported and the codec
 * setup in VideoFliper. Other helpers report an encoder's frame-rate range for a size, the
 * API-level check for callback-driven codecs, and the Hardware entry of /proc/cpuinfo.
 */
package com.cyvolio.xlmediasdk.media.videoinverter;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.Range;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestCodec {

    /**
     * Returns a color format listed by both chosen AVC codecs. It prefers semi-planar, then
     * planar, then the smallest shared value, because the intersection keeps the ascending order
     * of the sorted decoder list. An empty intersection makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public static int getCodecColorFormat(){

        int[] dec = getDecodeColor();
        Arrays.sort(dec);
        int[] enc = getEncodeColor();
        Arrays.sort(enc);
        //--- 取enc 和 dec的交集放到 intersection[]里
        List intersection = new ArrayList();
        // A value is added once for each matching pair, so a format repeated in either list
        // appears more than once; below, only membership and the first entry matter.
        for (int i=0;i<dec.length;i++) {
            for (int j=0;j<enc.length;j++) {
                if (enc[j]==dec[i]) {
                    intersection.add(enc[j]);
                }
            }
        }

        // 21 and 19 are the values of COLOR_FormatYUV420SemiPlanar and COLOR_FormatYUV420Planar.
        // For example, shared {19, 21} gives 21 and shared {19} gives 19.
        if(intersection.contains(21)){
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }else if(intersection.contains(19)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        }

        return (int)intersection.get(0);
    }

    /**
     * Asks the encoder's own codec info for the video capabilities of mime, then for the
     * frame-rate range at width x height. getSupportedFrameRatesFor throws
     * IllegalArgumentException for an unsupported size.
     */
    public static Range<Double> getCodecFrameRateRange(MediaCodec encoder, int width, int height, String mime) {
        MediaCodecInfo mi = encoder.getCodecInfo();
        MediaCodecInfo.CodecCapabilities cc = mi.getCapabilitiesForType(mime);
        MediaCodecInfo.VideoCapabilities vc = cc.getVideoCapabilities();
        return vc.getSupportedFrameRatesFor(width, height); // 支持帧率范围
    }

    /**
     * Returns the trimmed text after the last colon of the first line whose upper-cased form
     * starts with HARDWARE; for example "Hardware\t: abc" gives "abc". Only 200 lines are scanned,
     * and end of file, no match or an IOException gives null.
     */
    public static String getCpuInfo() {
        String str = "", newStr = "", value = null;
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            try {
                BufferedReader reader = new BufferedReader(
                        fileReader, 8192);
                int loop = 0;
                while (loop < 200) {
                    str = reader.readLine();
                    if (str == null) {
                        break;
                    }
                    if (str.toUpperCase().startsWith("HARDWARE")) {
                        newStr = str;
                        newStr = newStr.substring(newStr.lastIndexOf(":") + 1, newStr.length());
                        newStr = newStr.trim();
                        value = newStr;
                        break;
                    }
                    loop++;
                }
                reader.close();
                fileReader.close();
            } catch (IOException e) {
                value = null;
            }
        } catch (IOException e) {
                value = null;
        }
        return value;

    }

    /**
     * Color formats from the AVC capabilities of the decoder that selectDecoder picks;
     * getCodecColorFormat sorts the result before intersecting.
     */
    public static int[] getDecodeColor() {

        MediaCodecInfo codec = selectDecoder("video/avc");
        MediaCodecInfo.CodecCapabilities cc = codec.getCapabilitiesForType("video/avc");
        Log.v("meeeee", "name:" + cc.toString());
        return cc.colorFormats;
    }

    /**
     * Encoder counterpart of getDecodeColor, using selectEncoder.
     */
    public static int[] getEncodeColor() {

        MediaCodecInfo codec = selectEncoder("video/avc");
        MediaCodecInfo.CodecCapabilities cc = codec.getCapabilitiesForType("video/avc");
        Log.v("meeeee", "name:" + cc.toString());
        return cc.colorFormats;

    }

    /**
     * MediaCodec.setCallback, which VideoFliper relies on, exists from API level 21.
     */
    public static boolean isAsyncCodecSupported() {
        return (Build.VERSION.SDK_INT >= 21);
    }

    /**
     * True when an AVC encoder accepts 1280x720 at 30 fps and 10,000,000 bps with I-frame interval
     * 0, meaning every frame is a key frame. Any exception from creation or configure gives false,
     * and finally releases the encoder on both paths. getCodecColorFormat runs outside the try, so
     * its exceptions propagate.
     */
    public static boolean isZeroGopSupported() {

        int color = getCodecColorFormat();

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 10000 * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, color);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);

        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createEncoderByType("video/avc");
            encoder.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (encoder != null) {
                encoder.release();
            }
        }
        return false;
    }

    /**
     * Scans MediaCodecList by index and returns the first decoder whose types include mimeType
     * (case-insensitive) and whose name lacks the lowercase text "google"; otherwise it returns
     * null.
     */
    private static MediaCodecInfo selectDecoder(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    if (!codecInfo.getName().contains("google"))
                        return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as selectDecoder, keeping only encoders.
     */
    private static MediaCodecInfo selectEncoder(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    if (!codecInfo.getName().contains("google"))
                        return codecInfo;
                }
            }
        }
        return null;
    }
}
