/*
 * Lays out a handle child and a content child so the handle slides along one axis between an open
 * end at minOffset and a closed end at the far edge plus edgeOffset, with the content placed just
 * past the handle. A touch on the handle is intercepted, tracked with a VelocityTracker and, on
 * release, turned into a snap or fling animation. open, close and toggle jump straight to an end,
 * while animateOpen and animateClose run the same motion from the current spot. Frames are posted
 * as MSG_ANIMATE messages every SLIDE_FRAME ms and move position under constant acceleration until
 * an end is passed, where openDrawer or closeDrawer set the final state and notify listeners.
 */
package cn.sybedor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import cn.sybedor.android.ResourceStyleables;

public class SlidingDrawer extends ViewGroup {

    /**
     * Distance in dp, scaled into snapThreshold: a slow release this close to the current end
     * counts as a tap. With density 2 it becomes (int)(6*2+0.5) = 12 px.
     */
    private static final int TAP_THRESHOLD = 6;
    /**
     * Scaled into flingThreshold; a release slower than this in px per unit is judged by position
     * rather than treated as a fling.
     */
    private static final float MAXIMUM_TAP_VELOCITY = 100.0f;
    /**
     * Scaled into maxFlingVelocity, the cap on the cross-axis velocity component before it is
     * combined with the main-axis component.
     */
    private static final float MAXIMUM_MINOR_VELOCITY = 150.0f;
    /**
     * Scaled into minFlingVelocity, the speed above which startAnimation follows the fling
     * direction; it is also the initial speed prepareTracking sets when the drawer is closed.
     */
    private static final float MAXIMUM_MAJOR_VELOCITY = 200.0f;
    /**
     * Scaled into animationSpeed, used both as the size of the acceleration in px/s² and as the
     * starting speed for animateOpen and animateClose.
     */
    private static final float MAXIMUM_ACCELERATION = 2000.0f;
    /**
     * Scaled by density before being passed to computeCurrentVelocity, so at density 2 velocities
     * are read in pixels per 2000 ms.
     */
    private static final int VELOCITY_UNITS = 1000;
    private static final int MSG_ANIMATE = 1000;
    private static final int SLIDE_FRAME = 16;

    /**
     * Negative sentinels outside any real coordinate; moveHandle treats these two values as
     * requests to snap fully open or fully closed instead of as a pixel position.
     */
    private static final int EXPANDED_FULL_OPEN = -10001;
    private static final int COLLAPSED_FULL_CLOSED = -10002;

    /**
     * Child ids read from the attributes and resolved to views in onFinishInflate.
     */
    private final int handleId;
    private final int contentId;

    private View handleView;
    private View contentView;

    /**
     * Reused for the handle hit test and for invalidation regions, so moves and touches allocate
     * no new rectangles.
     */
    private final Rect handleRect = new Rect();
    private final Rect dirtyRect = new Rect();

    /**
     * tracking means a drag is active or prepareTracking has run, and it blocks onLayout;
     * animating means frames are scheduled. Either one makes dispatchDraw draw the content beside
     * the moving handle.
     */
    private boolean animating;
    private boolean opened;
    private boolean vertical;
    private boolean tracking;
    private boolean soundEnabled;
    boolean animateOnDrag;
    /**
     * When locked, onTouchEvent consumes events without acting and onInterceptTouchEvent passes
     * them to the children.
     */
    boolean locked;

    private VelocityTracker velocityTracker;

    /**
     * edgeOffset shifts the closed end past the far edge; minOffset is the handle's leading
     * coordinate when open and the gap kept in front of it.
     */
    private int edgeOffset;
    /**
     * Cached from the last layout; moveHandle, startAnimation and prepareTracking use them for the
     * closed-end bound.
     */
    private int handleHeight;
    private int handleWidth;
    private int minOffset;
    /**
     * Leading coordinate of the handle (top or left, in px) during an animation, kept as a float
     * so sub-pixel steps add up between frames.
     */
    private float position;
    /**
     * Distance from the handle's leading edge to the finger at ACTION_DOWN, subtracted on each
     * move so the handle keeps the same grip point.
     */
    private int touchOffset;

    /**
     * Velocity in px/s and acceleration in px/s², advanced by updatePosition; the frame times are
     * SystemClock.uptimeMillis values.
     */
    private float velocity;
    private float acceleration;
    private long lastFrameTime;
    private long nextFrameTime;

