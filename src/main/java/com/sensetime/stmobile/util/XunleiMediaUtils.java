/*
 * Static helpers for media and images: they find a track's MediaFormat in a video file, scale
 * bitmaps, convert ARGB bitmaps to NV12 or NV21 byte buffers, and write bitmaps or YUV buffers to
 * disk as JPEG. The two YUV converters share the three per-pixel luma and chroma helpers and
 * differ only in the order each chroma pair is stored. No method keeps state between calls. The
 * file-writing methods create missing parent directories and log or print the I/O errors they
 * catch instead of rethrowing them.
 */
package com.sensetime.stmobile.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class XunleiMediaUtils {
    private static final String TAG = "XunleiBitmapUtils";

    /**
     * 获得指定类型的MediaFormat
     *
     * @param keyMime   eg:video/avc ,audio/mp4a-latm 或者 MediaFormat.KEY_MIME
     * @param videoPath 视频路径
     * @return 找到的轨道格式，没有找到时返回null
     */
    public static MediaFormat getMediaFormat(String keyMime, String videoPath) {
        MediaFormat mediaFormat = null;
        // An empty or null mime prefix or path skips the lookup and returns null.
        if (!TextUtils.isEmpty(keyMime) && !TextUtils.isEmpty(videoPath)) {
            MediaExtractor extractor = new MediaExtractor();

            try {
                extractor.setDataSource(videoPath);

                // Tracks are scanned in index order and the first whose mime starts with keyMime
                // wins, so a prefix such as "video/" matches any video track.
                for (int i = 0; i < extractor.getTrackCount(); ++i) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString("mime");
                    if (mime.startsWith(keyMime)) {
                        mediaFormat = format;
                        extractor.selectTrack(i);
                        break;
                    }
                }
            } catch (IOException e) {
                // A file that cannot be opened is logged and leaves mediaFormat null.
                Log.e(TAG, e.getMessage());
            } finally {
                // The extractor is released whether or not a track was found or an exception was
                // raised.
                if (null != extractor) {
                    extractor.release();
                }

            }
        }

        return mediaFormat;
    }

    /**
     * 缩放图片到指定宽高
     *
     * @param oldbitmap 原图
     * @param dstWidth  目标宽
     * @param dstHeight 目标高
     * @return 缩放后的图片
     */
    public static Bitmap getResizedBitmap(Bitmap oldbitmap, int dstWidth, int dstHeight) {
        int width = oldbitmap.getWidth();
        int height = oldbitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scale factors come from float division; e.g. a 200x100 bitmap resized to 100x100 gives
        // 0.5 horizontally and 1.0 vertically, applied by createBitmap with filtering off.
        float scaleWidth = (float) dstWidth / width;
        float scaleHeight = (float) dstHeight / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(oldbitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Chroma helpers add 128 so a neutral colour sits mid-range; the cast truncates toward zero
     * before the offset, e.g. pure red (255,0,0) gives U = -43 + 128 = 85 and V = 127 + 128 = 255.
     */
    private static int getUofYUV(int r, int g, int b) {
        return (int) (-0.169 * r - 0.331 * g + 0.5 * b) + 128;
    }

    private static int getVofYUV(int r, int g, int b) {
        return (int) (0.5 * r - 0.419 * g - 0.081 * b) + 128;
    }

    /**
     * Luma is a weighted sum with no offset; black gives 0 and pure red gives 76.
     */
    public static int getYofYUV(int r, int g, int b) {
        return (int) (0.299 * r + 0.587 * g + 0.114 * b);
    }

    /**
     * 将ARGB_8888的rgb数据转为NV12格式
     *
     * @param bitmap 源图片
     * @return NV12数据，失败时返回null
     */
    public static byte[] rgbToNV12(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int len = width * height;

            // The output holds a full Y plane of width*height bytes followed by one interleaved
            // chroma pair per 2x2 block, e.g. a 4x2 bitmap needs 8 + 4 = 12 bytes.
            byte[] yuv = new byte[len * 3 / 2];
            int y;
            int u;
            int v;
            int y_index = 0;
            int uv_index = len;
            int[] rgb = new int[3];

            // Pixels are read one at a time in row order, so y_index advances in step with the Y
            // plane layout.
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int argb = bitmap.getPixel(i, j);
                    rgb[0] = Color.red(argb);
                    rgb[1] = Color.green(argb);
                    rgb[2] = Color.blue(argb);
                    y = getYofYUV(rgb[0], rgb[1], rgb[2]);
                    yuv[y_index] = (byte) y;

                    // Chroma is taken from the top-left pixel of each 2x2 block only (even row,
                    // even column), not averaged, and written after the Y plane in U then V order.
                    if (j % 2 == 0 && i % 2 == 0) {
                        u = getUofYUV(rgb[0], rgb[1], rgb[2]);
                        v = getVofYUV(rgb[0], rgb[1], rgb[2]);

                        yuv[uv_index] = (byte) u;
                        yuv[uv_index + 1] = (byte) v;
                        uv_index += 2;
                    }
                    y_index++;
                }
            }
            return yuv;
        } catch (Exception e) {
            // Any exception during conversion, such as an index outside the buffer, is logged and
            // the method returns null.
            Log.e(TAG, "convert test:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将ARGB_8888的rgb数据转为NV21格式
     *
     * @param bitmap 源图片
     * @return NV21数据，失败时返回null
     */
    public static byte[] rgbToNV21(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int len = width * height;

            byte[] yuv = new byte[len * 3 / 2];
            int y;
            int u;
            int v;
            int y_index = 0;
            int uv_index = len;
            int[] rgb = new int[3];

            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int argb = bitmap.getPixel(i, j);
                    rgb[0] = Color.red(argb);
                    rgb[1] = Color.green(argb);
                    rgb[2] = Color.blue(argb);
                    y = getYofYUV(rgb[0], rgb[1], rgb[2]);
                    yuv[y_index] = (byte) y;

                    if (j % 2 == 0 && i % 2 == 0) {
                        u = getUofYUV(rgb[0], rgb[1], rgb[2]);
                        v = getVofYUV(rgb[0], rgb[1], rgb[2]);

                        // Same sampling as rgbToNV12, but each pair is stored V first and U
                        // second.
                        yuv[uv_index + 1] = (byte) u;
                        yuv[uv_index] = (byte) v;

                        uv_index += 2;
                    }
                    y_index++;
                }
            }
            return yuv;
        } catch (Exception e) {
            Log.e(TAG, "convert test:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存图片
     *
     * @param imageBit 图片
     * @param path     保存路径
     */
    public static void saveImage(Bitmap imageBit, String path) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Missing parent directories are created first; a path with no parent skips this step.
            File dirFile = new File(path).getParentFile();
            if (dirFile != null && (!(dirFile.exists()) || (!dirFile.isDirectory()))) {
                dirFile.mkdirs();
            }
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path));
            // Always written as JPEG at quality 90, whatever extension path has.
            imageBit.compress(Bitmap.CompressFormat.JPEG, 90, bufferedOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not an exception was raised while writing.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将YUV数据转化为图片
     *
     * @param data   图片数据
     * @param width  宽
     * @param height 高
     * @param format 格式对应的ImageFormat
     * @param imageFilePath 保存路径
     */
    public static void yuvSaveImg(byte[] data, int width, int height, int format, String imageFilePath){
        // data must match format, width and height; the whole frame is compressed to JPEG at
        // quality 90 in memory before any file is opened.
        YuvImage yuvImage = new YuvImage(data, format, width, height, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 90, outputStream);
        byte[] rawImage = outputStream.toByteArray();
        try {
            File dirFile = new File(imageFilePath).getParentFile();
            if (dirFile != null && (!(dirFile.exists()) || (!dirFile.isDirectory()))) {
                dirFile.mkdirs();
            }
            // Only IOException from creating or writing the file is caught and logged; the
            // compression above runs outside the try.
            FileOutputStream fileOutputStream = new FileOutputStream(imageFilePath);
            fileOutputStream.write(rawImage);
            fileOutputStream.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }
}
