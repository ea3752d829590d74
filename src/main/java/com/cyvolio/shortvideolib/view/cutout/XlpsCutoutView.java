/*
 * Hosts a background image and a mask view on which the user draws a closed path, and turns that
 * path into a saved PNG cutout. When the mask reports a closed path, saveBitmap checks the path's
 * bounding rect against the image area. It then draws the image clipped to the path, crops and
 * scales the result, writes it to mSavePath and notifies the CutoutListener. setImage must run
 * before any cutout, because it sets the image offset and gives the mask its bounds. An empty save
 * path makes cutouts drop silently.
 */
package com.cyvolio.shortvideolib.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * 抠图相关的视图View
 */

public class XlpsCutoutView extends RelativeLayout {
    private Context mContext;
    private ImageView mBgImageView;
    private Bitmap mBgBitmap;
    private XlpsCutoutMaskView mMaskView;

    private String mSavePath;
    private CutoutListener mCutoutListener;
    /**
     * Set true only after a PNG has been written; only withdraw clears it, and reset leaves it
     * unchanged.
     */
    private boolean mHadCutout = false;

    public XlpsCutoutView(Context context) {
        super(context);
        init(context);
    }

    public XlpsCutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XlpsCutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public boolean isHadCutout() {
        return this.mHadCutout;
    }

    /**
     * Inflates the layout into this view, then wires the mask so that a closed path goes to
     * saveBitmap and a path reset is forwarded to the listener.
     */
    public void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.xlps_cutout_view, this, true);

        mBgImageView = (ImageView) findViewById(R.id.xlps_cutout_img);
        mMaskView = (XlpsCutoutMaskView) findViewById(R.id.xlps_cutout_mask_view);
        mMaskView.setPathListener(new XlpsCutoutMaskView.OnPathListener() {
            @Override
            public void onPathClosed(Path path, RectF rectF) {
                saveBitmap(path, rectF);
            }

            @Override
            public void onPathReset() {
                if (mCutoutListener != null) {
                    mCutoutListener.onCutoutReset();
                }
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        this.mBgBitmap = bitmap;
        mBgImageView.setImageBitmap(mBgBitmap);
        int screenW = ScreenUtils.getScreenWidth();
        int screenH = ScreenUtils.getScreenHeight();
        // Offsets centre the bitmap on the screen, with integer division: a 1080-wide screen and a
        // 720-wide bitmap give startX = 180. The bitmap must be non-null, since its size is read
        // here.
        startX = (screenW - mBgBitmap.getWidth()) / 2;
        startY = (screenH - mBgBitmap.getHeight()) / 2;
        mMaskView.setBoundData(startX, startY, mBgBitmap.getWidth(), mBgBitmap.getHeight());
    }

    public void setSavePath(String path) {
        this.mSavePath = path;
    }

    public void setCutoutListener(CutoutListener listener) {
        this.mCutoutListener = listener;
    }

    public void reset() {
        mMaskView.reset();
    }

    public void withdraw() {
        this.mHadCutout = false;
        mMaskView.withdraw();
    }

    /**
     * Top-left of the image as computed by setImage; the overlap check, the clamp and the draw
     * offset all use it.
     */
    private int startX;
    private int startY;

    /**
     * Missing or recycled image, empty save path, null input or a zero-area rect are rejected with
     * no message. A rect that misses the image entirely shows a toast and clears the mask.
     */
    private boolean checkValid(Path path, RectF rectF) {
        boolean ret = true;
        if (mBgBitmap == null
                || mBgBitmap.isRecycled()
                || TextUtils.isEmpty(mSavePath)
                || path == null
                || rectF == null
                || rectF.width() <= 0
                || rectF.height() <= 0) {
            ret = false;
        } else if (!isRectValid(rectF)) {
            ret = false;
            ToastManager.showCenterToast(getContext(),
                    ToastManager.XLToastType.XLTOAST_TYPE_NORMAL
                    , "请在图片上画出封闭区域");
            mMaskView.reset();
        }
        return ret;
    }

    /**
     * True when the rect overlaps the image at all. With startX 180 and width 720, a rect whose
     * right is 150 fails, and a rect whose left is 950 (greater than 900) fails.
     */
    private boolean isRectValid(RectF rectF) {
        if (rectF.bottom <= startY || rectF.right <= startX
                || rectF.left > startX + mBgBitmap.getWidth()
                || rectF.top > startY + mBgBitmap.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * Clamps the rect in place to the image bounds, so a left of 100 becomes 180 and a right of
     * 1000 becomes 900.
     */
    private void fixRect(RectF rectF) {
        if (rectF.left < startX) {
            rectF.left = startX;
        }
        if (rectF.top < startY) {
            rectF.top = startY;
        }
        if (rectF.right > startX + mBgBitmap.getWidth()) {
            rectF.right = startX + mBgBitmap.getWidth();
        }
        if (rectF.bottom > startY + mBgBitmap.getHeight()) {
            rectF.bottom = startY + mBgBitmap.getHeight();
        }
    }

    /**
     * The order is validate, clamp, render the clipped image at view size, then crop and save.
     */
    private void saveBitmap(Path clipPath, RectF rectF) {
        if (!checkValid(clipPath, rectF)) {
            return;
        }

        fixRect(rectF);
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config
                .ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // An offscreen layer makes SRC_IN combine the image only with the path drawn in this
        // layer.
        int saveCount = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        //draw clip path
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, mPaint);

        //draw image
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mBgBitmap, startX, startY, mPaint);

        mPaint.setXfermode(null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        // Restoring to saveCount merges the layer back into the bitmap before it is cropped.
        canvas.restoreToCount(saveCount);

        saveBitmapToLocal(bitmap, rectF);
    }

    /**
     * The crop uses the rect truncated to int (180.7 becomes 180) in this view's coordinates, then
     * scales to a fixed 311 by 329. Only FileNotFoundException is caught; when it occurs, neither
     * the flag nor the callback is set.
     */
    private void saveBitmapToLocal(Bitmap bitmap, RectF rectF) {
        File file = new File(mSavePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            Bitmap retBitmap = Bitmap.createBitmap(bitmap, (int) rectF.left, (int) rectF.top,
                    (int) rectF.width(), (int) rectF.height());
            retBitmap = BitmapUtils.scaleBitmap(retBitmap, 311, 329);
            retBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            mHadCutout = true;
            if (mCutoutListener != null) {
                mCutoutListener.onCutoutSuccess();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface CutoutListener {
        void onCutoutSuccess();

        void onCutoutReset();
    }
}
