/*
 * A notification bar that shows a message with an optional close icon, arrow icon or custom view,
 * and slides in and out from the top or bottom edge. The constructor inflates the layout into this
 * view and applies the styled attributes. show sets the text, makes the bar visible and plays a
 * slide-in, then schedules hideRunnable when autoHide is set. hide plays the matching slide-out
 * and sets GONE when it ends. When an Activity is set, show adds the window's fullscreen flag on
 * Lollipop and later, and hide clears it.
 */
package com.cyvolio.shortvideo.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.AppResources;

/**
 * Toast通知控件
 */
public class ToastTextView extends LinearLayout {
    // constants
    public static final int LOCATION_MODE_NONE       = 0;
    /**
     * The location mode picks the slide edge: TOP moves the bar by minus one of its own heights,
     * BOTTOM by plus one, and NONE shows and hides it without animation.
     */
    public static final int LOCATION_MODE_TOP        = 1;
    public static final int LOCATION_MODE_BOTTOM     = 2;

    /**
     * Values of the textGravity attribute, which the constructor maps to Gravity flags;
     * setTextGravity takes Gravity flags directly instead.
     */
    public static final int TEXT_GRAVITY_LEFT        = 1;
    public static final int TEXT_GRAVITY_CENTER      = 2;
    public static final int TEXT_GRAVITY_RIGHT       = 3;

    /**
     * Values for setIconType and the iconType attribute.
     */
    public static final int ICON_TYPE_HIDDEN         = 1;
    public static final int ICON_TYPE_CLOSE          = 2;
    public static final int ICON_TYPE_RIGHT_ARROW    = 3;
    public static final int ICON_TYPE_CUSTOM_VIEW   = 4;

    // members
    private TextView messageView;
    private ImageView iconView;
    private FrameLayout customContainer;
    private Activity activity;
    private int locationMode;
    private boolean showing = false;

    public ToastTextView(Context context) {
        this(context, null);
    }

    public ToastTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToastTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated with this view as its parent, so it must contain views with the
        // text, icon and custom ids looked up below.
        LayoutInflater.from(context).inflate(AppResources.Layout2.common_layout_toast_text, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        // get views
        messageView = (TextView) findViewById(AppResources.Id.text);
        iconView = (ImageView) findViewById(AppResources.Id.icon);
        customContainer = (FrameLayout) findViewById(AppResources.Id.custom);

        // parse style
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.ToastTextView);

