/*
 * Vertical letter index drawn at the right edge. Letters come from a string array, and the first
 * slot is drawn as an icon rather than as text. A press near the right edge starts an animator
 * that slides a bubble image in from the right. Dragging then picks the letter under the finger,
 * reports it to the listener, and draws it in a filled circle and, once the slide is nearly done,
 * inside the bubble at the finger's height. Lifting reverses the slide and clears the selection
 * when it ends. onMeasure must run before touches and drawing, because it sets the sizes they
 * divide by.
 */
package com.cyvolio.shortvideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.sybedor.android.R;

import java.util.Arrays;
import java.util.List;

public class WaveSideBarView extends View {
    private Paint letterPaint = new Paint();
    private int viewHeight;
    private int viewWidth;
    private List<String> letters;
    private int selectedIndex = -1;
    private TouchLetterChangeListener touchListener;
    private int letterSpacing;
    private Paint bubblePaint = new Paint();
    private Paint circlePaint = new Paint();
    private Path clipPath = new Path();
    private Path circlePath=new Path();
    private int paddingTop;
    /**
     * Equals 0 when the bubble is hidden off to the right and 1 when it has fully slid in;
     * animateTo() drives it.
     */
    private float animationProgress;
    private Bitmap bubbleBitmap;
    private int textColor;
    private float textSize;
    private int radius;
    private int backgroundColor;
    private int circleRadius;
    private float textX;
    private float letterY;
    private float bubbleX;

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        String[] arr = context.getResources().getStringArray(R.array.waveSideBarLetters);
        letters = Arrays.asList(arr);
        bubbleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable
                .selected_background);
        bubbleWidth = bubbleBitmap.getWidth();
        bubbleHeight = bubbleBitmap.getHeight();
        closeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable
                .side_bar_seach);
        backgroundColor = context.getResources().getColor(R.color.transparent);
        textColor = context.getResources().getColor(R.color.white);
        textSize = (float) context.getResources().getDimensionPixelSize(R.dimen.textSize_sidebar);
        radius = context.getResources().getDimensionPixelSize(R.dimen.radius_sidebar);
        circleRadius = context.getResources().getDimensionPixelSize(R.dimen.select_circle_width) / 2;
        paddingTop = context.getResources().getDimensionPixelSize(R.dimen.textSize_sidebar_padding);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(context.getResources().getColor(R.color.selected_circle_color));
        //气泡内字母：颜色，字体大小，居中
        bubblePaint.setAntiAlias(true);
        bubblePaint.setColor(context.getResources().getColor(R.color.selected_text_color));
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen
                .large_textSize_sidebar));
        bubblePaint.setTextAlign(Paint.Align.CENTER);

    }

    // 绘制字母
    private void drawLetters(Canvas canvas) {
        letterPaint.reset();
        letterPaint.setColor(textColor);
        letterPaint.setAntiAlias(true);
        letterPaint.setTextSize(textSize);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = letterPaint.getFontMetrics();
        float ascent = -fontMetrics.bottom - fontMetrics.top;
        float distance = Math.abs(ascent);
        canvas.drawBitmap(closeIcon, textX - textSize / 2, distance / 2, letterPaint);
        // The loop starts at 1 because slot 0 is drawn as the icon above. The selected letter is
        // skipped here and only its baseline is kept, so drawSelected() draws it once, on top of
        // its circle.
        for (int i = 1; i < letters.size(); i++) {
            // Example: letterSpacing 40, distance 10 and paddingTop 20 give baselines of 65, 105
            // and 145 for i = 1, 2 and 3.
            float letterCenterY = letterSpacing * i + distance / 2;
            float x = textX;
            float y = letterCenterY + paddingTop;
            if (i == selectedIndex) {
                letterY = y;
            } else {
                canvas.drawText(letters.get(i), x, y, letterPaint);//绘制字母

            }
        }

    }

    ValueAnimator animator;
    private int bubbleWidth;
    private int bubbleHeight;
    private int touchY;
    private Bitmap closeIcon;

    /**
     * One animator is created lazily and reused. Each call cancels any run in progress and
     * animates from the current progress, so a reversal in mid-slide continues smoothly.
     */
    private void animateTo(float... values) {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    animationProgress = (Float) animator.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only a run that leaves the bubble fully hidden clears the selection, so
                    // sliding in keeps it.
                    if (animationProgress <= 0) {
                        selectedIndex = -1;
                        invalidate();
                    }
                }
            });
        }
        animator.cancel();
        animator.setFloatValues(values);
        animator.start();
    }

    //绘制选中时的样式
    private void drawSelected(Canvas canvas) {
        if (selectedIndex != -1) {
            circlePath.reset();
            circlePath.addCircle(textX, letterY - circleRadius / 2, circleRadius, Path
                    .Direction.CW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                circlePath.op(clipPath, Path.Op.DIFFERENCE);
            }
            circlePath.close();
            /**
               绘制选中的圆圈
             */
            canvas.drawPath(circlePath, circlePaint);
            /**
               绘制选中的文本与修改样式后的字体。
             */
            letterPaint.reset();
            letterPaint.setColor(textColor);
            letterPaint.setTextSize(textSize);
            letterPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(letters.get(selectedIndex), textX, letterY, letterPaint);//绘制字母
            // The bubble's letter appears only once the slide is at least 90% done, so it does not
            // show on a bubble that is still moving in.
            if (animationProgress >= 0.9f) {
                /**
                 绘制圆气泡内的文本
                 */
                String text = letters.get(selectedIndex);
                Paint.FontMetrics fontMetrics = bubblePaint.getFontMetrics();
                float ascent = -fontMetrics.bottom - fontMetrics.top;
                float distance = Math.abs(ascent);
                float x = bubbleX + bubbleWidth / 2 - 21.0f;
                float y = distance / 2 + touchY;
                canvas.drawText(text, x, y, bubblePaint);
            }
        }
    }

    // 绘制选中气泡
    private void drawBubble(Canvas canvas) {
        if (selectedIndex != -1) {
            // At progress 0 the bubble's left edge sits bubbleWidth + 21 px past the right edge,
            // off-screen, and each unit of progress moves it left by 2 * (textSize + bubbleWidth +
            // 21). Example: width 300, bubbleWidth 100 and textSize 30 give x = 421 at 0 and 421 -
            // 302 = 119 at 1.
            bubbleX = viewWidth + bubbleWidth + 21 - (2 * (textSize + bubbleWidth + 21.0f)
                    * animationProgress);
            canvas.drawBitmap(bubbleBitmap, bubbleX, touchY - bubbleHeight / 2, null);
        }
    }

    /**
     * Frees both bitmaps, so the view must not be drawn afterwards, since drawing a recycled
     * bitmap throws.
     */
    public void recycle() {
        if (bubbleBitmap != null) {
            bubbleBitmap.recycle();
        }
        if(closeIcon!=null){
            closeIcon.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        int lastSelected = this.selectedIndex;
        // Maps the touch height proportionally onto all letters, slot 0 included; e.g. a height of
        // 800 with 27 letters puts y = 100 at index 3.
        int index = (int) (y / viewHeight * letters.size());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Presses to the left of the last 2 * radius pixels are declined, and after this
                // false return the view receives no further events of that gesture.
                if (x < viewWidth - radius * 2) {
                    return false;
                }

                selectedIndex = -1;
                animateTo(animationProgress, 1);
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = (int) y;
                // Only a change of index updates the selection and notifies the listener, so
                // moving within one letter fires no repeat callbacks; indexes outside 1 to size -
                // 1 clear the selection.
                if (lastSelected != index) {
                    if (index >= 1 && index < letters.size()) {
                        selectedIndex = index;
                        if (touchListener != null) {
                            touchListener.onLetterChanged(letters.get(index));
                        }
                    } else {
                        selectedIndex = -1;
                    }
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling slides the bubble out and clears the selection once it is out.
                animateTo(animationProgress, 0);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters: drawLetters() records letterY and drawBubble() records bubbleX, and
        // drawSelected() reads both and paints over the bubble.
        drawLetters(canvas);
        drawBubble(canvas);
        drawSelected(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // Spacing divides the height below paddingTop among all the letters; e.g. height 820,
        // padding 20 and 20 letters give 40 px.
        letterSpacing = (viewHeight - paddingTop) / letters.size();
        // Letters are centred one textSize in from the right edge.
        textX = viewWidth - textSize ;
    }

    public void setOnTouchLetterChangeListener(TouchLetterChangeListener listener) {
        this.touchListener = listener;
    }

    public interface TouchLetterChangeListener {
        void onLetterChanged(String letter);
    }
}