    /**
     * Pixel values of the constants above, fixed once at construction from the display density.
     */
    private final int snapThreshold;
    private final int flingThreshold;
    private final int maxFlingVelocity;
    private final int minFlingVelocity;
    private final int animationSpeed;
    private final int velocityUnits;

    private OnDrawerCloseListener closeListener;
    private OnDrawerOpenListener openListener;
    private OnDrawerScrollListener scrollListener;

    /**
     * MSG_ANIMATE messages are sent to this handler at nextFrameTime to drive the animation.
     */
    private final Handler handler = new DrawerHandler(this);

    public SlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index: 0 handle id, 1 content id, 2 orientation, 3 edgeOffset, 4
        // minOffset, 5 sound, 6 animateOnDrag.
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceStyleables.SlidingDrawer, defStyle, 0);

        // An orientation value of 1, also the default, selects vertical sliding; any other value
        // selects horizontal.
        int orientation = a.getInt(2, 1);
        vertical = (orientation == 1);
        edgeOffset = (int) a.getDimension(3,
                0);
        minOffset = (int) a.getDimension(4, 0);
        soundEnabled = a.getBoolean(5,
                true);
        animateOnDrag = a.getBoolean(6,
                true);

        // Resource id 0 means the attribute is absent, so construction fails at once rather than
        // later in onFinishInflate.
        int handleId = a.getResourceId(0, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer "
                    + "to a valid child.");
        }

        int contentId = a.getResourceId(1, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }

        if (handleId == contentId) {
            throw new IllegalArgumentException("The content and handle attributes must refer "
                    + "to different children.");
        }

        this.handleId = handleId;
        this.contentId = contentId;

        final float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the positive product to the nearest pixel.
        snapThreshold = (int) (TAP_THRESHOLD * density + 0.5f);
        flingThreshold = (int) (MAXIMUM_TAP_VELOCITY * density + 0.5f);
        maxFlingVelocity = (int) (MAXIMUM_MINOR_VELOCITY * density + 0.5f);
        minFlingVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
        animationSpeed = (int) (MAXIMUM_ACCELERATION * density + 0.5f);
        velocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);

        a.recycle();

        // The ViewGroup is kept from forcing cached drawing for its children; prepareContent
        // decides when the content cache is built.
        setAlwaysDrawnWithCacheEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so the ids are resolved here; content starts GONE,
        // matching the initial closed state.
        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an" + " existing child.");
        }
        // A click on the handle goes to HandleClickListener, which is given this drawer.
        handleView.setOnClickListener(new HandleClickListener(this));

        contentView = findViewById(contentId);
        if (contentView == null) {
            throw new IllegalArgumentException("The content attribute is must refer to an" + " existing child.");
        }
        contentView.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs need a definite size because the content is sized from this view's own size:
        // the cross axis in full and the main axis minus the handle and minOffset. With a height
        // of 800, a handle of 60 and minOffset 0, the content is measured at 740 tall.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        final View handle = handleView;
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);

        if (vertical) {
            int height = heightSpecSize - handle.getMeasuredHeight() - minOffset;
            contentView.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            int width = widthSpecSize - handle.getMeasuredWidth() - minOffset;
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // During a drag, a layout pass would put the handle back at an end, so layout is skipped
        // until tracking stops.
        if (tracking) {
            return;
        }

        final int width = r - l;
        final int height = b - t;

        final View handle = this.handleView;

        int handleWidth = handle.getMeasuredWidth();
        int handleHeight = handle.getMeasuredHeight();

        int handleLeft;
        int handleTop;

        final View content = contentView;

        // The handle is centred on the cross axis; on the main axis it sits at minOffset when open
        // or at height - handleHeight + edgeOffset when closed, so with 800, 60 and 0 the closed
        // top is 740. The content is always laid out at the open position, just past an open
        // handle.
        if (vertical) {
            handleLeft = (width - handleWidth) / 2;

            if (opened) {
                handleTop = minOffset;
            } else {
                handleTop = height - handleHeight + edgeOffset;
            }

            // content placed below the handle
            content.layout(0, handleHeight + minOffset, content.getMeasuredWidth(), handleHeight
                    + minOffset + content.getMeasuredHeight());

        } else {
            // Horizontal case follows the same rule along the x axis.
            if (opened) {
                handleLeft = minOffset;
            } else {
                handleLeft = width - handleWidth + edgeOffset;
            }

            handleTop = (height - handleHeight) / 2;

            content.layout(handleWidth + minOffset, 0, handleWidth + minOffset + content.getMeasuredWidth(), content
                    .getMeasuredHeight());
        }

        handle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);

        // Cached for the bounds math in moveHandle and the tap test in onTouchEvent.
        this.handleHeight = handle.getHeight();
        this.handleWidth = handle.getWidth();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The handle is always drawn. The content is drawn beside it while tracking or animating,
        // and in place only when open and idle.
        final long drawingTime = getDrawingTime();
        final View handle = this.handleView;
        final boolean isVertical = vertical;

        drawChild(canvas, handle, drawingTime);

        if (tracking || animating) {
            // The cache can be null, for example when prepareContent skipped building it on a
            // hardware-accelerated view; then the content is drawn live instead.
            final Bitmap cache = contentView.getDrawingCache();
            if (cache != null) {
                if (isVertical) {
                    canvas.drawBitmap(cache, 0, handle.getBottom(), null);
                } else {
                    canvas.drawBitmap(cache, handle.getRight(), 0, null);
                }
            } else {
                // The content is laid out starting at handleHeight + minOffset, so shifting by
                // handle top - minOffset puts it at the handle's bottom; with minOffset 0, handle
                // top 300 and height 60, it draws from 360.
                canvas.save();
                // translate maybe negative
                canvas.translate(isVertical ? 0 : handle.getLeft() - minOffset, isVertical ? handle
                        .getTop() - minOffset : 0);
                drawChild(canvas, contentView, drawingTime);
                canvas.restore();
            }
        } else if (opened) {
            drawChild(canvas, contentView, drawingTime);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services in place of the ViewGroup default.
        event.setClassName(SlidingDrawer.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SlidingDrawer.class.getName());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked drawer consumes the touch so nothing below it reacts.
        if (locked) {
            return true;
        }

        if (tracking) {
            velocityTracker.addMovement(event);
            final int action = event.getAction();
            switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Moves the handle so that its leading edge stays touchOffset behind the finger;
                // moveHandle clamps it between the two ends.
                moveHandle((int) (vertical ? event.getY() : event.getX()) - touchOffset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                final VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(velocityUnits);

                // The main-axis component keeps its sign and sets the direction; the cross-axis
                // component is made positive and capped at maxFlingVelocity, then hypot combines
                // the two. At density 1, vertical y -300 and x -500 give x 150 and a speed of
                // about -335.
                float yVelocity = velocityTracker.getYVelocity();
                float xVelocity = velocityTracker.getXVelocity();
                boolean negative;

                final boolean vertical = this.vertical;
                if (vertical) {
                    negative = yVelocity < 0;
                    if (xVelocity < 0) {
                        xVelocity = -xVelocity;
                    }
                    if (xVelocity > maxFlingVelocity) {
                        xVelocity = maxFlingVelocity;
                    }
                } else {
                    negative = xVelocity < 0;
                    if (yVelocity < 0) {
                        yVelocity = -yVelocity;
                    }
                    if (yVelocity > maxFlingVelocity) {
                        yVelocity = maxFlingVelocity;
                    }
                }

                float velocity = (float) Math.hypot(xVelocity, yVelocity);
                if (negative) {
                    velocity = -velocity;
                }

                final int handleTop = handleView.getTop();
                final int handleLeft = handleView.getLeft();

                // On a slow release, the test checks whether the handle is still within
                // snapThreshold of the end it started from. Closed, vertical, with height 800,
                // handle 60, edgeOffset 0 and snap 12, a top above 728 qualifies.
                if (Math.abs(velocity) < flingThreshold) {
                    if (vertical ? ((opened && handleTop < (snapThreshold + minOffset)) || (!opened && handleTop > ((edgeOffset + getBottom() - getTop()
                            - handleHeight) - snapThreshold)))
                            : ((opened && handleLeft < (snapThreshold + minOffset)) || (!opened && handleLeft > edgeOffset
                            + getRight() - getLeft() - handleWidth - snapThreshold))) {

                        // Treated as a tap: with sound enabled it clicks and animates to the other
                        // end; without sound startAnimation decides from the velocity and
                        // position.
                        if (soundEnabled) {
                            playSoundEffect(SoundEffectConstants.CLICK);
                            if (opened) {
                                animateClose(vertical ? handleTop : handleLeft);
                            } else {
                                animateOpen(vertical ? handleTop : handleLeft);
                            }
                        } else {
                            startAnimation(vertical ? handleTop : handleLeft, velocity, false);
                        }
                    } else {
                        // When the handle was dragged away, or the release was fast,
                        // startAnimation picks the end from velocity and position.
                        startAnimation(vertical ? handleTop : handleLeft, velocity, false);
                    }
                } else {
                    startAnimation(vertical ? handleTop : handleLeft, velocity, false);
                }
            }
                break;
            }
        }

        // Returning true while tracking or animating keeps the rest of the gesture coming to this
        // view.
        return tracking || animating || super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }

        final int action = event.getAction();

        float x = event.getX();
        float y = event.getY();

        final Rect frame = handleRect;
        final View handle = this.handleView;

        // Only a gesture that starts inside the handle's hit rectangle is taken; once tracking,
        // every event is intercepted and sent to onTouchEvent.
        handle.getHitRect(frame);
        if (!tracking && !frame.contains((int) x, (int) y)) {
            return false;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            tracking = true;

            handle.setPressed(true);
            // Builds the content cache and hides the content before the drag, so dispatchDraw
            // draws it beside the moving handle.
            prepareContent();

            if (scrollListener != null) {
                scrollListener.onScrollStarted();
            }

            if (vertical) {
                final int top = handleView.getTop();
                // For example, a handle top of 740 and a touch at y 760 give 20, so a later move
                // to y 500 puts the top at 480.
                touchOffset = (int) y - top;
                prepareTracking(top);
            } else {
                final int left = handleView.getLeft();
                touchOffset = (int) x - left;
                prepareTracking(left);
            }
            // prepareTracking has just obtained the tracker, so it must run before this first
            // addMovement.
            velocityTracker.addMovement(event);
        }

        return true;
    }

    /**
     * Toggles the drawer open and close. Takes effect immediately.
     * 
     * @see #open
     * @see #close
     * @see #animateClose()
     * @see #animateOpen()
     * @see #animatedToggle()
     */
    public void toggle() {
        // Jumps straight to the other end; unlike open, this sends no accessibility event.
        if (!opened) {
            openDrawer();
        } else {
            closeDrawer();
        }
        invalidate();
        requestLayout();
    }

    /**
     * Toggles the drawer open and close with an animation.
     * 
     * @see #open
     * @see #close
     * @see #animateClose()
     * @see #animateOpen()
     * @see #toggle()
     */
    public void animatedToggle() {
        if (!opened) {
            animateOpen();
        } else {
            animateClose();
        }
    }

    /**
     * Opens the drawer immediately.
     * 
     * @see #toggle()
     * @see #close()
     * @see #animateOpen()
     */
    public void open() {
        // invalidate and requestLayout make onLayout place the handle at minOffset and redraw the
        // now visible content.
        openDrawer();

        invalidate();
        requestLayout();

        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * Closes the drawer immediately.
     * 
     * @see #toggle()
     * @see #open()
     * @see #animateClose()
     */
    public void close() {
        // Unlike open, closing sends no accessibility event.
        closeDrawer();

        invalidate();
        requestLayout();
    }

    /**
     * Closes the drawer with an animation.
     * 
     * @see #close
     * @see #open
     * @see #animateOpen
     * @see #animatedToggle
     * @see #toggle
     */
    public void animateClose() {
        // startAnimation only schedules frames, and its stopTracking already reports
        // onScrollEnded, so the call below also runs before any frame moves the handle.
        prepareContent();
        final OnDrawerScrollListener scrollListener = this.scrollListener;
        if (scrollListener != null) {
            scrollListener.onScrollStarted();
        }
        animateClose(vertical ? handleView.getTop() : handleView.getLeft());

        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }
    }

    /**
     * Opens the drawer with an animation.
     * 
     * @see #close
     * @see #open
     * @see #animateClose
     * @see #animatedToggle
     * @see #toggle
     */
    public void animateOpen() {
        // Same sequence as animateClose, plus a window-state accessibility event.
        prepareContent();
        final OnDrawerScrollListener scrollListener = this.scrollListener;
        if (scrollListener != null) {
            scrollListener.onScrollStarted();
        }
        animateOpen(vertical ? handleView.getTop() : handleView.getLeft());

        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }
    }

    /**
     * The handle is always put at the closed end, the content hidden and its cache freed; the
     * early return only keeps the listener from firing again when the drawer was already closed.
     */
    private void closeDrawer() {
        moveHandle(COLLAPSED_FULL_CLOSED);
        contentView.setVisibility(GONE);
        contentView.destroyDrawingCache();

        if (!opened) {
            return;
        }

        opened = false;
        if (closeListener != null) {
            closeListener.onDrawerClosed();
        }
    }

    /**
     * The handle always moves to the open end and the content is shown; the listener fires only on
     * a real change from closed to open.
     */
    private void openDrawer() {
        moveHandle(EXPANDED_FULL_OPEN);
        contentView.setVisibility(VISIBLE);

        if (opened) {
            return;
        }

        opened = true;
        if (openListener != null) {
            openListener.onDrawerOpened();
        }
    }

    /**
     * Passing true for opening makes startAnimation head for the end opposite the current state,
     * whatever the position. The positive velocity points toward the closed end.
     */
    private void animateClose(int position) {
        prepareTracking(position);
        startAnimation(position, animationSpeed, true);
    }

    /**
     * The negative velocity points toward the open end; opening true again forces the end opposite
     * the current state.
     */
    private void animateOpen(int position) {
        prepareTracking(position);
        startAnimation(position, -animationSpeed, true);
    }

    /**
     * Sets the acceleration toward one end and zeroes a velocity that points the other way, so the
     * handle never starts off in the wrong direction. From open it closes if forced, on a fast
     * downward fling, or once past the handle size plus minOffset without a fast upward fling.
     * From closed it stays closed on a fast fling toward that end or past half the size, and
     * otherwise opens. For example, closed with height 800 and a release at 350 and velocity 0
     * gives 350 < 400, so it opens.
     */
    private void startAnimation(int pos, float vel, boolean opening) {
        position = pos;
        velocity = vel;

        // a positive acceleration moves the handle towards the closed end
        if (opened) {
            if (opening || (vel > minFlingVelocity) || (pos > ((vertical ? handleHeight : handleWidth) + minOffset) &&
                    (vel > -minFlingVelocity))) {
                acceleration = animationSpeed;
                if (vel < 0) {
                    velocity = 0;
                }
            } else {
                acceleration = -animationSpeed;
                if (vel > 0) {
                    velocity = 0;
                }
            }
        } else {
            if (!opening && ((vel > minFlingVelocity) || (pos > ((vertical ? getHeight() : getWidth()) / 2) && (vel > -minFlingVelocity)))) {
                acceleration = animationSpeed;
                if (vel < 0) {
                    velocity = 0;
                }
            } else {
                acceleration = -animationSpeed;
                if (vel > 0) {
                    velocity = 0;
                }
            }
        }

        // The first frame runs SLIDE_FRAME ms later; removing pending messages first stops two
        // frame chains from running at once.
        lastFrameTime = SystemClock.uptimeMillis();
        nextFrameTime = lastFrameTime + SLIDE_FRAME;
        animating = true;

        handler.removeMessages(MSG_ANIMATE);
        handler.sendMessageAtTime(handler.obtainMessage(MSG_ANIMATE), nextFrameTime);

        // Ends finger tracking here, so onLayout runs again and the tracker is recycled while the
        // animation goes on.
        stopTracking();
    };

    /**
     * Each frame advances position by real elapsed time and then tests it against the ends. With
     * height 800 and edgeOffset 0, a position of 799 or more closes the drawer, and a position
     * below minOffset opens it.
     */
    final void doAnimationFrame() {
        if (!animating) {
            return;
        }
        updatePosition();
        final float position = this.position;
        final int top = vertical ? (edgeOffset + getHeight() - 1) : (edgeOffset + getWidth() - 1);
        if (position >= top) {
            // reached the closed end
            animating = false;
            closeDrawer();
        } else if (position < minOffset) {
            // reached the open end
            animating = false;
            openDrawer();
        } else {
            // still moving: schedule the next frame
            moveHandle((int) position);
            // Adding a fixed step keeps frames on a 16 ms grid even when one runs late;
            // updatePosition still measures the actual elapsed time.
            nextFrameTime += SLIDE_FRAME;

            handler.sendMessageAtTime(handler.obtainMessage(MSG_ANIMATE), nextFrameTime);

        }
    };

    /**
     * Applies constant-acceleration motion over the time since the last frame. With velocity 0,
     * acceleration 2000 and 16 ms elapsed, position moves 0.256 px and velocity becomes 32 px/s.
     */
    private void updatePosition() {
        final long time = SystemClock.uptimeMillis();
        final float t = (time - lastFrameTime) / 1000.0f; // ms -> s
        position += velocity * t + 0.5f * acceleration * t * t; // Newtonian
                                                                // mechanics:
                                                                // s=s0+v0t+1/2at2
        velocity += acceleration * t; // Newtonian mechanics: v=v0+at
        lastFrameTime = time;
    }

    private void prepareContent() {
        // While animating, the content is already prepared, so it is not remeasured or recached in
        // the middle of the motion.
        if (animating) {
            return;
        }

        // Something changed in the content, we need to honor the layout request
        // before creating the cached bitmap
        final View content = this.contentView;
        // A pending layout request on the content is carried out here, with the same geometry as
        // onMeasure and onLayout, so any cache matches its current size.
        if (content.isLayoutRequested()) {
            if (vertical) {
                final int handleHeight = this.handleHeight;
                final int height = getBottom() - getTop() - handleHeight - minOffset;
                content.measure(MeasureSpec.makeMeasureSpec(getRight() - getLeft(), MeasureSpec.EXACTLY), 
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                content.layout(0, handleHeight + minOffset, content.getMeasuredWidth(), handleHeight + minOffset + content
                        .getMeasuredHeight());
            } else {
                final int handleWidth = handleView.getWidth();
                final int width = getRight() - getLeft() - handleWidth - minOffset;
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
                    MeasureSpec.makeMeasureSpec(getBottom() - getTop(), MeasureSpec.EXACTLY));
                content.layout(handleWidth + minOffset, 0, handleWidth + minOffset + content.getMeasuredWidth(),
                        content.getMeasuredHeight());
            }
        }

        // Pre-draw listeners run before any cache is built so it captures their updates.
        content.getViewTreeObserver().dispatchOnPreDraw();
        final int android_version = Build.VERSION.SDK_INT;
        try {
            // isHardwareAccelerated is only reached on API 11 or above because of the
            // short-circuit; accelerated views get no software cache and are drawn live.
            if (android_version < 11 || !content.isHardwareAccelerated()) {
                content.buildDrawingCache();
            }
        } catch (Exception e) {
            // ignore
        }
        // Hidden so that during the motion the content is drawn only through dispatchDraw's
        // tracking or animating branch.
        content.setVisibility(GONE);
    }

    /**
     * Starts tracking with a new tracker. When closed, the handle goes to the closed end with the
     * physics state primed and the frame clock reset, but no frame is scheduled. When open, any
     * running animation is stopped and the handle moves to position.
     */
    private void prepareTracking(int position) {
        tracking = true;
        velocityTracker = VelocityTracker.obtain();
        boolean opening = !opened;
        if (opening) {
            acceleration = animationSpeed;
            velocity = minFlingVelocity;
            // For example, with height 800, edgeOffset 0 and handle 60, the handle starts at 740.
            final int dimen = vertical ? (edgeOffset + getHeight() - handleHeight) : (edgeOffset + getWidth() - handleWidth);
            this.position = dimen;
            moveHandle((int) this.position);
            animating = true;

            handler.removeMessages(MSG_ANIMATE);

            lastFrameTime = SystemClock.uptimeMillis();
            nextFrameTime = lastFrameTime + SLIDE_FRAME;
            animating = true;

        } else {
            if (animating) {
                animating = false;
                handler.removeMessages(MSG_ANIMATE);
            }
            moveHandle(position);
        }
    }

    /**
     * The two sentinels snap the handle to an end and redraw the whole view. Any other position is
     * clamped between minOffset and the closed end, and only the changed area is invalidated.
     */
    private void moveHandle(int position) {
        final View handle = this.handleView;

        if (vertical) {
            if (position == EXPANDED_FULL_OPEN) {
                handle.offsetTopAndBottom(minOffset - handle.getTop());
                invalidate();
            } else if (position == COLLAPSED_FULL_CLOSED) {
                // The closed end is edgeOffset + own height - handleHeight, matching the closed
                // position in onLayout.
                handle.offsetTopAndBottom((edgeOffset + getBottom() - getTop()) - handleHeight - handle.getTop());
                invalidate();
            } else {
                final int top = handle.getTop();
                int deltaY = position - top;
                // For example, with top 700, a closed end at 740 and position 760, deltaY becomes
                // 40; a position below minOffset puts the handle exactly at minOffset.
                if (position < minOffset) {
                    deltaY = minOffset - top;
                } else if (deltaY > edgeOffset + getBottom() - getTop() - handleHeight - top) {
                    deltaY = edgeOffset + getBottom() - getTop() - handleHeight - top;
                }

                handle.offsetTopAndBottom(deltaY);

                Rect frame = handleRect;
                final Rect region = this.dirtyRect;

                handle.getHitRect(frame);
                region.set(frame);

                // The region joins the new handle, the old handle shifted back by deltaY, and the
                // content band that followed the old handle, since all three change on screen.
                region.union(frame.left, frame.top - deltaY, frame.right, frame.bottom - deltaY);
                region.union(0, frame.bottom - deltaY, getWidth(), frame.bottom - deltaY + contentView.getHeight());

                invalidate(region);
            }

        } else {
            if (position == EXPANDED_FULL_OPEN) {
                handle.offsetLeftAndRight(minOffset - handle.getLeft());
                invalidate();
            } else if (position == COLLAPSED_FULL_CLOSED) {
                
                // Horizontal closed end: edgeOffset + own width - handleWidth.
                handle.offsetLeftAndRight(edgeOffset + getRight() - getLeft() - handleWidth - handle.getLeft());
                invalidate();
            } else {
                final int left = handle.getLeft();
                int deltaX = position - left;
                if (position < minOffset) {
                    deltaX = minOffset - left;
                } else if (deltaX > edgeOffset + getRight() - getLeft() - handleWidth - left) {
                    deltaX = edgeOffset + getRight() - getLeft() - handleWidth - left;
                }

                handle.offsetLeftAndRight(deltaX);

                final Rect frame = handleRect;
                final Rect region = dirtyRect;
                handle.getHitRect(frame);

                region.set(frame);
                // Same region rule as in the vertical case, applied along the x axis.
                region.union(frame.left - deltaX, frame.top, frame.right - deltaX, frame.bottom);
                region.union(frame.right - deltaX, 0, frame.right - deltaX + contentView.getWidth(), getHeight());

                invalidate(region);
            }
        }
    }

    /**
     * The tracker is recycled and dropped so the next prepareTracking starts clean; the null check
     * keeps a second call harmless.
     */
    private void stopTracking() {
        handleView.setPressed(false);
        tracking = false;

        final OnDrawerScrollListener scrollListener = this.scrollListener;
        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Return whether the drawer is currently opened.
     * 
     * @return True if the drawer is opened, false otherwise.
     */
    public boolean isOpened() {
        // Reflects the last state set by openDrawer or closeDrawer, not where the handle is during
        // an animation.
        return opened;
    }

    /**
     * Returns the handle of the drawer.
     * 
     * @return The View reprenseting the handle of the drawer, identified by the
     *         "handle" id in XML.
     */
    public View getHandle() {
        return handleView;
    }

    /**
     * Returns the content of the drawer.
     * 
     * @return The View reprenseting the content of the drawer, identified by
     *         the "content" id in XML.
     */
    public View getContent() {
        return contentView;
    }

    /**
     * Sets the listener that receives a notification when the drawer becomes
     * open.
     * 
     * @param onDrawerOpenListener
     *            The listener to be notified when the drawer is opened.
     */
    public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
        // A single listener is kept and replaces any earlier one; it is called only when the
        // drawer goes from closed to open.
        openListener = onDrawerOpenListener;
    }

    /**
     * Sets the listener that receives a notification when the drawer becomes
     * close.
     * 
     * @param onDrawerCloseListener
     *            The listener to be notified when the drawer is closed.
     */
    public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
        // Called only when the drawer goes from open to closed.
        closeListener = onDrawerCloseListener;
    }

    /**
     * Sets the listener that receives a notification when the drawer starts or
     * ends a scroll. A fling is considered as a scroll. A fling will also
     * trigger a drawer opened or drawer closed event.
     * 
     * @param onDrawerScrollListener
     *            The listener to be notified when scrolling starts or stops.
     */
    public void setOnDrawerScrollListener(OnDrawerScrollListener onDrawerScrollListener) {
        // onScrollStarted fires on a handle ACTION_DOWN and in animateOpen and animateClose;
        // onScrollEnded fires from stopTracking and at the end of those two methods.
        scrollListener = onDrawerScrollListener;
    }
  
}
