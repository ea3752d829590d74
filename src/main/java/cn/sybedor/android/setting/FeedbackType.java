package cn.sybedor.android.setting;

/** The kind of a feedback message, sent as its name. */
public enum FeedbackType {
    /** A suggestion or opinion about the app. */
    advice
}
