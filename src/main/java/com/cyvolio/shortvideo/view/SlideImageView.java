/*
 * Shows a horizontal strip of frame thumbnails taken from either an image path or a video Uri,
 * with a larger highlighted focus frame that the user drags with a finger. The constructors call
 * initAttributes, which reads the frame count and creates the strip views and a bar drawn over
 * them. onMeasure measures the info view by hand, and onLayout sizes everything from the view
 * width. On the first layout, onLayout also adds the info and focus views and places the focus at
 * the position given to setPosition. Every focus move goes through layoutFocus, which loads the
 * frame under the focus and reports its index to the OnSlideListener.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.model.ImageLoader;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图片滑动选择View
 */
public class SlideImageView extends FrameLayout {

    private final float expandRatio = 1.2F;
    private final float aspectRatio = 1.5F;

    private final int defaultPadding = 6;
    private final int defaultLoadCount = 6;
    private final int infoMarginDp = 30;
    private final int initialIndex = 0;
    private final int initialOffset = 0;
    private final int minLoadCount = 1;

    private Context mContext;
    private AttributeSet mAttrs;
    private OnSlideListener slideListener;

    public interface OnSlideListener {
        void onSlide(String path, int index, int count);
    }

    private ImageLoader imageLoader;
    private SparseArray<ImageView> itemViews;
    private ImageView focusView;
    private View infoView;
    private View bottomBar;

    private int loadCount;
    private int selectedIndex;
    private int sourceType; // 0:IMAGE_TYPE，1:VIDEO_TYPE
    private String imagePath;
    private Uri projectUri;

    /**
     * Last touch x coordinate seen on ACTION_DOWN or ACTION_MOVE.
     */
    private float touchX;
    /**
     * Requested left edge of the focus view, kept before clamping so that a later onLayout can
     * reapply it.
     */
    private int currentOffset;

    /**
     * Next child insertion index, so views added later stack after (and draw above) the ones
     * already added.
     */
    private int nextChildIndex;

    private int viewWidth;
    private int viewHeight;
    private int baseHeight;
    private int expandedHeight;
    private int focusWidth;
    /**
     * Top of the whole block (strip plus info view), fixed on the first layout; the thumbnails are
     * centered vertically inside the focus height below it.
     */
    private int stripTop;

    /**
     * Makes sure the info and focus views are added only once; adding a view that already has a
     * parent throws.
     */
    private AtomicBoolean layoutDone = new AtomicBoolean(false);

