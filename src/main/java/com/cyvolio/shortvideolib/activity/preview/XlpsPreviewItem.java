/*
 * Holds the state handed to the preview screen: where it was opened from, the shot draft, the edit
 * data, the topic and a request code. It also defines the string keys and source values used to
 * carry that state.
 */
package com.cyvolio.shortvideolib.activity.preview;

import com.sensetime.stmobile.model.ShotDraft;
import com.cyvolio.shortvideolib.upload.XlpsEditData;

public class XlpsPreviewItem {

    /******************************************
     * 如果这里面要添加静态变量的话，一定要先确认该静态变量不会包含activity之类的变量，任何包含activity变量的静态对象都会造成内存泄露问题
     ********************************************/
    public static final String EXTRA_KEY_FROM = "key_from";
    public static final String EXTRA_VIDEO_DRAFT = "video_draft";
    public static final String EXTRA_SHORT_VIDEO = "short_video";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_EDIT_DATA = "extra_edit_data";
    public static final String FROM_RECORDER = "recorder";
    public static final String FROM_DRAFT = "draft";
    public static final String FROM_LOCAL = "local";

    public String mFrom;
    public ShotDraft mPreviewShotDraft;
    public XlpsEditData mXlpsEditData;
    public String mTopic;
    /**
     * Defaults to -1 until a caller assigns a request code.
     */
    public int mRequestCode = -1;
}
