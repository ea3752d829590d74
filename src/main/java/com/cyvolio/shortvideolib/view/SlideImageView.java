/*
 * A frame picker: a row of background tiles under a dark cover, with a larger white-framed
 * foreground frame the user drags sideways. The frame under the foreground's centre is shown in it
 * and reported to the listener. Frames come from bitmaps pushed with setBitmap or, once
 * setImagePath or setProject gives a path, are loaded through VideoSlideHelper. init creates the
 * tiles and cover, onMeasure measures the inflated extra view, and the first onLayout sizes and
 * adds that view and the foreground. Every onLayout then places the tiles and the foreground at
 * the saved position, and each touch down or move relays the foreground. setPosition only affects
 * the start position if called before the first layout.
 */
package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.model.VideoSlideHelper;
import com.cyvolio.shortvideolib.utils.AppUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class SlideImageView extends FrameLayout {
    /**
     * A listener takes the form for the view's source: frames handed in with setBitmap are
     * reported as the bitmap, frames read from a file or project (setImagePath, setProject) as
     * that source's path. The form a listener leaves out is not its concern.
     */
    public interface OnSlideListener {
        default void onSlide(Bitmap bitmap, int position, int loadCount) {
        }

        default void onSlide(String path, int position, int loadCount) {
        }
    }

    private SparseArray<ImageView> mImageArray;
    private SparseArray<Bitmap> mBitmapSparseArray;
    private ImageView mSlideView;
    private View mOtherView;
    private View mCoverView;
    private OnSlideListener mListener;
    /**
     * Picks the loader loadFrame uses; set by setImagePath or setProject.
     */
    private int mMode;
    private int mSlidePosition;
    private int mSlideHeight;
    private int mSlideWidth;
    private float mDownX;
    private int mViewIndex;
    private String mPath;
    private Uri mProjectUri;
    private String mProjectContent;
    /**
     * True once tiles were requested for the current path, so later layouts don't reload them;
     * reset by setImagePath and setProject.
     */
    private boolean mStripLoaded;
    /**
     * Frame index last loaded into the foreground; -1 forces a load at the next layout.
     */
    private int mLoadedIndex = -1;
    private AttributeSet mAttrs;
    private Context mContext;
    private int mImageHeight;
    private int mActualWidth;
    private int mActualHeight;
    /**
     * One less than the configured count, so the tiles number mDisplayCount + 1; the default of 6
     * stores 5.
     */
    private int mDisplayCount;
    /**
     * Requested left edge of the foreground, kept unclamped.
     */
    private int mSavedPos;
    private int mSavedIndex;
    /**
     * Foreground is 1.2 times a tile's size, and a tile is 1.5 times as tall as it is wide.
     */
    private final float FOREGROUND_IMAGE_RATIO = (float) 1.2;
    private final float HEIGH_WIDTH_RATIO = (float) 1.5;
    private final int SLIDE_PADDING = 6;
    private final int DISPLAY_IMAGE_COUNT = 6;
    private final int OTHER_MARGIN_TOP = 30;
    private final int DISPLAY_POSITON = 0;

    private final int MODE_MEDIARETRIEVER = 0;
    private final int MODE_QUPAI = 1;

    /**
     * Lets the one-time part of onLayout run only once.
     */
    private AtomicBoolean mLayoutDone = new AtomicBoolean(false);

    public SlideImageView(Context context) {
        super(context);
        mBitmapSparseArray = new SparseArray<Bitmap>();
        init(context, null);
    }

    public SlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitmapSparseArray = new SparseArray<Bitmap>();
        init(context, attrs);
    }

    public SlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBitmapSparseArray = new SparseArray<Bitmap>();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final Resources resources = context.getResources();
        TypedArray styling = context.obtainStyledAttributes(attrs, R.styleable.XlpsSlideImageView);
        try {
            mDisplayCount = styling.getInt(R.styleable.XlpsSlideImageView_xlps_contentCount, DISPLAY_IMAGE_COUNT);
        } finally {
            styling.recycle();
        }

        // A configured count of 6 becomes 5 here; loadCount below adds the one back, so 6 tiles
        // are created.
        mDisplayCount -= 1;
        mContext = context;
        mMode = MODE_MEDIARETRIEVER;
        mSavedIndex = DISPLAY_POSITON;
        mImageArray = new SparseArray<ImageView>();
        // Not added here; the first onLayout adds it last so it is drawn above the tiles, cover
        // and extra view.
        mSlideView = new ImageView(mContext, mAttrs);
        mSlideView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Padding over the white background with cropToPadding draws a 6px white frame around the
        // frame image.
        mSlideView.setPadding(SLIDE_PADDING, SLIDE_PADDING, SLIDE_PADDING, SLIDE_PADDING);
        mSlideView.setCropToPadding(true);
        mSlideView.setBackground(getResources().getDrawable(R.color.xlps_white));

        // Inflated with no parent; the first onLayout adds it.
        mOtherView = LayoutInflater.from(mContext).inflate(R.layout.xlps_layout_slide_view,
                null, false);

        mViewIndex = 0;
        int loadCount = mDisplayCount + 1;
        // Tiles take child indices 0..mDisplayCount in order; mViewIndex then points past them so
        // later views stack on top.
        for (int i = 0; i != loadCount; i++) {
            ImageView imageView = new ImageView(mContext, mAttrs);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, mViewIndex, layoutParams);
            mImageArray.put(i, imageView);
            mViewIndex++;
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Dims the tiles; layoutBackGroundImage stretches it over the tile band.
        mCoverView = new View(mContext, mAttrs);
        mCoverView.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.xlps_text_color_black_30alpha));
        addView(mCoverView, mViewIndex, layoutParams);
        mViewIndex++;
    }

    /**
     * Tiles are centred vertically in the foreground's band, e.g. mSlidePosition 100, mSlideHeight
     * 360, height 300 gives 130 to 430. The half-width shift puts tile i at (i - 0.5) to (i + 0.5)
     * widths, so with width 200 tile 0 spans -100..100 and tile 1 spans 100..300, leaving the end
     * tiles half cut off.
     */
    private void layoutBackGroundImage(int imagewidth, int imageHeight) {
        int backgroudBottom;
        int backgroundTop;
        int backgroundHeight;
        backgroundHeight = imageHeight;
        backgroundTop = mSlidePosition + (mSlideHeight - backgroundHeight) / 2;
        backgroudBottom = backgroundTop + imageHeight;
        int fix = -imagewidth / 2;
        for (int i = 0; i != mImageArray.size(); i++) {
            ImageView imageView = mImageArray.get(i);
            imageView.layout(i * imagewidth + fix, backgroundTop,
                    (i + 1) * imagewidth + fix, backgroudBottom);
            // Bitmap mode shows what setBitmap stored; an empty slot yields null and clears the
            // tile.
            if (mPath == null) {
                imageView.setImageBitmap(mBitmapSparseArray.get(i));
            } else if (!mStripLoaded) {
                // A file or project source: tile i shows frame i, read once per source.
                loadFrame(imageView, i);
            }
        }
        // Stays false in bitmap mode, so a later path still loads the tiles.
        mStripLoaded = mPath != null;
        mCoverView.layout(0, backgroundTop, mActualWidth, backgroudBottom);
    }


    /**
     * newPos is clamped to 0..mActualWidth - mSlideWidth before placing. The frame index comes
     * from the foreground's centre: width 1000 and mDisplayCount 5 give slide width 240, so newPos
     * 500 has middle 620 and index 620 * 6 / 1000 = 3.
     */
    private void layoutForeGroundImage(int newPos) {
        int bottom = mSlidePosition + mSlideHeight;
        int lFix = newPos < 0 ? 0 : newPos;
        Log.d("SlideImageView", "layoutForeGroundImage lFix + mSlideWidth=" + (lFix + mSlideWidth) + ",mActualWidth=" + mActualWidth + ",mSlideWidth=" + mSlideWidth);
        if (lFix + mSlideWidth > mActualWidth) {
            lFix = mActualWidth - mSlideWidth;
        }
        int right = mSlideWidth + lFix;

        mSlideView.layout(lFix, mSlidePosition, right, bottom);
        int middle = lFix + mSlideWidth / 2;
        int index = middle * (mDisplayCount + 1) / mActualWidth;
        if (mPath == null) {
            mSlideView.setImageBitmap(mBitmapSparseArray.get(index));
        } else if (index != mLoadedIndex) {
            loadFrame(mSlideView, index);
            mLoadedIndex = index;
        }
        Log.d("SlideImageView", "layoutForeGroundImage  mid = " + middle + ",idx=" + index);
        if (mListener != null) {
            if (mPath == null) {
                // loadCount is mDisplayCount, one less than the number of tiles.
                mListener.onSlide(mBitmapSparseArray.get(index), index, mDisplayCount);
            } else {
                mListener.onSlide(mPath, index, mDisplayCount);
            }
        }

        // Kept unclamped and reused by the next onLayout.
        mSavedPos = newPos;
    }

    public int getLoadCount() {
        return mDisplayCount;
    }

    /**
     * Index 0 maps to 0; index k maps to the left edge of tile k in the shifted strip, e.g. width
     * 200 and k = 2 give 300, where tile 2 spans 300..500.
     */
    public int indexToPos(int imageWidth) {
        return mSavedIndex == 0 ? 0 : (mSavedIndex * 2 - 1) * imageWidth / 2;
    }

    /**
     * Sizes are recomputed each pass: width 1000, height 1500 and mDisplayCount 5 give tile width
     * 200, tile height 300 and foreground height 360, each capped at the view's height.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mActualWidth = getWidth();
        mActualHeight = getHeight();
        int loadCount = mDisplayCount + 1;
        int imageWidth = mActualWidth / mDisplayCount;
        mImageHeight = (int) (imageWidth * HEIGH_WIDTH_RATIO);
        mImageHeight = mImageHeight > mActualHeight ? mActualHeight : mImageHeight;
        mSlideHeight = (int) (mImageHeight * FOREGROUND_IMAGE_RATIO);
        mSlideHeight = mSlideHeight < mActualHeight ? mSlideHeight : mActualHeight;
        // getAndSet flips the flag and returns its old value, so these views are added only on the
        // first pass.
        if (!mLayoutDone.getAndSet(true)) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            int otherHeight = mOtherView.getMeasuredHeight();
            // The block is half of foreground plus tile height, then the extra view and a 30dp
            // gap, capped at the view height. With 360, 300, 100 and a 60px gap that is 490, so a
            // 1500 tall view gives mSlidePosition 505 and the extra view starts at 895.
            int totalHeight = (mSlideHeight + mImageHeight) / 2 + otherHeight + AppUtils.dpToPx(mContext, OTHER_MARGIN_TOP);
            totalHeight = totalHeight > mActualHeight ? mActualHeight : totalHeight;

            mSlidePosition = (mActualHeight - totalHeight) / 2;
            layoutParams.topMargin = mSlidePosition + totalHeight - otherHeight;

            // addViewInLayout adds without calling requestLayout on this view, unlike addView.
            addViewInLayout(mOtherView, mViewIndex, layoutParams, false);
            mViewIndex++;
            mSlideWidth = (int) (imageWidth * FOREGROUND_IMAGE_RATIO);
            layoutParams = new LayoutParams(mSlideWidth, mSlideHeight);
            addViewInLayout(mSlideView, mViewIndex, layoutParams, false);
            mViewIndex++;
            mSavedPos = indexToPos(imageWidth);
        }
        // Runs on every pass, so the foreground returns to mSavedPos after any relayout.
        layoutBackGroundImage(imageWidth, mImageHeight);
        layoutForeGroundImage(mSavedPos);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's width spec with an unbounded height gives the extra view its natural height
        // for the block size in onLayout.
        mOtherView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // Down and move put the foreground's centre under the finger; up is consumed with no
        // change, and other actions go to the superclass. Returning true on down keeps the move
        // events coming.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mDownX = event.getX();
                layoutForeGroundImage((int) (mDownX - mSlideWidth / 2));
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    /**
     * index is 1-based: setBitmap(1, b) fills tile 0, and index must stay within 1..mDisplayCount
     * + 1 for the tile lookup to find a view. The bitmap is also stored for later layouts and the
     * foreground.
     */
    public void setBitmap(int index, Bitmap bitmap) {
        mBitmapSparseArray.put(index - 1, bitmap);
        mImageArray.get(index - 1).setImageBitmap(bitmap);
    }

    /**
     * Frame index of mDisplayCount: the media retriever reads a video file, the Qupai thumbnailer
     * a project. VideoSlideHelper reports each load to the listeners of the source's path.
     */
    private void loadFrame(ImageView imageView, int index) {
        VideoSlideHelper helper = VideoSlideHelper.getInstance(mContext);
        if (mMode == MODE_QUPAI) {
            helper.setIconByQuPai(mProjectUri, imageView, index, mDisplayCount,
                    R.drawable.xlps_default_video_bg, mProjectContent);
        } else {
            helper.setIcon(mPath, imageView, index, mDisplayCount, R.drawable.xlps_default_video_bg);
        }
    }

    /**
     * Shows the frames of a video file. Takes effect at the next layout.
     */
    public void setImagePath(String path) {
        mPath = path;
        mMode = MODE_MEDIARETRIEVER;
        // Clearing both flags makes the next layout reload every tile and the foreground.
        mStripLoaded = false;
        mLoadedIndex = -1;
    }

    /**
     * Shows the frames of a Qupai project (its project file and content). Takes effect at the
     * next layout; the listener is given the project file's path.
     */
    public void setProject(Uri projectUri, String projectContent) {
        mProjectUri = projectUri;
        mProjectContent = projectContent;
        // A non-null mPath takes the view out of bitmap mode; projectUri must be non-null.
        mPath = projectUri.getPath();
        mMode = MODE_QUPAI;
        mStripLoaded = false;
        mLoadedIndex = -1;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mListener = listener;
    }

    /**
     * Bounded by DISPLAY_IMAGE_COUNT, not the configured count; out-of-range values fall back to
     * 0. Only the first layout reads it, through indexToPos.
     */
    public void setPosition(int savedIndex) {
        if (savedIndex >= 0 && savedIndex < DISPLAY_IMAGE_COUNT) {
            mSavedIndex = savedIndex;
        } else {
            mSavedIndex = DISPLAY_POSITON;
        }
    }

}
