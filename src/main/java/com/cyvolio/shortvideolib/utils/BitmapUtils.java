/*
 * Static helpers for decoding bitmaps from files, URIs and assets, reading image bounds, cropping,
 * flipping, scaling, rounding corners, saving, and grabbing a scaled frame from a video. The
 * methods are independent apart from a few inner calls: downSampleBitmap uses
 * calculateInSampleSize, the one-argument getBitmapWithPath uses a sample size of 1, and
 * getFrameFromVideo scales through the private scaleBitmap, which calls the width/height overload.
 * Most failures are logged and return null instead of throwing.
 */
package com.cyvolio.shortvideolib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.music.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Returns a power of two, or 1 when the source already fits. Example 4000x3000 with a 1000x750
     * request: the halves are 2000 and 1500. At 1, 1500 >= 750 and 2000 >= 1000, so the size
     * becomes 2. At 2, 750 and 1000 still meet the request, so it becomes 4. At 4, 375 < 750 stops
     * the loop, and 4 is returned, which gives 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 只要宽高的一半除以采样率后仍不小于目标宽高，就将采样率翻倍
            while (heightRatio / inSampleSize >= reqHeight
                    && widthRatio / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns a new bitmap of rows height/2 onward. With an odd height such as 101 it starts at
     * row 50 and takes 50 rows, so the last row is dropped. The original bitmap is not recycled.
     */
    public static Bitmap cropBottomHalf(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap = Bitmap.createBitmap(bitmap, 0,
                height / 2, width, height / 2, null,
                false);
        return bitmap;
    }

    /**
     * Same as cropBottomHalf along the width: with an odd width the right-most column is dropped.
     */
    public static Bitmap cropRightHalf(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap = Bitmap.createBitmap(bitmap, width / 2,
                0, width / 2, height, null,
                false);
        return bitmap;
    }

    /**
     * 对图像进行下采样
     *
     * @param src    下采样的数据源
     * @param reqW   希望生成的图像宽度
     * @param reqH   希望生成的图像高度
     * @return 下采样的结果
     */
    public static Bitmap downSampleBitmap(Bitmap src, int reqW, int reqH) {
        // A non-positive request means the source is returned unchanged rather than scaled.
        if (reqH <= 0 || reqW <= 0) {
            return src;
        }

        // The Options object only carries the source size into calculateInSampleSize; nothing is
        // decoded. Example: 4000x3000 with a sample size of 4 is scaled to 1000x750, using integer
        // division.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = src.getHeight();
        options.outWidth = src.getWidth();
        options.inSampleSize = calculateInSampleSize(options, reqW, reqH);
        return Bitmap.createScaledBitmap(src, options.outWidth
                / options.inSampleSize, options.outHeight
                / options.inSampleSize, true);
    }

    public static Bitmap flip(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A -1 scale on y mirrors the image top to bottom, not left to right.
        matrix.preScale(1.0f, -1.0f);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
        return resizeBmp;
    }

    /**
     * Returns null when the file is missing or cannot be decoded; decodeFile returns null for
     * unreadable data.
     */
    public static Bitmap getBitmap(String pictureLocation) {
        Bitmap bitmap = null;
        try {
            File picture = new File(pictureLocation);
            if (picture.exists()) {
                bitmap = BitmapFactory.decodeFile(pictureLocation);
            }
        } catch (Exception e) {
            Log.i("xlps_bitmap", "get bitmap with path exception:" + e + " " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * inJustDecodeBounds reads only the image header, so no pixels are allocated. A missing file
     * throws inside the try and yields null; data that cannot be decoded still gives a Size,
     * filled from outWidth and outHeight, which BitmapFactory sets to -1 on a decode error.
     */
    public static Size getBitmapBoundWithPath(Context context, String path) {

        Size size = null;
        InputStream is = null;

        try {
            Log.d(TAG, "--getBitmapBoundWithUri---");
            is = new FileInputStream(path);
            if (is == null) {
                return size;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            size = new Size(options.outWidth, options.outHeight);
        } catch (Exception e) {
            Log.d(TAG, "exception:" + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "exception:" + e.getMessage());
                }
            }
        }
        return size;
    }
    /**
     * The content resolver may return a null stream, which yields null. Only IOException is caught
     * here, so other exceptions from the resolver reach the caller.
     */
    public static Size getBitmapBoundWithUri(Context context, Uri uri) {

        Size size = null;
        InputStream is = null;

        try {
            Log.d(TAG, "--getBitmapBoundWithUri---");
            is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                return size;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            size = new Size(options.outWidth, options.outHeight);


        } catch (IOException e) {
            Log.d(TAG, "exception:" + e.getMessage());
        }finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "exception:" + e.getMessage());
                }
            }
        }

        return size;
    }



    public static Bitmap getBitmapWithPath(String path) {
        return getBitmapWithPath(path, 1);
    }

    /**
     * 从本地图片文件中获取到图片的Bitmap对象
     * @param path
     * @param sampleSize 缩放比例的整数值
     * @return
     */
    public static Bitmap getBitmapWithPath(String path, int sampleSize) {
        // An empty path gives null, and a non-positive sample size is treated as 1. A missing path
        // or a path that is not a regular file also gives null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        File picture = new File(path);
        Bitmap b = null;
        if (picture.exists() && picture.isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            b = BitmapFactory.decodeFile(path, options);
        }
        return b;
    }

    /**
     * Fits an outer size into the screen while keeping its aspect ratio, then rounds each side
     * down to an even number. Example: screen 1080x1920 and outer 1920x1080 give heightScale
     * 0.5625 and widthScale about 1.778. Width limits the fit, so height becomes 1080/1.778 = 607.
     * That is odd, so the result is 1080x606.
     */
    public static Size getFitScreenSize(int outerWidth, int outerHeight) {

        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        double heightScale = outerHeight * 1.0 / screenHeight;
        double widthScale = outerWidth * 1.0 / screenWidth;

        if (heightScale > widthScale) {
            screenWidth = (int) (outerWidth / heightScale);
        } else {
            screenHeight = (int) (outerHeight / widthScale);
        }

        // 宽高为奇数时减一，保证结果为偶数
        int lastWidth = screenWidth;
        int lastHeight = screenHeight;
        if(screenWidth%2==1){
        	lastWidth = screenWidth-1;
        }
        if(screenHeight%2==1){
        	lastHeight = screenHeight-1;
        }

        Size fitSize = new Size();
        fitSize.mWidth = lastWidth;
        fitSize.mHeight = lastHeight;
        return fitSize;
    }

    /**
     * 获取指定时间戳的视频截图
     *
     * @param videoPath   视频路径
     * @param scaleFactor 缩放因子，0到1.0之间的值
     * @return Bitmap
     */
    public static Bitmap getFrameFromVideo(String videoPath, double scaleFactor, long frameTimeSecond) {
        // The time is compared with METADATA_KEY_DURATION, which is in milliseconds, and then
        // multiplied by 1000 because getFrameAtTime takes microseconds, so it is handled as
        // milliseconds. A time outside 0..duration returns null. A file with no duration metadata
        // makes Integer.valueOf throw, which is caught and logged, giving null.
        Bitmap frameBitmap = null;
        //缩放因子小于等于0则不进行截取
        if (scaleFactor <= 0) {
            return frameBitmap;
        }

        try {
            if (FileUtil.isFileExisted(videoPath)) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    if (frameTimeSecond <= Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) && frameTimeSecond >= 0) {
                        frameBitmap = retriever.getFrameAtTime(frameTimeSecond * 1000);
                        // A factor of exactly 1.0 returns the frame unscaled; any other positive
                        // factor scales, and one above 1 enlarges the frame.
                        if (scaleFactor == 1.0) {
                            return frameBitmap;
                        } else {
                            return scaleBitmap(frameBitmap, scaleFactor);
                        }
                    }
                } finally {
                    // The retriever is released in finally, so it is freed on the return paths as
                    // well as on exceptions.
                    retriever.release();
                }
            }
        } catch (Exception e) {
            AppLogger.error("xlps_bitmap", "get frame error " + e);
        }

        return frameBitmap;
    }

    /**
     * 缩放图片
     *
     * @param bitmap
     * @param scaleFactor
     * @return
     */
    private static Bitmap scaleBitmap(final Bitmap bitmap,
                                      final double scaleFactor) {
        // Example: a 1280x720 frame with a factor of 0.5 becomes 640x360. Products are truncated
        // toward zero.
        if (bitmap == null || bitmap.isRecycled() || scaleFactor <= 0) {
            return null;
        }
        int newW, newH;
        newW = (int) (bitmap.getWidth() * scaleFactor);
        newH = (int) (bitmap.getHeight() * scaleFactor);
        return scaleBitmap(bitmap, newW, newH);
    }

    /**
     * 直接拉伸缩放图片
     *
     * @param bitmap 缩放的图片的bitmap对象
     * @param newW   缩放到新的宽度
     * @param newH   缩放到新的高度
     * @return
     */
    public static Bitmap scaleBitmap(final Bitmap bitmap, final int newW, final int newH) {

        if (bitmap == null) {
            return null;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // 计算缩放比例
        float scaleWidth = ((float) newW) / width;
        float scaleHeight = ((float) newH) / height;

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // The scales are independent, so the image is stretched when the new size has a different
        // aspect ratio; the filter flag in createBitmap smooths the result.
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Writes a JPEG at quality 100. Errors are only printed and there is no return value, so a
     * caller cannot tell whether the write succeeded.
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes any existing file first, then writes a PNG. It returns true only if compress, flush
     * and close all finish without an exception; PNG is lossless, so the quality argument has no
     * effect.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fileOutputStream;
        boolean isOk = false;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            isOk = true;
        } catch (Exception e) {
            Log.e("BitmapUtils", e.getMessage());
        }
        return isOk;
    }

    /**
     * 获取圆角图片
     * @param bitmap
     * @param pixel 圆角弧度
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixel) {
        // The rounded rectangle is drawn first as an opaque mask. SRC_IN then keeps the source
        // pixels only where that mask was drawn, so only the alpha of the mask color matters;
        // drawARGB(0, ...) starts the canvas fully transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixel;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 从assets文件夹中获取bitmap
     * @param mFileName
     * @param context
     * @return
     */
    public static Bitmap getImageFromAssetsFile(String mFileName, Context context){
        // Returns null if the asset cannot be opened or its data cannot be decoded.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(mFileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
