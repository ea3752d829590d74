package com.duanqu.qupai.effect;

import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.duanqu.qupai.widget.EditBarMaskView;
import com.duanqu.qupainilui.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Draggable bar that marks a start/end span on the timeline. Time maps to pixels at the scale
 * where one quantum of time spans the screen width. The start and end handles move the span, and
 * dragging near either edge of the visible quantum scrolls the timeline automatically.
 */
class DynamicEditBar {
    /**
     * Pixels added or removed on each automatic step while a handle is held near an edge of the
     * visible quantum.
     */
    private static final float AUTO_OFFSET_DISTANCE = 20.0f;

    private View root;
    private FrameLayout edit;
    private View start;
    private View end;
    private Timeline timeline;
    private EditBarMaskView maskView;
    private EditBarData data;
    private float maxDurationWidth;
    private float extraWidth;
    private int defaultWidth;
    private int minWidth;
    private int maxWidth;
    private int screenWidth;
    private boolean editable;
    private final OffsetStartAndEndTask offsetStartAndEndTask = new OffsetStartAndEndTask();
    private long quantumDuration;
    private final PropertyChangeListener quantumChangeListener =
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    updateEditIndicatorWhenQuantumChange();
                }
            };
    private final PropertyChangeListener editStartOrEndListener =
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    // A new value of true starts editing and false completes it, whatever the
                    // local name says.
                    boolean endEdit = (Boolean) event.getNewValue();
                    if (endEdit) {
                        editStart();
                    } else {
                        editCompleted();
                    }
                }
            };
    private final PropertyChangeListener editBarDurationChangeListener =
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    // Reads the source object because the event carries only one changed edge (see
                    // EditBarData.setStartAndEnd).
                    EditBarData data = (EditBarData) event.getSource();
                    updateEditIndicator(data);
                }
            };
    private final PropertyChangeListener editVisibleListener =
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    boolean visible = (Boolean) event.getNewValue();
                    setVisibility(visible);
                }
            };

    DynamicEditBar(EditorUIConfig ui, EditBarMaskView maskView, Timeline timeline) {
        root = View.inflate(ui.getActivity(), R.layout.qupai_editor_timeline_slider, null);
        edit = (FrameLayout) root.findViewById(R.id.edit_dynamic);
        start = root.findViewById(R.id.start);
        end = root.findViewById(R.id.end);

        edit.setBackgroundResource(ui.getTimelineEditUIBackground());
        start.setBackgroundResource(ui.getTimelineEditUIStart());
        end.setBackgroundResource(ui.getTimelineEditUIEnd());

        // Padding added on each side of the span so the handles sit outside the marked times.
        extraWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, ui.getActivity()
                .getResources().getDisplayMetrics());

        this.maskView = maskView;
        this.timeline = timeline;

        DisplayMetrics p = ui.getActivity().getResources().getDisplayMetrics();
        screenWidth = p.widthPixels;

        quantumDuration = this.timeline.getQuantumDuration();

        // Cached total timeline width in pixels, used by every time-to-pixel conversion.
        maxDurationWidth = getMaxScrollDistance();

        // Lets code holding only the view get back to this bar.
        root.setTag(this);
    }

    /**
     * Inverse of computeWidthByDuration. The cast truncates toward zero, so a drag of under one
     * pixel's worth of time gives 0.
     */
    private long computeTimeByWidth(float width){
        return (long)(width * (timeline.getDuration() / getMaxScrollDistance()));
    }

    private float computeWidthByDuration(long duration){
        return duration * (maxDurationWidth / timeline.getDuration());
    }

    /**
     * Screen x for a time. The middle of the current quantum (quantumStart + quantumDuration / 2)
     * lands at screenWidth / 2. Times outside [0, duration] give 0.
     */
    private float computeWidthByTime(long time) {
        float x = 0;
        long startTime = timeline.getQuantumStart();
        long endTime = timeline.getQuantumEnd();
        if(time <= timeline.getDuration() && time >= 0) {
            long startTimePositionOffset = -quantumDuration / 2;
            float baseOddset = computeWidthByDuration(startTime - startTimePositionOffset);
            x = (computeWidthByDuration(time) + screenWidth / 2) - baseOddset;
        }
        return x;
    }

    /**
     * Example: screen 1080, 8 thumbnails per screen, duration 30000, quantum 10000 gives ceil(8 *
     * 3) = 24 items and 1080 * 24 / 8 = 3240 px, so one quantum is one screen.
     */
    private float getMaxScrollDistance(){
        return (float)screenWidth * getThumbnailItemCount() / timeline.getThumbnailLengthOneshot();
    }

    private long getThresoldTime() {
        // Edge zone is a quarter of the quantum, e.g. 10000 gives 2500.
        return quantumDuration / 4;
    }

    private int getThumbnailItemCount(){
        return (int)Math.ceil(timeline.getThumbnailLengthOneshot() * ((float)timeline.getDuration() / quantumDuration));
    }

    /**
     * Returns how far time reaches into an edge zone: negative near the start, positive near the
     * end, 0 in the middle. Example: quantumStart 10000, zone 2500, time 11000 gives -1500.
     */
    private long isInThresHold(long time){
        long startTime = timeline.getQuantumStart();
        long endTime = timeline.getQuantumEnd();

        long thresoldTime = getThresoldTime();

        long offsetTime = 0;
        if(time < startTime + thresoldTime)
            offsetTime = time - (startTime + thresoldTime);
        else if(time > endTime - thresoldTime)
            offsetTime = time - (endTime - thresoldTime);

        return offsetTime;
    }

    private void offsetStartAndEndTimeByDrag(float distance, boolean isOnStart) {
        // A zero distance also ends the auto-scroll chain, because nothing is reposted.
        if(distance == 0){
            return;
        }
        long duration = computeTimeByWidth(distance);

        long startTime = data.getStartTime();
        long endTime = data.getEndTime();

        // Only the dragged edge moves. Start is clamped to 0 and end to the timeline duration.
        if(isOnStart) {
            startTime += duration;
            if (startTime <= 0)
                startTime = 0;
        }
        else {
            endTime += duration;
            // end time clamped to the timeline duration
            if (endTime >= timeline.getDuration())
                endTime = timeline.getDuration();
        }

        // A move that would leave the span shorter than minTime is dropped entirely.
        if((endTime - startTime) >= data.getMinTime()) {
            long currentPosition = timeline.getProgress();

            long time = isOnStart ? startTime : endTime;
            long offsetTime = isInThresHold(time);
            // Inside an edge zone, the timeline scrolls by the overshoot and another automatic
            // step is scheduled.
            if(offsetTime != 0){
                seekToPosition(currentPosition + offsetTime);
                resetOffsetStartAndEndTask(isOnStart);
            }

            data.setStartAndEnd(startTime, endTime);
        }
    }

    private void postOffsetStartAndEndTask(boolean isOnStart){
        offsetStartAndEndTask.setOffsetStart(isOnStart);
        // The step runs 500 ms later and keeps rescheduling itself while the edge stays in a zone.
        edit.postDelayed(offsetStartAndEndTask, 500);
    }

    private void removeOffsetStartAndEndTask(){
        edit.removeCallbacks(offsetStartAndEndTask);
    }

    private void resetOffsetStartAndEndTask(boolean isOnStart){
        removeOffsetStartAndEndTask();
        postOffsetStartAndEndTask(isOnStart);
    }

    /**
     * 开始编辑后
     */
    void editStart() {
        // Shows the handles and attaches their drag listeners. setData must have been called
        // first.
        editable = true;
        setVisibility(true);
        edit.setVisibility(View.VISIBLE);
        start.setVisibility(View.VISIBLE);
        end.setVisibility(View.VISIBLE);
        start.setOnTouchListener(new MyOnTouchListener(true));
        end.setOnTouchListener(new MyOnTouchListener(false));
        editable = true;
        // The mask is keyed by root.hashCode(), the same key editCompleted uses to add it.
        maskView.hide(root.hashCode());
        updateEditIndicator();
    }

    /**
     * Only the listeners named here are removed.
     */
    void clearListener(){
        data.removePropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_VISIBLE, editVisibleListener);
        // 监听长度开始结束
        data.removePropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_START, editStartOrEndListener);
        data.removePropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_DURATION_CHANGE, editBarDurationChangeListener);
        // 监听量化改变
        timeline.removePropertyChangeListener("change_timeline_quantum", quantumChangeListener);
    }

    /**
     * 编辑完成后
     */
    void editCompleted() {
        // Hides the handles and leaves a mask over the final [start, end] area.
        editable = false;
        start.setVisibility(View.GONE);
        end.setVisibility(View.GONE);
        edit.setOnTouchListener(null);
        edit.setVisibility(View.GONE);
        end.setOnTouchListener(null);
        setVisibility(false);
        // 显示遮罩
        long[] area = new long[]{data.getStartTime(), data.getEndTime()};
        maskView.getVisibility();
        maskView.addEditMask(root.hashCode(), area);
    }

    public EditBarData getData() {
        return data;
    }

    View getEditView(){
        return root;
    }

    public boolean isEditCompleted(){
        return !editable;
    }

    private void seekToPosition(long position){
        timeline.setProgress(position);
    }

    /**
     * Must run before any editing call, since the other methods read data. Each call registers the
     * listeners again.
     */
    public void setData(EditBarData data) {
        this.data = data;
        long startTime = data.getStartTime();
        long endTime = data.getEndTime();

        defaultWidth = (int)computeWidthByDuration(endTime - startTime);
        minWidth = (int)computeWidthByDuration(data.getMinTime());
        maxWidth = (int)computeWidthByDuration(data.getMaxTime());
        Log.d("TIMEEDIT", "newEditbar max : " + maxWidth + " min : " + minWidth + " default : " + defaultWidth);

        // Records the current quantum length on the data.
        data.setDuration(quantumDuration);
        float distance = computeWidthByTime(startTime);
        edit.setX(distance - extraWidth);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edit.getLayoutParams();
        // The bar's width is the span plus padding on both sides.
        params.width = defaultWidth + (int)(extraWidth * 2);

        data.addPropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_VISIBLE, editVisibleListener);
        // 监听长度开始结束
        data.addPropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_START, editStartOrEndListener);
        data.addPropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_DURATION_CHANGE, editBarDurationChangeListener);
        // 监听量化改变
        timeline.addPropertyChangeListener("change_timeline_quantum", quantumChangeListener);
    }

    public void setVisibility(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        root.setVisibility(v);
    }

    private void updateEditIndicator(){
        updateEditIndicator(data);
    }

    private void updateEditIndicator(EditBarData data){
        long startTime = data.getStartTime();
        long endTime = data.getEndTime();
        float offsetX = computeWidthByTime(startTime);
        edit.setX(offsetX - extraWidth);
        float endX = computeWidthByTime(endTime);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)edit.getLayoutParams();
        // Each x is cast separately before subtracting, so the width can differ by a pixel from
        // casting the difference.
        params.width = (int)endX - (int)offsetX + (int)(extraWidth * 2);
        // Requests a layout pass so the new width takes effect.
        end.requestLayout();
    }

    private void updateEditIndicatorWhenQuantumChange(){
        quantumDuration = timeline.getQuantumDuration();
        maxDurationWidth = getMaxScrollDistance();
        updateEditIndicator(data);
    }

    private class MyOnTouchListener implements View.OnTouchListener{
        private float mLastTouchX;
        private final boolean touchOnStart;
        MyOnTouchListener(boolean onStart){
            touchOnStart = onStart;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float scrollDistance;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    data.setIsInEditing(true);
                    timeline.setIsOnEditing(true);
                    // Raw screen x is used because the handle moves under the finger while
                    // dragging, which would shift view-relative coordinates.
                    mLastTouchX = event.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollDistance = event.getRawX() - mLastTouchX;
                    Log.d("DISTANCE", "distance : " + scrollDistance);
                    mLastTouchX = event.getRawX();
                    offsetStartAndEndTimeByDrag(scrollDistance, touchOnStart);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing stops auto-scroll and seeks the timeline to the edge that was
                    // dragged.
                    removeOffsetStartAndEndTask();
                    data.setIsInEditing(false);
                    timeline.setIsOnEditing(false);
                    long position = touchOnStart ? data.getStartTime() : data.getEndTime();
                    seekToPosition(position);
                    updateEditIndicator(data);
                    break;
                default:
                    break;
            }
            // Consume every touch event
            return true;
        }
    }

    private class OffsetStartAndEndTask implements Runnable{
        private boolean isOffsetStart;
        OffsetStartAndEndTask(){
        }

        void setOffsetStart(boolean offsetStart){
            isOffsetStart = offsetStart;
        }

        @Override
        public void run() {
            float distance = 0;
            long quantumStart = timeline.getQuantumStart();
            long quantumEnd = timeline.getQuantumEnd();
            long thresoldTime = getThresoldTime();
            long position = isOffsetStart ? data.getStartTime() : data.getEndTime();
            // Inclusive bounds here, strict bounds in isInThresHold. Outside both zones the
            // distance stays 0 and the chain stops.
            if (position <= quantumStart + thresoldTime)
                distance = -AUTO_OFFSET_DISTANCE;
            else if (position >= quantumEnd - thresoldTime)
                distance = AUTO_OFFSET_DISTANCE;

            offsetStartAndEndTimeByDrag(distance, isOffsetStart);
        }
    }

}
