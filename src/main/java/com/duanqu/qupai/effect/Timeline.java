/*
 * Holds the shared state of the editing timeline: the visible time window (the quantum), the video
 * duration and play progress, the playing and editing flags, and the list of edit bars together
 * with the index of the one being edited. Views and controllers read it through getters and watch
 * its changes through a PropertyChangeSupport, using the EVENT_ names as property keys. Setters
 * for progress, quantum bounds, the editing flags and the edit-bar list fire those events. Display
 * size, duration and quantum length are stored without any event.
 */
package com.duanqu.qupai.effect;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 *  时间轴Quantum缩放范围、拖动范围以及添加的贴纸缓冲条
 */
class Timeline {
    /**
     *  添加EditBar到进度条
     */
    static final String EVENT_TIMELINE_ADD_EDIT_ITEM = "add_edit_item";
    /**
     *  删除EditBar从进度条
     */
    static final String EVENT_TIMELINE_REMOVE_EDIT_ITEM = "remove_edit_item";
    /**
     * 最长可拍摄15s的视频
     */
    static final int MAX_DURATION_ONESHOT = 15000;
    /**
     *  用于表示当前时间轴缩放的值
     */
    static final String EVENT_TIMELINE_QUANTUM = "change_timeline_quantum";
    /**
     *  拍摄/编辑状态切换时时间轴改变
     */
    static final String EVENT_TIMELINE_ON_EDITING = "timeline_editing";
    /**
     *  boolean: Quantum是否处于编辑状态
     */
    static final String EVENT_TIMELINE_OVERLAY_EDIT = "timeline_overlay_edit";
    /**
     * boolean: if the current video is stopped or not
     */
    static final String EVENT_TIMELINE_PAUSE_OR_PLAY = "pause_or_play";
    /**
     * 当前播放的进度的改变
     */
    static final String EVENT_TIMELINE_SET_CURSOR_PROGRESS = "cursor_progress";
    /**
     * 当前编辑OverlayIndex
     */
    private int currentEditOverlayIndex;
    /**
     *  Timeline观察者
     */
    private PropertyChangeSupport propertyChangeSupport;
    /**
     *  TimelineView的宽度
     */
    private int displayWidth;
    /**
     *  TimelineView的高度
     */
    private int displayHeight;
    private boolean isOnEditing;
    private boolean isVideoPlayPaused;
    /**
     * Set only through setIsOnEditing, setVideoPlayPaused and setIsOnOverlayTab, each of which
     * fires a property event.
     */
    private boolean isOnOverlayTab;
    /**
     *  TimelineView可视宽度代表的时间（以毫秒为单位）
     */
    private long quantumDuration;
    /**
     * buffer的起点
     */
    private long quantumStart;
    /**
     * buffer的终点
     */
    private long quantumEnd;
    /**
     * 视频的总时长
     */
    private long duration;
    /**
     * 当前播放进度
     */
    private long progress;
    /**
     *  编辑栏数据集合
     */
    private List<EditBarData> editBarDataList;
    /**
     *  滑动一次的缩略图个数
     */
    private int thumbnailLengthOneshot;

    Timeline() {
        propertyChangeSupport = new PropertyChangeSupport(this);
        // 设置滑动一次的缩略图个数
        thumbnailLengthOneshot = 8;
        // -1 means no edit bar is selected; getCurrentEditOverlay returns null for it.
        currentEditOverlayIndex = -1;
        editBarDataList = new ArrayList<EditBarData>();
    }

    /**
     * 根据ID找到EditBarData对象
     * @param ID EditBarData的ID
     * @return 找到的对象或者null（ID没有匹配到）
     */
    private EditBarData findDataById(int ID) {
        // A linear search by id; the first match wins if ids repeat.
        for (EditBarData editBarData : editBarDataList) {
            if (ID == editBarData.getId()) {
                return editBarData;
            }
        }
        return null;
    }

    private void firePropertyChange(String property, Object oldValue, Object newValue) {

        // Standard PropertyChangeSupport skips the event when the old and new values are equal and
        // not null, so boolean setters called with an unchanged value notify no one.
        propertyChangeSupport.firePropertyChange(property, oldValue, newValue);
    }

