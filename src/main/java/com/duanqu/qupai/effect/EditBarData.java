package com.duanqu.qupai.effect;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Observable state for one edit bar: times, limits and editing flags, with change events.
 */
public class EditBarData {
    public static final String EVENT_TIMELINE_EDIT_START = "edit_start";
    public static final String EVENT_TIMELINE_EDIT_DURATION_CHANGE_EXTEND = "edit_duration_change_extend";
    public static final String EVENT_TIMELINE_EDIT_DURATION_CHANGE_POSITION = "edit_duration_change_position";
    public static final String EVENT_TIMELINE_EDIT_DURATION_CHANGE = "edit_duration_change";
    public static final String EVENT_TIMELINE_EDIT_RESET = "edit_reset";
    public static final String EVENT_TIMELINE_EDIT_VISIBLE = "edit_visible";
    /**
     * PropertyChangeSupport sends no event when the old and new values are equal and non-null, so
     * setting a flag to its current value notifies no one.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private boolean expand;
    private boolean isInEditing;
    private int id;
    private long duration;
    private long startTime;
    private long endTime;
    private long minTime;
    private long maxTime;
    private boolean isVisible;
    /**
     * Starts true, so the first setStartOrEndEditing(true) fires nothing and DynamicEditBar does
     * not get editStart from it.
     */
    private boolean startOrEndEditing = true;

    private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
    public void addPropertyChangeListener(String event, PropertyChangeListener listener){
        propertyChangeSupport.addPropertyChangeListener(event, listener);
    }

    public void removePropertyChangeListener(String event, PropertyChangeListener listener){
        propertyChangeSupport.removePropertyChangeListener(event, listener);
    }

    public void clearPropertyListener(){
        // Loops over a copied array, so removing inside the loop is fine.
        PropertyChangeListener[] listeners = propertyChangeSupport.getPropertyChangeListeners();
        for(PropertyChangeListener l : listeners){
            propertyChangeSupport.removePropertyChangeListener(l);
        }
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public long getMinTime() {
        return minTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isExpand() {
        return expand;
    }

    public boolean isInEditing() {
        return isInEditing;
    }

    public boolean isStartOrEndEditing() {
        return startOrEndEditing;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsInEditing(boolean isInEditing) {
        boolean oldValue = isInEditing();
        this.isInEditing = isInEditing;
        // Editing state is reported under the reset event name.
        firePropertyChange(EVENT_TIMELINE_EDIT_RESET, oldValue, isInEditing);
    }

    public void setIsVisible(boolean visible){
        boolean oldValue = isVisible();
        isVisible = visible;
        firePropertyChange(EVENT_TIMELINE_EDIT_VISIBLE, oldValue, visible);
    }

    public void setMaxTime(long maxTime) {
        // Min, max and duration setters fire no events.
        this.maxTime = maxTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public void setStartAndEnd(long start, long end){
        long oldStart = getStartTime();
        long oldEnd = getEndTime();
        this.startTime = start;
        this.endTime = end;
        if(start != oldStart || end != oldEnd) {
            // Only one edge is reported: start if it changed, otherwise end. Listeners needing
            // both read the source.
            Object oldValue = start != oldStart ? oldStart : oldEnd;
            Object newValue = start != oldStart ? start : end;
            firePropertyChange(EVENT_TIMELINE_EDIT_DURATION_CHANGE, oldValue, newValue);
        }
    }

    public void setStartOrEndEditing(boolean startEdit) {
        boolean oldValue = isStartOrEndEditing();
        startOrEndEditing = startEdit;
        firePropertyChange(EVENT_TIMELINE_EDIT_START, oldValue, startEdit);
    }

}