    public SlideImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SlideImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Lays out the loadCount+1 thumbnails half an item to the left of the edge, so they span the
     * width with half an item cut off on each side. Example: viewWidth 600 and loadCount 6 give
     * itemWidth 100, so item i covers -50+100i to 50+100i. The extra last item reuses frame
     * loadCount-1.
     */
    private void layoutItems(int itemWidth, int itemHeight) {
        // Shifts the strip down by half the extra focus height, e.g. (180 - 150) / 2 = 15, so it
        // is centered on the taller focus frame.
        int top = stripTop + (expandedHeight - baseHeight) / 2;
        int bottom = top + itemHeight;

        int left = -itemWidth / 2;
        int right;
        for (int i = 0; i != itemViews.size(); ++i) {
            right = left + itemWidth;
            ImageView view = itemViews.get(i);
            view.layout(left, top, right, bottom);
            left = right;
            int index;
            if (i < loadCount) {
                index = i;
            } else {
                index = loadCount - 1;
            }
            // Type 1 loads from the project Uri; otherwise frames load only when an image path is
            // set.
            if (sourceType == 1) {
                imageLoader.loadVideoFrame(projectUri, view, index, loadCount, R.drawable.default_video_bg);
            } else if (!TextUtils.isEmpty(imagePath)) {
                imageLoader.loadImageFrame(imagePath, view, index, loadCount,
                        R.drawable.default_video_bg);
            }
        }
        // The bar covers exactly the strip's rectangle and was added after the thumbnails, so it
        // is drawn over them.
        bottomBar.layout(0, top, viewWidth, bottom);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SlideImageView);
        try {
            // Reads the frame count from the first SlideImageView styleable attribute, falling
            // back to 6; onLayout divides by this value.
            loadCount = a.getInt(0, defaultLoadCount);
        } finally {
            a.recycle();
        }
        mContext = context;
        sourceType = 0;
        selectedIndex = initialIndex;
        itemViews = new SparseArray<ImageView>();
        imageLoader = ImageLoader.getInstance(context);
        focusView = new ImageView(mContext, mAttrs);
        focusView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        focusView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        focusView.setCropToPadding(true);
        focusView.setBackground(getResources().getDrawable(R.color.gold_btn_color));
        infoView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_slide_view, null, false);
        nextChildIndex = 0;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Creates loadCount+1 thumbnails at child indices 0..loadCount, one more than the frame
        // count, to fill the half-item overhang at both ends.
        for (int i = 0, count = loadCount + 1; i != count; ++i) {
            ImageView view = new ImageView(mContext, mAttrs);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(view, nextChildIndex, lp);
            itemViews.put(i, view);
            ++nextChildIndex;
        }
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bottomBar = new View(mContext, mAttrs);
        bottomBar.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.color.text_color_black_30alpha));
        addView(bottomBar, nextChildIndex, lp);
        ++nextChildIndex;
    }

    /**
     * Clamps the focus into the view, loads the frame under its center and notifies the listener.
     * The index is the center's share of the width times loadCount. Example: width 600, loadCount
     * 6, focusWidth 120, offset -30 clamps to left 0, giving (0+60)*6/600 = 0; offset 550 clamps
     * to 480, giving 540*6/600 = 5.
     */
    private void layoutFocus(int offset) {
        int top = stripTop;
        int bottom = top + expandedHeight;
        int left = offset;
        if (left < 0) {
            left = 0;
        }
        if (left + focusWidth > viewWidth) {
            left = viewWidth - focusWidth;
        }
        int right = left + focusWidth;
        focusView.layout(left, top, right, bottom);
        int index = (left + focusWidth / 2) * loadCount / viewWidth;
        if (sourceType == 1) {
            imageLoader.loadVideoFrame(projectUri, focusView, index, loadCount, R.drawable.default_video_bg);
        } else if (!TextUtils.isEmpty(imagePath)) {
            imageLoader.loadImageFrame(imagePath, focusView, index, loadCount,
                    R.drawable.default_video_bg);
        }
        if (slideListener != null) {
            if (sourceType == 1) {
                // For a video source, projectUri must already be set or getPath fails.
                slideListener.onSlide(projectUri.getPath(), index, loadCount);
            } else {
                slideListener.onSlide(imagePath, index, loadCount);
            }
        }

        // 保存未经限制的偏移量
        currentOffset = offset;
    }

    /**
     * Returns the initial focus left edge, with the item width passed as the argument. For
     * itemWidth 100, selectedIndex 2 gives 3*100/2 = 150, so the center is at 210 and layoutFocus
     * picks frame 2. selectedIndex 1 gives 50 and frame 1.
     */
    public int getItemOffset(int index) {
        if (selectedIndex == 0) {
            return 0;
        }

        return (selectedIndex * 2 - 1) * index / 2;
    }

    public int getLoadCount() {
        return loadCount;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        viewWidth = getWidth();
        viewHeight = getHeight();
        int view_num = loadCount + 1;
        int itemWidth = viewWidth / loadCount;
        // The thumbnail height is 1.5 times its width, capped to the view height; the focus height
        // is 1.2 times that, with the same cap.
        baseHeight = ((int)(itemWidth * aspectRatio) > viewHeight) ? viewHeight : (int)(itemWidth * aspectRatio);
        expandedHeight = (int) (baseHeight * expandRatio);
        expandedHeight = (expandedHeight < viewHeight) ? expandedHeight : viewHeight;

        if (!layoutDone.getAndSet(true)) {
            // 首次布局时添加信息栏和焦点图
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            int infoHeight = infoView.getMeasuredHeight();
            // The block is the focus height's midpoint to the strip bottom, plus the info height
            // and a 30dp margin. It is capped to the view height, centered vertically, and the
            // info view is pinned to the bottom of the block.
            int mainHeight = (expandedHeight + baseHeight) / 2
                    + infoHeight + DimenUtil.dpToPx(mContext, infoMarginDp);
            mainHeight = (mainHeight > viewHeight) ? viewHeight : mainHeight;
            int mainTop = (viewHeight - mainHeight) / 2;
            stripTop = mainTop;
            lp.topMargin = mainTop + mainHeight - infoHeight;
            addViewInLayout(infoView, nextChildIndex, lp, false);
            ++nextChildIndex;
            focusWidth = (int) (itemWidth * expandRatio);
            lp = new LayoutParams(focusWidth, expandedHeight);
            addViewInLayout(focusView, nextChildIndex, lp, false);
            ++nextChildIndex;
            // selectedIndex is read only here, so setPosition affects placement only if it is
            // called before the first layout.
            currentOffset = getItemOffset(itemWidth);
        }
        layoutItems(itemWidth, baseHeight);
        layoutFocus(currentOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // infoView is not yet a child when this first runs, so it is measured by hand with an
        // unbounded height to give onLayout its measured height.
        infoView.measure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_DOWN:
            touchX = ev.getX();
            // Centers the focus under the finger. Returning true for DOWN keeps the MOVE events
            // coming.
            layoutFocus((int) (touchX - focusWidth / 2));
            break;
        case MotionEvent.ACTION_UP:
            break;
        default:
            return super.onTouchEvent(ev);
        }

        return true;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        sourceType = 0;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    public void setPosition(int position) {
        // The accepted range is 0 to defaultLoadCount-1 (0..5), whatever loadCount is; anything
        // outside it falls back to 0.
        if (position >= 0 && position < defaultLoadCount) {
            selectedIndex = position;
        } else {
            selectedIndex = initialIndex;
        }
    }

    public void setProject(Uri projectUri) {
        this.projectUri = projectUri;
        sourceType = 1;
    }
}
