/*
 * Horizontal strip of two round image views that slides between filter icons. mBitmaps holds a
 * selector drawable at index 0, followed by bitmaps decoded from asset paths in setBitmapList.
 * scrollTo loads the old and new entries into the two views and animates the strip's scroll offset
 * between 0, which shows the first view, and its own width, which shows the second. mCurrentIndex
 * keeps the last index, so the next call can tell the direction, including wrap-around between the
 * first and last entries.
 */
package com.cyvolio.shortvideolib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.log.AppLogger;
import com.common.widget.CircleImageView;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.AppUtils;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class XlpsCameraFilterViewPager extends LinearLayout {

    /**
     * Index into mBitmaps of the entry now shown; set at the end of every scrollTo call, even
     * after a caught exception.
     */
    private int mCurrentIndex = 0;
    private CircleImageView mCircleImageView1;
    private CircleImageView mCircleImageView2;
    /**
     * Mixed list: index 0 is a Drawable and every later index a Bitmap. scrollTo casts by index,
     * so this order must hold.
     */
    private List<Object> mBitmaps = new ArrayList<>();
    /**
     * Last list given to setBitmapList, also used as the token that tells a finished decode
     * whether it is still current.
     */
    private List<String> mIconPath;
    /**
     * Kept so a new scroll can cancel an unfinished one before two animators both write the scroll
     * offset.
     */
    private ValueAnimator mValueAnimator;

    public XlpsCameraFilterViewPager(Context context) {
        super(context);
        init();
    }

    public XlpsCameraFilterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {

        // 设置滤镜添加到最开始
        Drawable resource = getResources().getDrawable(R.drawable.xlps_selector_filter_icon);
        // setBitmapList clears only from index 1, so this drawable stays first for the life of the
        // view.
        mBitmaps.add(resource);
        mCircleImageView1 = new CircleImageView(getContext());
        mCircleImageView1.setImageDrawable(resource);
        // The first view fills the strip, so the second child starts exactly one strip width to
        // the right; that width is the offset scrollTo animates to.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCircleImageView1.setBorderWidth(0);
        mCircleImageView1.setLayoutParams(layoutParams1);
        addView(mCircleImageView1);

        int width = AppUtils.dpToPx(getContext(), 44.0F);
        mCircleImageView2 = new CircleImageView(getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width, width);
        mCircleImageView2.setLayoutParams(layoutParams2);
        addView(mCircleImageView2);
    }

    /**
     * Returns the path list last passed to setBitmapList, not decoded bitmaps; null before the
     * first call.
     */
    public List<String> getBitmapList() {
        return mIconPath;
    }

    public void scrollTo(int currentIndex) {
        if (mBitmaps == null || mBitmaps.size() == 0) {
            return;
        }
        try {

            int startValue = 0;
            int endValue = 0;
            // 往回看没有了
            if (mCurrentIndex == 0 && currentIndex == mBitmaps.size() - 1) {
                // Wrap backward from the first entry to the last. It is tested before the plain
                // direction checks: with five entries, 0 to 4 would otherwise count as a forward
                // move. The strip jumps to its width at once, showing the old drawable in the
                // second view, then slides back to the new bitmap in the first.
                scrollTo(getWidth(), 0);

                Drawable drawable = (Drawable) mBitmaps.get(mCurrentIndex);
                mCircleImageView2.setImageDrawable(drawable);
                mCircleImageView2.setBorderWidth(0);

                Bitmap bitmap = (Bitmap) mBitmaps.get(currentIndex);
                mCircleImageView1.setImageBitmap(bitmap);
                mCircleImageView1.setBorderWidth(1);
                startValue = getWidth();
                endValue = 0;
            }
            // 往后看没有了
            else if (mCurrentIndex == mBitmaps.size() - 1 && currentIndex == 0) {
                // Wrap forward from the last entry to the first: the old bitmap goes in the first
                // view, the index-0 drawable in the second, and the strip slides from 0 to its
                // width.
                scrollTo(0, 0);
                Bitmap bitmap = (Bitmap) mBitmaps.get(mCurrentIndex);
                mCircleImageView1.setImageBitmap(bitmap);
                mCircleImageView1.setBorderWidth(1);

                Drawable drawable = (Drawable) mBitmaps.get(currentIndex);
                mCircleImageView2.setImageDrawable(drawable);
                mCircleImageView2.setBorderWidth(0);

                startValue = 0;
                endValue = getWidth();
            } else if (currentIndex > mCurrentIndex) {
                scrollTo(0, 0);
                // Index 0 holds a Drawable, so it takes setImageDrawable and no border; casting it
                // to Bitmap would throw.
                if (mCurrentIndex == 0) {
                    Drawable drawable = (Drawable) mBitmaps.get(mCurrentIndex);
                    mCircleImageView1.setImageDrawable(drawable);
                    mCircleImageView1.setBorderWidth(0);
                } else {
                    Bitmap bitmap = (Bitmap) mBitmaps.get(mCurrentIndex);
                    mCircleImageView1.setImageBitmap(bitmap);
                    mCircleImageView1.setBorderWidth(1);
                }

                Bitmap bitmap = (Bitmap) mBitmaps.get(currentIndex);
                mCircleImageView2.setImageBitmap(bitmap);
                mCircleImageView2.setBorderWidth(1);
                startValue = 0;
                endValue = getWidth();
            } else if (currentIndex < mCurrentIndex) {
                scrollTo(getWidth(), 0);

                if (currentIndex == 0) {
                    Drawable drawable = (Drawable) mBitmaps.get(currentIndex);
                    mCircleImageView1.setImageDrawable(drawable);
                    mCircleImageView1.setBorderWidth(0);
                } else {
                    Bitmap bitmap = (Bitmap) mBitmaps.get(currentIndex);
                    mCircleImageView1.setImageBitmap(bitmap);
                    mCircleImageView1.setBorderWidth(1);
                }

                Bitmap bitmap = (Bitmap) mBitmaps.get(mCurrentIndex);
                mCircleImageView2.setImageBitmap(bitmap);
                mCircleImageView2.setBorderWidth(1);
                startValue = getWidth();
                endValue = 0;
            }
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
            }
            // When the index is unchanged outside the wrap cases, no branch runs and this animates
            // from 0 to 0, leaving the strip at offset 0 with its images unchanged.
            mValueAnimator = ValueAnimator.ofInt(startValue, endValue);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer animatedValue = (Integer) animation.getAnimatedValue();
                    DebugLog.i("wang.log.value", "  scroll to:  " + animatedValue);
                    // The two-argument View.scrollTo moves the content; animatedValue runs between
                    // 0 and the strip width.
                    XlpsCameraFilterViewPager.this.scrollTo(animatedValue, 0);
                }
            });
            mValueAnimator.setDuration(300);
            mValueAnimator.start();
        } catch (Exception e) {
            // Out-of-range indices and casts onto the wrong entry type throw inside the try. The
            // error is only logged, and mCurrentIndex below still takes the new value.
            AppLogger.error("arrayIndex", "  current:  " + currentIndex);
        }
        mCurrentIndex = currentIndex;
    }

    /**
     * Decoded entries replace those of an earlier call: path i ends at mBitmaps index i + 1.
     */
    public void setBitmapList(final List<String> iconPaths) {
        // Stored before decoding starts, so a later call replaces it at once and the posted check
        // can tell that an older decode is stale.
        this.mIconPath = iconPaths;
        DebugLog.i("wang.log.iconPaths", "  path:  " + (iconPaths == null ? 0 : iconPaths.size()));
        // A null or empty list only updates mIconPath; mBitmaps keeps the entries it already had.
        if (iconPaths != null && iconPaths.size() > 0) {
            // Asset decoding is handed to CustomThreadPool.asyncWork. Results collect in a local
            // list, so mBitmaps is only changed inside the posted runnable, which View.post runs
            // on the UI thread.
            CustomThreadPool.asyncWork(new Runnable() {
                @Override
                public void run() {
                    // Reads the argument, and swaps the decoded bitmaps in on the UI thread.
                    final List<Bitmap> decoded = new ArrayList<>();
                    for (int i = 0; i < iconPaths.size(); i++) {
                        DebugLog.i("wang.log.iconPaths", "  path:  " + iconPaths.get(i));
                        Bitmap imageFromAssetsFile = BitmapUtils.
                                getImageFromAssetsFile(iconPaths.get(i), getContext());
                        decoded.add(imageFromAssetsFile);
                    }
                    XlpsCameraFilterViewPager.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // Identity check: if setBitmapList ran again during this decode, this
                            // result belongs to an older list and is dropped, so a slow earlier
                            // decode cannot overwrite a newer one.
                            if (mIconPath != iconPaths) {
                                return;
                            }
                            // Clears index 1 onward in place and keeps the index-0 drawable; when
                            // only that entry exists, the sublist is empty and nothing is removed.
                            mBitmaps.subList(1, mBitmaps.size()).clear();
                            mBitmaps.addAll(decoded);
                        }
                    });
                }
            });
        }
    }
}