    /**
     * 添加新的编辑数据到集合
     *
     * @param editBarData {@link #editBarDataList}
     */
    void addEditbar2Timeline(EditBarData editBarData) {
        editBarDataList.add(editBarData);
        // A fresh EditBarData stands in as the old value, and listeners read the added item from
        // the new value.
        EditBarData oldData = new EditBarData();
        firePropertyChange(EVENT_TIMELINE_ADD_EDIT_ITEM, oldData, editBarData);
    }

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     *  清除属性集的所有监听者
     */
    void clearAllItemPropertyListeners() {
        List<EditBarData> editBarDataList = this.editBarDataList;
        for (EditBarData editBarData : editBarDataList) {
            editBarData.clearPropertyListener();
        }
    }

    /**
     * 清除该对象的监听者
     */
    void clearPropertyListener() {
        PropertyChangeSupport propertyChangeSupport = this.propertyChangeSupport;
        // The array includes listeners registered for a named property, and removing each entry
        // also removes those named registrations.
        PropertyChangeListener[] listeners = propertyChangeSupport.getPropertyChangeListeners();
        for (PropertyChangeListener listener : listeners) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }

        // Listeners on the individual edit bars are cleared as well, not only those on the
        // timeline.
        clearAllItemPropertyListeners();
    }

    EditBarData getCurrentEditOverlay() {
        int currentEditOverlayIndex = this.currentEditOverlayIndex;
        // Guards against both -1 and a stale index past the end of the list.
        if (currentEditOverlayIndex < 0 || currentEditOverlayIndex >= editBarDataList.size()) {
            return null;
        }
        return editBarDataList.get(currentEditOverlayIndex);
    }

    public int getCurrentEditOverlayIndex() {

        return currentEditOverlayIndex;
    }

    int getDisplayHeight() {

        return displayHeight;
    }

    int getDisplayWidth() {

        return displayWidth;
    }

    public long getDuration() {

        return duration;
    }

    List<EditBarData> getEditBarDataList() {
        return editBarDataList;
    }

    public long getProgress() {

        return progress;
    }

    long getQuantumDuration() {

        return quantumDuration;
    }

    long getQuantumEnd() {

        return quantumEnd;
    }

    long getQuantumStart() {

        return quantumStart;
    }

    int getThumbnailLengthOneshot() {

        return thumbnailLengthOneshot;
    }

    /**
     * 判断当前是否存在编辑状态的项目
     */
    public boolean hasOverlayInTimeEditing() {

        for (EditBarData editBarData : getEditBarDataList()) {
            // True as soon as any bar reports that its start or end is being edited.
            if (editBarData.isStartOrEndEditing())
                return true;
        }
        return false;
    }

    boolean isOnEditing() {

        return isOnEditing;
    }

    boolean isOnOverlayTab() {

        return isOnOverlayTab;
    }

    boolean isVideoPlayPaused() {

        return isVideoPlayPaused;
    }

    /**
     * 从进度条中删除
     *
     */
    void removeEditbarFromTimeline(int ID) {
        EditBarData i = findDataById(ID);
        if(i!= null){
            // The selected index is shifted so it keeps pointing at the same bar: with the
            // selection at 3, removing index 1 moves it to 2, and removing index 3 clears it to
            // -1.
            int removedIndex = editBarDataList.indexOf(i);
            if(removedIndex == currentEditOverlayIndex)
                currentEditOverlayIndex  =-1;
            else if(removedIndex < currentEditOverlayIndex)
                currentEditOverlayIndex--;
            editBarDataList.remove(i);
            EditBarData oldData = new EditBarData();
            firePropertyChange(EVENT_TIMELINE_REMOVE_EDIT_ITEM, oldData, i);

        }
    }

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     *  实时根据点击编辑的贴纸获得index
     * @param editBarData {@link #currentEditOverlayIndex}
     */
    void setCurrentEditOverlayIndex(EditBarData editBarData) {
        // indexOf returns -1 for an item that is not in the list, which clears the selection.
        this.currentEditOverlayIndex = editBarDataList.indexOf(editBarData);
    }

    /**
     * 设置TImelineView显示的高度
     */
    void setDisplayHeight(int height) {

        displayHeight = height;
    }

    /**
     * 设置TimelineView显示的宽度
     */
    void setDisplayWidth(int width) {

        displayWidth = width;
    }

    public void setDuration(long duration) {

        this.duration = duration;
    }

    /**
     * 设置quantum是否在编辑状态
     *
     * @param isOnEditing {@link #isOnEditing}
     */

    void setIsOnEditing(boolean isOnEditing) {
        boolean isOldEditing = isOnEditing();
        this.isOnEditing = isOnEditing;
        // The field is updated before the event, so listeners that read isOnEditing() see the new
        // value.
        firePropertyChange(EVENT_TIMELINE_OVERLAY_EDIT, isOldEditing, isOnEditing);
    }

    /**
     * 点击编辑栏
     *
     * @param onOverlayTab {@link #EVENT_TIMELINE_ON_EDITING}
     */
    void setIsOnOverlayTab(boolean onOverlayTab) {
        boolean oldIsOnOverlayTab = isOnOverlayTab();
        // The event fires before the field is assigned, so a listener that calls isOnOverlayTab()
        // during the event still sees the old value.
        firePropertyChange(EVENT_TIMELINE_ON_EDITING, oldIsOnOverlayTab, onOverlayTab);
        this.isOnOverlayTab = onOverlayTab;
    }

    public void setProgress(long progress) {
        float oldProgress = getProgress();
        // Progress within 50 ms of the end snaps to the full duration: with a duration of 10000, a
        // progress of 9960 is stored as 10000.
        if (progress >= getDuration() - 50) progress = getDuration();
        this.progress = progress;
        if (oldProgress != progress)
            firePropertyChange(EVENT_TIMELINE_SET_CURSOR_PROGRESS, oldProgress, progress);
    }

    void setQuantumDuration(long quantumDuration) {

        this.quantumDuration = quantumDuration;
    }


    /**
     * 设置  quantumStart与quantumEnd
     *
     * @param quantumStart {@link #quantumStart}
     * @param quantumEnd {@link #quantumEnd}
     */
    void setQuantumStartAndEnd(long quantumStart, long quantumEnd) {
        long oldQuantumStart = getQuantumStart();
        long oldQuantumEnd = getQuantumEnd();
        this.quantumEnd = quantumEnd;
        this.quantumStart = quantumStart;

        // Both fields are stored first, and nothing fires when neither bound changed.
        if (oldQuantumEnd == quantumEnd && oldQuantumStart == quantumStart) {
            return;
        }

        // Only one event goes out: a changed end is reported, or otherwise the start, so moving
        // (0, 5000) to (1000, 5000) fires 0 to 1000 under EVENT_TIMELINE_QUANTUM.
        if (oldQuantumEnd != quantumEnd) {
            firePropertyChange(EVENT_TIMELINE_QUANTUM, oldQuantumEnd, quantumEnd);
        } else {
            firePropertyChange(EVENT_TIMELINE_QUANTUM, oldQuantumStart, quantumStart);
        }
    }

    /**
     *
     * @param thumbnailLenthgOneshot {@link #thumbnailLengthOneshot}
     */
    void setThumbnailLengthOneshot(int thumbnailLenthgOneshot) {
        this.thumbnailLengthOneshot = thumbnailLenthgOneshot;
    }

    /**
     * 设置是否处于视频停止或播放状态
     *
     * @param isVideoPlayPaused {@link #EVENT_TIMELINE_PAUSE_OR_PLAY}
     */
    void setVideoPlayPaused(boolean isVideoPlayPaused) {
        boolean oldIsVideoPlayPaused = isVideoPlayPaused();
        // As with the overlay tab, listeners are notified before the field changes.
        firePropertyChange(EVENT_TIMELINE_PAUSE_OR_PLAY, oldIsVideoPlayPaused, isVideoPlayPaused);
        this.isVideoPlayPaused = isVideoPlayPaused;
    }
}
