package com.duanqu.qupai.effect;

/** The editing timeline: its length, cursor and the window ("quantum") shown around the cursor, in ms. */
public interface VideoTimelineEditService {

    interface OverlayTimeEditChange {
        void onOverlayTimeEditChange(Boolean editing);
    }

    long getTimelineDuration();

    long getTimelineProgress();

    void setTimelineProgress(long progress);

    long getTimelineQuantumDuration();

    long getTimelineQuantumStart();

    long getTimelineQuantumEnd();

    void setOnOverlayTimeEditChangeListener(OverlayTimeEditChange listener);
}
