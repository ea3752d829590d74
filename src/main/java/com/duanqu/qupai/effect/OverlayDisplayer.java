/*
 * Builds and runs one editable overlay, a sticker or text, over a video edit surface. The builder
 * hands its settings to the constructor, and initOverlayConfig then does the setup: it scales
 * sizes from a 640-unit reference space to the display, builds the text layout and animation
 * player, wires the buttons and adds an EditBarData to the timeline. After setup, timeline
 * "cursor_progress" events call onVisiable to show or hide the overlay and start or pause it, and
 * edit bar events switch between editStart and editCompleted. The descriptor is shared mutable
 * state: most edits write back into it, and getImageDescriptor copies the view's current state
 * into it.
 */
package com.duanqu.qupai.effect;

import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.bean.DynamicImage;
import com.duanqu.qupai.bean.Frame;
import com.duanqu.qupai.bean.FrameTime;
import com.duanqu.qupai.player.play.AnimPlayerView;
import com.duanqu.qupai.player.play.AnimationBlock;
import com.duanqu.qupai.player.play.AnimationPlayer;
import com.duanqu.qupai.player.play.Clock;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.utils.ViewUtil;
import com.duanqu.qupai.widget.AbstractEditOverlay;
import com.duanqu.qupai.widget.AutoScaleEditText;
import com.duanqu.qupai.widget.AutoScaleTextView;
import com.duanqu.qupai.widget.TextOnlyEditOverlay;
import com.duanqu.qupainilui.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class OverlayDisplayer implements OverlayController, OverlayUIController {

    private int width;
    private int height;
    private int overlayWidth;
    private int overlayHeight;
    /**
     * Reference edit size: sizes and positions in data are divided by it, then multiplied by a
     * display length, e.g. a width of 320 on a 1080-pixel short side gives 320/640*1080 = 540.
     */
    private static int DEFAULT_EDIT_SZIE = 640;
    /**
     * Mutated in place throughout: start/end, fontId, colors, mirror and transforms are all
     * written back here.
     */
    private final DIYOverlayDescriptor descriptor;
    private final DynamicImage data;
    private FontResolver fontResolver;
    private Timeline timelineData;
    private final OverlayAction overlayEditAction;
    private final Clock externalClock;

    /**
     * Assigned only by addEditbar2Timeline during construction; every later method that uses it
     * relies on that having run.
     */
    private EditBarData bar;
    private final AbstractEditOverlay view;
    private AnimPlayerView animation;
    private TextLayout text;
    /**
     * True when the text view is an AutoScaleEditText; this keeps textAnimation from being posted
     * and stops it rescheduling itself.
     */
    private boolean isTextStop;
    /**
     * Window in ms, measured against the animation player's position, during which the text is
     * shown; recomputed by initAnimationTime.
     */
    private long textBegin;
    private long textEnd;

    private View textEdit;
    private View cancel;
    private View trans;
    private View mirror;

    /**
     * Registered at the end of initOverlayConfig and removed in removeOverlay; each cursor move
     * re-checks the overlay's time range.
     */
    private final PropertyChangeListener progressChangeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            onVisiable(timelineData.getProgress());
        }
    };

    /**
     * Polling loop that re-posts itself every 100 ms while isTextStop is false. When there is no
     * animation player the position is -1, so visibility is left alone but the loop keeps running.
     */
    private Runnable textAnimation = new Runnable() {

        @Override
        public void run() {
            if (!isTextStop) {
                long currentPosition = getCurrentPosition();
                if (currentPosition != -1) {
                    if (currentPosition >= textBegin && currentPosition <= textEnd) {
                        text.setVisibility(View.VISIBLE);
                    } else {
                        text.setVisibility(View.GONE);
                    }
                }
                view.postDelayed(this, 100);
            }
        }
    };

    /**
     * A true new value enters editing mode and false leaves it. Added only after the first
     * setStartOrEndEditing call in addEditbar2Timeline, so that call cannot reach it.
     */
    private final PropertyChangeListener editStartOrEndListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            boolean old = (Boolean)event.getNewValue();
            if(old){
                editStart();
            }else{
                editCompleted();
            }
        }
    };

    /**
     * Recomputes the text window from the bar's new range, which also writes descriptor.start/end,
     * then re-checks visibility so a narrowed range takes effect at once.
     */
    private final PropertyChangeListener editTimeChangeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            EditBarData t = (EditBarData)event.getSource();
            long start = t.getStartTime();
            long end = t.getEndTime();
            initAnimationTime(start, end);
            onVisiable(timelineData.getProgress());
        }
    };

    /**
     * Passes the bar's reset flag straight to the listener as a time-editing state.
     */
    private final PropertyChangeListener editResetChangeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (overlayEditAction != null) {
                boolean action = (Boolean)event.getNewValue();
                overlayEditAction.onOverlayTimeEditing(action);
            }
        }
    };


    /**
     * overlayWidth takes the short side and overlayHeight the long side, e.g. 1920x1080 gives 1080
     * and 1920. Setup runs here, so the builder must supply data, descriptor, view and timeline,
     * which are used without null checks.
     */
    private OverlayDisplayer(OverlayDisplayBuilder b) {
        this.descriptor = b.overlayDescriptor;
        this.data = b.data;
        this.externalClock = b.externalClock;
        this.width = b.width;
        this.height = b.height;
        this.overlayWidth = Math.min(width, height);
        this.overlayHeight = Math.max(width, height);
        this.fontResolver = b.fontResolver;
        this.timelineData = b.timelineData;
        this.view = b.editOverlay;
        this.overlayEditAction = b.overlayEditAction;
        initOverlayConfig();
    }

    /**
     * Creates the edit bar from the descriptor's range and the data's block limits, with times
     * turned from seconds to ms. A descriptor with no transform starts in editing mode, and one
     * with a saved transform starts completed.
     */
    private void addEditbar2Timeline() {
        EditBarData newBar = new EditBarData();
        newBar.setId(view.getId());
        newBar.setStartAndEnd(descriptor.start, descriptor.end);
        newBar.setExpand(data.pExtend);
        newBar.setMaxTime((long)(getMaxTime()*1000));
        newBar.setMinTime((long)(getMinTime()*1000));
        timelineData.addEditbar2Timeline(newBar);
        bar = newBar;
        bar.addPropertyChangeListener("edit_duration_change", editTimeChangeListener);
        bar.addPropertyChangeListener("edit_reset", editResetChangeListener);

        if (descriptor.transform == null) {
            editStart();
            bar.setStartOrEndEditing(true);
        } else {
            editCompleted();
            bar.setStartOrEndEditing(false);
        }
        bar.addPropertyChangeListener("edit_start", editStartOrEndListener);
    }

    /**
     * Leaves editing mode: recomputes the text window from the bar's range, disables the edit
     * buttons, shows the label, hides the dotted frame and notifies the listener.
     */
    private void editCompleted() {
        initAnimationTime(bar.getStartTime(), bar.getEndTime());
        view.setActivated(true);
        if (cancel != null)
            cancel.setEnabled(false);
        if (trans != null)
            trans.setEnabled(false);
        if (textEdit != null)
            textEdit.setEnabled(false);
        if (mirror != null)
            mirror.setEnabled(false);
        view.setShowTextLabel(true);
        view.setDottedFrameActivied(false);
        if (overlayEditAction != null) {
            overlayEditAction.onOverlayEditCompleted();
        }
    }

    private float getMaxTextSize() {
        return text != null ? text.getMaxTextSize() : 0;
    }

    /**
     * Sums maxTime over all blocks, but returns 0 as soon as any block has a maxTime of 0. E.g.
     * {2, 1.5} gives 3.5 and {2, 0, 1} gives 0. An empty array also gives 0.
     */
    private float getMaxTime() {
        float max = 0;
        for (FrameTime t : data.timeArry) {
            if (t.maxTime == 0)
                return 0;
            max += t.maxTime;
        }
        return max;
    }

    /**
     * Sums minTime over all blocks, with no early exit on zero.
     */
    private float getMinTime() {
        float min = 0;
        for (FrameTime t : data.timeArry) {
            min += t.minTime;
        }
        return min;
    }

    /**
     * Enters editing mode: makes this bar the timeline's current one, enables the buttons and
     * shows the dotted frame. It brings the view to front only if it is attached to a parent, then
     * notifies the listener.
     */
    private void editStart() {
        timelineData.setCurrentEditOverlayIndex(bar);
        bar.getStartTime();
        view.setActivated(false);
        view.setShowTextLabel(false);
        if (cancel != null)
            cancel.setEnabled(true);
        if (trans != null)
            trans.setEnabled(true);
        if (textEdit != null)
            textEdit.setEnabled(true);
        if (mirror != null)
            mirror.setEnabled(true);

        view.setDottedFrameActivied(true);
        if (view.getParent() != null) {
            ViewUtil.bringToFront(view);
        }
        if (overlayEditAction != null) {
            overlayEditAction.onOverlayEditStart();
        }
    }

    /**
     * Returns -1 when no animation player exists; textAnimation reads -1 as unknown position.
     */
    private long getCurrentPosition() {
        return animation == null ? -1 : animation.getCurrentPosition();
    }

    /**
     * Writes into a fresh Matrix, so the caller gets its own instance.
     */
    private Matrix getTransform() {
        Matrix m = new Matrix();
        view.getTransform(m);
        return m;
    }

    private Matrix getFingerTransform() {
        Matrix m = new Matrix();
        view.getDragTransformFromFinger(m);
        return m;
    }

    /**
     * Stores the range in the descriptor and sets the text window relative to it. Text-only
     * overlays show text over the whole duration. Otherwise, a duration within 100 ms of the
     * default keeps the lead-in and tail at their default lengths and stretches the middle. E.g.
     * du=3, tBegin=0.5, tEnd=2.5 and duration 5000 give textBegin 500 and textEnd 5000-500-500+500
     * = 4500. A duration of 2000 is below 2900, so the text spans 0..2000.
     */
    private void initAnimationTime(long start, long end) {
        descriptor.start = start;
        descriptor.end = end;
        long duration = end - start;
        long defaultDuration = (long)(data.du * 1000);
        if (descriptor.isTextOnly) {
            textBegin = 0;
            textEnd = duration;
        } else {
            if (duration >= defaultDuration - 100) {
                long bfront = (long)(data.tBegin * 1000);
                long bback = (long)(defaultDuration - data.tEnd * 1000);
                textBegin = (long)(data.tBegin * 1000);
                textEnd = duration - bfront - bback + textBegin;
            } else {
                textBegin = 0;
                textEnd = duration;
            }
        }
    }

    /**
     * Order matters here. The text layout must exist before content sizing (resore) and before the
     * text button's visibility is set. The buttons must be found before addEditbar2Timeline,
     * because editStart/editCompleted toggle them. The player is created after the first
     * onVisiable, so startAnimation is called again at the end.
     */
    private void initOverlayConfig() {
        view.setTag(this);
        view.setLayoutWidthAndHeight(width, height);
        // Both sides scale by the short display side, so the content keeps its aspect ratio; e.g.
        // 320x160 on 1080x1920 gives 540x270.
        int realWidth = (int)(data.w / DEFAULT_EDIT_SZIE * overlayWidth);
        int realHeight = (int)(data.h / DEFAULT_EDIT_SZIE * overlayWidth);
        long fontId = descriptor.fontId;
        // A text layout is built only when data.type is 0.
        if (data.type == 0) {
            TextView textView = (TextView)view.findViewById(R.id.qupai_overlay_content_text);
            int type = -1;
            // The kind of text view picks the layout: AutoScaleEditText gives the editable layout
            // with no polling, and AutoScaleTextView gives the plain layout with polling. Any
            // other kind leaves text null.
            if (textView instanceof AutoScaleEditText) {
                type = 1;
                isTextStop = true;
            } else if (textView instanceof AutoScaleTextView) {
                type = 0;
                isTextStop = false;
            }

            if (type >= 0) {
                // A fontId of -1 means the descriptor has none: text-only overlays use the
                // descriptor id, and others use the data's font.
                if (fontId == -1) {
                    if (descriptor.isTextOnly) {
                        fontId = descriptor.id;
                    } else {
                        fontId = data.fontId;
                    }
                }
                Typeface t = fontResolver == null ? null : fontResolver.getTypefaceByFont(fontId);
                // An unresolved font falls back to the default typeface, and the fixed id 10001 is
                // stored in place of the requested one.
                if (t == null) {
                    t = Typeface.DEFAULT;
                    fontId = 10001;
                }
                descriptor.fontId = fontId;
                // The stroke width is scaled like the other sizes; a zero width forces the default
                // stroke color to 0.
                float strokeWidth = (float)data.strokeWidth / DEFAULT_EDIT_SZIE * overlayWidth;
                int strokeColor = strokeWidth == 0 ? 0 : data.getTextStrokeColor();
                // A color of 0 in the descriptor means unset, so the default is taken and written
                // back to be kept on save.
                int textColor = descriptor.textColor == 0 ? data.getTextColor() : descriptor.textColor;
                descriptor.textColor = textColor;
                int textStrokeColor = descriptor.textStrokeColor == 0 ? strokeColor
                        : descriptor.textStrokeColor;
                descriptor.textStrokeColor = textStrokeColor;
                if (type == 1) {
                    text = new EditableTextDynamicLayout(textView, t, data.getTextColor(), textColor,
                            strokeColor, textStrokeColor, strokeWidth, data.tAngle, data.tSize,
                            descriptor.isTextOnly);
                } else {
                    text = new TextDynamicLayout(textView, t, data.getTextColor(), textColor,
                            strokeColor, textStrokeColor, strokeWidth, data.tAngle, data.tSize,
                            descriptor.isTextOnly);
                }

                text.setVisibility(View.VISIBLE);
                text.setMirror(descriptor.mirror);
                // Font-type conversion can throw IOException; if it does, the raw text is set
                // unconverted.
                try {
                    setTextOnDIYOverlay(descriptor.text);
                } catch (IOException e) {
                    text.setText(descriptor.text);
                    e.printStackTrace();
                }
                // Places the text box inside the content from its scaled center and size. E.g.
                // with scale 1080/640, tLeft=320, tWidth=200 and content width 1080, the width is
                // 337, the left inset is 540-168.75 = 371, and the right inset is 1080-708.75 =
                // 371.
                if (!descriptor.isTextOnly) {
                    float textWidth = data.tWidth / DEFAULT_EDIT_SZIE * overlayWidth;
                    float textHeight = data.tHeight / DEFAULT_EDIT_SZIE * overlayWidth;
                    float textStartX = data.tLeft / DEFAULT_EDIT_SZIE * overlayWidth;
                    float textStartY = data.tTop / DEFAULT_EDIT_SZIE * overlayWidth;
                    text.setTextWidth((int)textWidth);
                    text.setTextHeight((int)textHeight);
                    text.setTextTop((int)(textStartY - textHeight / 2));
                    text.setTextLeft((int)(textStartX - textWidth / 2));
                    text.setTextRight((int)(realWidth - (textStartX + textWidth / 2)));
                    text.setTextBottom((int)(realHeight - (textStartY + textHeight / 2)));
                    text.setEditCompleted(true);
                }
            }
        }

        // Each axis scales by its own display side here, unlike the content size, which uses the
        // short side.
        float x = data.x;
        float y = data.y / DEFAULT_EDIT_SZIE * height;
        x = x / DEFAULT_EDIT_SZIE * width;

        // Shift the center along the longer side so the overlay keeps its relative position
        if (width > height) {
            // halfOffset is half the extra length the content would take if scaled by the long
            // side. The shift grows with the distance from the reference center, measured against
            // the largest travel (640-w)/2, so a centered overlay does not move and one at the
            // reference edge moves by the full halfOffset. Content as wide as the reference is
            // skipped, since that would divide by zero.
            float halfOffset = ((float)(width * realWidth / height) - realWidth) / 2;
            if (DEFAULT_EDIT_SZIE - data.w != 0)
                x += halfOffset * (data.x - DEFAULT_EDIT_SZIE / 2) / ((DEFAULT_EDIT_SZIE - data.w) / 2);
        } else if (width < height) {
            float halfOffset = ((float)(height * realHeight / width) - realHeight) / 2;
            if (DEFAULT_EDIT_SZIE - data.h != 0)
                y += halfOffset * (data.y - DEFAULT_EDIT_SZIE / 2) / ((DEFAULT_EDIT_SZIE - data.h) / 2);
        }

        // The view begins centered, so it is moved by the gap between the display center and the
        // target point.
        float xTransOffset = width / 2 - x;
        float yTransOffset = height / 2 - y;
        view.translate(-xTransOffset, -yTransOffset);

        AbstractEditOverlay.LayoutParams params = (AbstractEditOverlay.LayoutParams)view.getContentView()
                .getLayoutParams();
        // The margins use the unshifted scaled center less half the content size.
        int leftMargin = (int)(data.x / DEFAULT_EDIT_SZIE * width - realWidth / 2);
        int topMargin = (int)(data.y / DEFAULT_EDIT_SZIE * height - realHeight / 2);
        // Image overlays take the computed size and lower the dotted-frame threshold to the
        // smaller content side when that side is below the current threshold.
        if (!descriptor.isTextOnly) {
            view.setContentWidth(realWidth);
            view.setContentHeight(realHeight);
            float dottedOldMinMin = view.getShowDotteWhenArrivedMin();
            int dottedMinSize = Math.min(realWidth, realHeight);
            if (dottedMinSize < dottedOldMinMin) {
                view.setShowDotteWhenArrivedMin(dottedMinSize);
            }
        } else {
            // Text-only overlays restore a saved nonzero size, label color and label visibility,
            // then lay the text out again at that size.
            int tRealWidth = descriptor.textWidth == 0 ? realWidth : descriptor.textWidth;
            int tRealHeight = descriptor.textHeight == 0 ? realHeight : descriptor.textHeight;
            view.setContentWidth(tRealWidth);
            view.setContentHeight(tRealHeight);
            View label = view.getTextLabel();
            if (label != null) {
                label.setBackgroundColor(descriptor.textLabelColor);
                view.setShowTextLabel(descriptor.hasTextLabel);
            }
            if (text != null)
                text.resore(tRealWidth, tRealHeight);
        }

        params.leftMargin = leftMargin;
        params.topMargin = topMargin;

        // After reset, the finger transform wins if saved; otherwise the plain transform is used
        // and dotteMatrix is cleared. With neither, the view stays at its reset state.
        view.reset();
        Matrix transMatrix = null;
        if (descriptor.transformFromFinger == null) {
            transMatrix = descriptor.transform;
            descriptor.dotteMatrix = null;
        } else {
            transMatrix = descriptor.transformFromFinger;
        }
        if (transMatrix != null) {
            view.setTransform(transMatrix);
            view.setDotteMatrixAndMin(descriptor.dotteMatrix, descriptor.showDotteWhenArrivedMin);
        }

        textBegin = (long)(data.tBegin * 1000);
        textEnd = (long)(data.tEnd * 1000);
        // A 0/0 range means unset and is given the default duration, e.g. du=3.0 gives 0..3000.
        // The defaults just above are then replaced by initAnimationTime.
        if (descriptor.start == 0 && descriptor.end == 0) {
            descriptor.end = (long)(data.du * 1000);
        }
        initAnimationTime(descriptor.start, descriptor.end);

        // Any of these buttons may be missing from the layout, so every later use checks for null.
        cancel = view.findViewById(R.id.qupai_btn_edit_overlay_cancel);
        trans = view.findViewById(R.id.qupai_btn_edit_overlay_transform);
        textEdit = view.findViewById(R.id.qupai_btn_edit_overlay_text);
        mirror = view.findViewById(R.id.qupai_btn_edit_overlay_mirror);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeOverlay();
                }
            });
        }

        if (trans != null) {
            // One binding serves all touches; every touch event notifies the listener of a
            // transform, whatever the binding returns.
            final AbstractEditOverlay.RotationScaleBinding binding = view.new RotationScaleBinding();
            trans.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = binding.onTouch(v, event);
                    if (overlayEditAction != null) {
                        overlayEditAction.onOverlayTransform(OverlayDisplayer.this);
                    }
                    return result;
                }
            });
        }

        if (textEdit != null) {
            textEdit.setVisibility(text == null ? View.GONE : View.VISIBLE);
            // Each listener keeps its own clickTime for an 800 ms debounce: clicks at 1000 and
            // 1500 ms fire once, and one at 1800 ms fires again.
            textEdit.setOnClickListener(new View.OnClickListener() {

                long clickTime = 0;

                @Override
                public void onClick(View v) {
                    long cur = System.currentTimeMillis();
                    if (cur - clickTime >= 800) {
                        clickTime = cur;
                        showTextEditInput();
                    }
                }
            });
        }

        if (mirror != null) {
            if (isTextOnly()) {
                mirror.setVisibility(View.GONE);
            } else {
                // Toggles descriptor.mirror and applies it to both text and animation, with the
                // same 800 ms debounce.
                mirror.setOnClickListener(new View.OnClickListener() {

                    long clickTime = 0;

                    @Override
                    public void onClick(View v) {
                        long cur = System.currentTimeMillis();
                        if (cur - clickTime >= 800) {
                            clickTime = cur;
                            boolean m = !descriptor.mirror;
                            descriptor.mirror = m;
                            if (text != null)
                                text.setMirror(m);
                            if (animation != null)
                                animation.setMirror(descriptor.mirror);
                        }
                    }
                });
            }

        }

        // The bar is registered once the buttons are known, and visibility is then checked against
        // the current cursor.
        addEditbar2Timeline();
        onVisiable(timelineData.getProgress());

        // A player is built only for non-text-only overlays whose layout has the TextureView.
        // Block and frame times are turned from seconds to ms, and the player reads its time from
        // the timeline's progress.
        if (!isTextOnly()) {
            TextureView animationView = (TextureView)view
                    .findViewById(R.id.qupai_overlay_content_animation);
            if (animationView != null) {
                animation = new AnimPlayerView(animationView);
                List<AnimationBlock> blockList = new ArrayList<AnimationBlock>();
                for (FrameTime t : data.timeArry) {
                    blockList.add(new AnimationBlock((long)(t.beginTime * 1000), (long)(t.endTime * 1000), (long)(t.minTime * 1000),
                                                     (long)(t.maxTime * 1000), t.shrink));
                }
                for (Frame f : data.frameArry) {
                    animation.addFrameList((long)(f.time * 1000), f.pic);
                }
                Log.d("DURATION", "init duration : " + (long)(data.du * 1000));
                animation.setAnimationBlocks(blockList);
                animation.setMirror(descriptor.mirror);
                animation.setDefaltDuration((long)(data.du * 1000));
                animation.setPlayTime(descriptor.start, descriptor.end);
                animation.setAnimationPath(descriptor.uri);
                animation.setPreview(false);
                animation.setExternalClock(externalClock);
                animation.setOnVideoPlayListener(new AnimationPlayer.VideoPlay() {

                    @Override
                    public long getTime() {
                        return timelineData.getProgress();
                    }

                });
            }
        }
        // Starts the player, if any, and text polling whatever onVisiable decided; later cursor
        // events go through onVisiable.
        startAnimation();
        timelineData.addPropertyChangeListener("cursor_progress", progressChangeListener);
    }

    /**
     * Reads descriptor.fontId, so it must run after the font id is resolved. Font type 3 runs s2t,
     * type 2 runs t2s, and other types keep the text. Null or empty text leaves the layout
     * untouched.
     */
    private void setTextOnDIYOverlay(String text) throws IOException {
        if (!TextUtils.isEmpty(text)) {
            int type = fontResolver == null ? 0 : fontResolver.getFontType(descriptor.fontId);
            if (type == 3) {
                text = JChineseConvertor.getInstance(view.getContext()).s2t(text);
            } else if (type == 2) {
                text = JChineseConvertor.getInstance(view.getContext()).t2s(text);
            }
            this.text.setText(text);
        }
    }

    /**
     * Does nothing without a listener; otherwise it marks text editing as not completed before
     * handing over.
     */
    private void showTextEditInput() {
        if (overlayEditAction != null) {
            setTextEditCompleted(false);
            overlayEditAction.onOverlayTextEditing(OverlayDisplayer.this);
        }
    }

    /**
     * Removing pending callbacks first keeps a single polling loop, since onVisiable calls this on
     * every progress event.
     */
    private void startTextAnimation() {
        if (text == null)
            return;
        if (!isTextOnly() && !isTextStop) {
            view.removeCallbacks(textAnimation);
            view.post(textAnimation);
        }
    }

    private void stopTextAnimation() {
        if (!isTextOnly()) {
            view.removeCallbacks(textAnimation);
        }
    }

    /**
     * A bar under time editing stays visible when the UI hides, and is shown again only if still
     * editing when the UI returns.
     */
    public void changeUIMode(boolean visiable) {
        if (visiable) {
            startAnimation();
            if (bar.isStartOrEndEditing()) {
                bar.setIsVisible(true);
            }
        } else {
            pauseAnimation();
            if (!bar.isStartOrEndEditing()) {
                bar.setIsVisible(false);
            }
        }
    }

    @Override
    public boolean contentContains(float rawX, float rawY) {
        return view.contentContains(rawX, rawY);
    }

    @Override
    public void editTimeCompleted() {
        bar.setStartOrEndEditing(false);
    }

    @Override
    public void editTimeStart() {
        bar.setStartOrEndEditing(true);
    }

    @Override
    public int getDefaultTextColor() {
        return text != null ? text.getDefaultColor() : 0;
    }

    @Override
    public int getDefaultTextStrokeColor() {
        return text != null ? text.getDefaulStrokeColor() : 0;
    }

    @Override
    public AbstractEditOverlay getEditOverlayView() {
        return view;
    }

    @Override
    public long getFontId() {
        return descriptor.fontId;
    }

    @Override
    public DynamicImage getImageConfig() {
        return data;
    }

    /**
     * Copies the view's current transforms, sizes, colors and text into the descriptor and returns
     * that same object. The text comes from getText, so empty non-text-only text saves data.pText.
     */
    @Override
    public DIYOverlayDescriptor getImageDescriptor() {
        descriptor.transform = getTransform();
        descriptor.text = getText().toString();
        descriptor.textColor = getTextColor();
        descriptor.textStrokeColor = getTextStrokeColor();

        descriptor.textWidth = view.getContentWidth();
        descriptor.textHeight = view.getContentHeight();
        descriptor.maxTextSize = getMaxTextSize();
        descriptor.hasTextLabel = view.isCouldShowLabel();
        descriptor.dotteMatrix = view.getDotteMatrix();
        descriptor.transformFromFinger = getFingerTransform();
        descriptor.showDotteWhenArrivedMin = view.getShowDotteWhenArrivedMin();
        return descriptor;
    }

    @Override
    public long getOverlayEnd() {
        return descriptor.end;
    }

    @Override
    public long getOverlayId() {
        return descriptor.id;
    }

    @Override
    public long getOverlayStart() {
        return descriptor.start;
    }

    @Override
    public OverlayUIController getOverlayUIController() {
        return OverlayDisplayer.this;
    }

    /**
     * Returns the uri up to the last slash, e.g. "a/b/c.json" gives "a/b".
     */
    @Override
    public String getOverlayUri() {
        String path = descriptor.uri;
        return path.substring(0, path.lastIndexOf("/"));
    }

    /**
     * With no layout it returns "". Text-only overlays return the layout text, or "" if it is
     * empty. Others fall back to data.pText when the layout text is empty.
     */
    @Override
    public CharSequence getText() {
        return text == null ? "" : descriptor.isTextOnly ? TextUtils.isEmpty(text.getText()) ? ""
                : text.getText() : TextUtils.isEmpty(text.getText()) ? data.pText : text.getText();
    }

    @Override
    public int getTextColor() {
        return text == null ? 0 : text.getTextColor();
    }

    @Override
    public int getTextStrokeColor() {
        return text == null ? 0 : text.getTextStrokeColor();
    }

    public Typeface getTypeface() {
        return text == null ? null : text.getTypeface();
    }

    /**
     * Allows 10 ms of slack on both ends: with start 1000 and end 4000, progress 995 shows the
     * overlay and 4011 hides it.
     */
    public void onVisiable(float mSysTime) {
        if (mSysTime >= descriptor.start - 10 && mSysTime <= descriptor.end + 10) {
            setVisibility(true);
            startAnimation();
        } else {
            setVisibility(false);
            pauseAnimation();
        }
    }

    /**
     * Completed means the bar is not in time-editing mode.
     */
    @Override
    public boolean isEditCompleted() {
        return !bar.isStartOrEndEditing();
    }

    @Override
    public boolean isTextOnly() {
        return descriptor.isTextOnly;
    }

    @Override
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Moves the view first, then notifies the listener, as rotateContent and scaleContent also do.
     */
    @Override
    public void moveContent(float offsetX, float offsetY) {
        view.translate(offsetX, offsetY);
        if (overlayEditAction != null) {
            overlayEditAction.onOverlayTransform(this);
        }
    }

    @Override
    public void pauseAnimation() {
        if (animation != null) {
            animation.pause();
        }
        stopTextAnimation();
    }

    /**
     * Uses the same fallback as setup: an unresolved font becomes the default typeface and the id
     * 10001.
     */
    public void refreshTypeface() {
        if (text != null) {
            long fontId = descriptor.fontId;
            Typeface t = fontResolver == null ? null : fontResolver.getTypefaceByFont(fontId);
            if (t == null) {
                t = Typeface.DEFAULT;
                fontId = 10001;
            }
            descriptor.fontId = fontId;
            text.setTypeface(t);
        }
    }

    /**
     * Stops playback, removes the bar and the progress listener from the timeline, clears the
     * timeline's editing flag, then notifies the listener.
     */
    @Override
    public void removeOverlay() {
        stopAnimation();
        if (animation != null) {
            animation.stop();
        }
        timelineData.removeEditbarFromTimeline(bar.getId());
        timelineData.removePropertyChangeListener("cursor_progress", progressChangeListener);
        timelineData.setIsOnEditing(false);
        if (overlayEditAction != null) {
            overlayEditAction.onOverlayRemoved(this);
        }
    }

    @Override
    public void rotateContent(float aroundDegree) {
        view.rotateContent(aroundDegree);
        if (overlayEditAction != null) {
            overlayEditAction.onOverlayTransform(this);
        }
    }

    @Override
    public void scaleContent(float scaleX, float scaleY) {
        view.scaleContent(scaleX, scaleY);
        if (overlayEditAction != null) {
            overlayEditAction.onOverlayTransform(this);
        }
    }

    public void setEnabled(boolean enabledLocation) {
        view.setEnabled(enabledLocation);
    }

    /**
     * The stored id may be replaced by refreshTypeface if the font cannot be resolved.
     */
    @Override
    public void setFontId(long fontId) {
        descriptor.fontId = fontId;
        refreshTypeface();
    }

    /**
     * Only the bar changes here; descriptor.start/end change through initAnimationTime, reached
     * from the bar's duration listener or editCompleted.
     */
    @Override
    public void setStartAndEnd(long start, long end) {
        bar.setStartAndEnd(start, end);
    }

    @Override
    public void setText(String text) {
        if (this.text != null) {
            this.text.setText(text);
        }

    }

    @Override
    public void setTextColor(int color) {
        if (text != null) {
            text.setCurrentColor(color);
        }
    }

    /**
     * Always re-enables the text button. The flag reaches the view and the layout only for
     * text-only overlays, whose view must be a TextOnlyEditOverlay for the cast.
     */
    @Override
    public void setTextEditCompleted(boolean visibility) {
        if (textEdit != null) {
            textEdit.setEnabled(true);
        }
        if (descriptor.isTextOnly) {
            ((TextOnlyEditOverlay)view).setEditCompleted(visibility);
            if (text != null)
                text.setEditCompleted(visibility);
        }
    }

    @Override
    public void setTextStrokeColor(int color) {
        if (text != null) {
            text.setTextStrokeColor(color);
        }
    }

    /**
     * Hidden means GONE, so a hidden overlay takes no layout space.
     */
    @Override
    public void setVisibility(boolean visibility) {
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startAnimation() {
        if (animation != null) {
            animation.start();
        }
        startTextAnimation();
    }

    @Override
    public void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }
        stopTextAnimation();
    }

    /**
     * Callbacks to the owner; every call site checks for a null listener first.
     */
    interface OverlayAction {

        void onOverlayEditCompleted();

        void onOverlayEditStart();

        void onOverlayRemoved(OverlayController controller);

        void onOverlayTextEditing(OverlayController controller);

        void onOverlayTimeEditing(boolean editing);

        void onOverlayTransform(OverlayController controller);
    }

    /**
     * Collects the constructor's inputs; width and height stay 0 if never set.
     */
    static class OverlayDisplayBuilder {

        private int width;
        private int height;
        private DIYOverlayDescriptor overlayDescriptor;
        private DynamicImage data;
        private AbstractEditOverlay editOverlay;
        private FontResolver fontResolver;
        private Timeline timelineData;
        private OverlayAction overlayEditAction;
        private Clock externalClock;

        public OverlayDisplayer build() {
            return new OverlayDisplayer(this);
        }

        OverlayDisplayBuilder setDynamicData(DynamicImage data) {
            this.data = data;
            return this;
        }

        OverlayDisplayBuilder setEditOverlay(AbstractEditOverlay view) {
            this.editOverlay = view;
            return this;
        }

        OverlayDisplayBuilder setExternalClock(Clock externalClock) {
            this.externalClock = externalClock;
            return this;
        }

        OverlayDisplayBuilder setOverlayDescriptor(DIYOverlayDescriptor descriptor) {
            this.overlayDescriptor = descriptor;
            return this;
        }

        OverlayDisplayBuilder setOverlayDisplayWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        OverlayDisplayBuilder setOverlayEditAction(OverlayAction l) {
            this.overlayEditAction = l;
            return this;
        }

        OverlayDisplayBuilder setTextSupport(FontResolver fontResolver) {
            this.fontResolver = fontResolver;
            return this;
        }

        OverlayDisplayBuilder setTimelineData(Timeline l) {
            this.timelineData = l;
            return this;
        }
    }
}