        int gravity = TEXT_GRAVITY_LEFT;
        // Only attributes that are actually set are visited, so unset ones keep their defaults,
        // including locationMode 0 (NONE).
        for (int i = 0; i < ta.getIndexCount(); ++i) {
            int attr = ta.getIndex(i);
            if (attr == AppResources.Styleable.ToastTextView_textColor) {
                messageView.setTextColor(ta.getColor(AppResources.Styleable.ToastTextView_textColor, 0));
            } else if (attr == AppResources.Styleable.ToastTextView_textSize) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(AppResources.Styleable.ToastTextView_textSize, 0));
            } else if (attr == AppResources.Styleable.ToastTextView_textGravity) {
                gravity = ta.getInt(AppResources.Styleable.ToastTextView_textGravity, TEXT_GRAVITY_LEFT);
            } else if (attr == AppResources.Styleable.ToastTextView_backGround) {
                setBackgroundDrawable(ta.getDrawable(AppResources.Styleable.ToastTextView_backGround));
            } else if (attr == AppResources.Styleable.ToastTextView_iconType) {
                // setIconType runs during parsing and uses iconView and customContainer, so those
                // views must be looked up first.
                setIconType(ta.getInt(AppResources.Styleable.ToastTextView_iconType, ICON_TYPE_HIDDEN));
            } else if (attr == AppResources.Styleable.ToastTextView_locationMode) {
                locationMode = ta.getInt(AppResources.Styleable.ToastTextView_locationMode, LOCATION_MODE_NONE);
            }
        }
        ta.recycle();

        // Unknown values fall through to default and align the text to the start.
        switch (gravity) {
            case TEXT_GRAVITY_LEFT:
            default:
                messageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case TEXT_GRAVITY_CENTER:
                messageView.setGravity(Gravity.CENTER);
                break;
            case TEXT_GRAVITY_RIGHT:
                messageView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
        }

        setClickable(true);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private void scheduleHide(long delayMillis) {
        postDelayed(hideRunnable, delayMillis);
    }

    /**
     * Detaching the listener before cancel means that cancelling never runs the animation's end
     * callback.
     */
    private void cancelAnimation() {
        Animation animation = getAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
            animation.cancel();
        }
        clearAnimation();
    }

    /**
     * 隐藏通知
     */
    public void hide() {
        // Clears the fullscreen flag that show added; this happens only when an Activity was set.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        showing = false;
        cancelAnimation();

        // A view that is already GONE is left alone. Otherwise the bar slides by its own height
        // toward its edge and becomes GONE when the slide ends, or at once with LOCATION_MODE_NONE
        // or an unknown mode.
        if (getVisibility() != View.GONE) {
            float toY;
            switch (locationMode) {
                case LOCATION_MODE_NONE:
                    toY = 0f;
                    break;
                case LOCATION_MODE_TOP:
                    toY = -1f;
                    break;
                case LOCATION_MODE_BOTTOM:
                    toY = 1f;
                    break;
                default:
                    toY = 0f;
            }

            if (toY != 0f) {
                Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, toY);
                animation.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                startAnimation(animation);
            } else {
                setVisibility(GONE);
            }
        }
    }

    /**
     * 显示通知
     *
     * @param message     通知文字
     * @param autoHide    是否自动隐藏，若false则需要手动调用hide方法
     * @param delayMillis 自动隐藏的等待时间
     */
    public void show(String message, final boolean autoHide, final long delayMillis) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        showing = true;
        // Cancels any running hide so its end callback cannot set GONE after this show, and any
        // auto-hide an earlier show posted, so it cannot hide this message early.
        cancelAnimation();
        removeCallbacks(hideRunnable);
        messageView.setText(message);
        // Visibility is set before the slide-in so the animation has something to draw.
        setVisibility(VISIBLE);

        float fromY;
        switch (locationMode) {
            case LOCATION_MODE_NONE:
                fromY = 0f;
                break;
            case LOCATION_MODE_TOP:
                fromY = -1f;
                break;
            case LOCATION_MODE_BOTTOM:
                fromY = 1f;
                break;
            default:
                fromY = 0f;
        }
        // The bar starts one of its own heights past its edge and slides into place. Auto-hide is
        // scheduled when the animation ends, so delayMillis counts from after the 300 ms slide;
        // without animation it counts from now.
        if (fromY != 0f) {
            Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (autoHide) {
                        scheduleHide(delayMillis);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            startAnimation(animation);
        } else {
            if (autoHide) {
                scheduleHide(delayMillis);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops any running slide when the view is removed from its window.
        clearAnimation();
    }

    // setters

    /**
     * 设置显示是Activity窗口全屏
     * @param activity 用于显示通知的Activity
     */
    public void setActivity(Activity activity) {
        // Without an Activity, show and hide leave the window flags alone.
        this.activity = activity;
    }

    /**
     * setIconType shows the container only for ICON_TYPE_CUSTOM_VIEW and hides it for the other
     * types.
     */
    public void setCustomView(View view) {
        customContainer.addView(view);
    }

    /**
     * Unknown types change nothing. Only ICON_TYPE_CLOSE gives the icon a click listener, which
     * hides the bar. The arrow instead copies the pressed state of this clickable bar and does not
     * handle clicks itself.
     */
    public void setIconType(int iconType) {
        switch (iconType) {
            case ICON_TYPE_HIDDEN:
                customContainer.setVisibility(GONE);
                iconView.setVisibility(GONE);
                iconView.setOnClickListener(null);
                break;
            case ICON_TYPE_CLOSE:
                customContainer.setVisibility(GONE);
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(AppResources.DrawableIds.common_ic_toast_close);
                iconView.setDuplicateParentStateEnabled(false);
                iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                    }
                });
                break;
            case ICON_TYPE_RIGHT_ARROW:
                customContainer.setVisibility(GONE);
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(AppResources.DrawableIds.common_ic_toast_arrow);
                iconView.setDuplicateParentStateEnabled(true);
                iconView.setOnClickListener(null);
                break;
            case ICON_TYPE_CUSTOM_VIEW:
                customContainer.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
                iconView.setOnClickListener(null);
                break;
        }
    }

    /**
     * Used by the next show or hide; a slide that is already running does not change.
     */
    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * Takes Gravity flags, not the TEXT_GRAVITY_ values.
     */
    public void setTextGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * Uses TextView's default unit (sp), while the textSize attribute is applied in pixels.
     */
    public void setTextSize(int size) {
        messageView.setTextSize(size);
    }
}
