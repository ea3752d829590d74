/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

/** The editor's pages, in tab order; index() is the position. */
public enum UIEditorPage {
    FILTER_EFFECT,
    MV,
    AUDIO_MIX,
    OVERLAY_TEXT,
    OVERLAY_DECORATE,
    OVERLAY_PHIZ;

    public int index() {
        return ordinal();
    }

    /** The page at an index, or null outside the range. */
    public static UIEditorPage get(int index) {
        UIEditorPage[] pages = values();
        return index >= 0 && index < pages.length ? pages[index] : null;
    }
}
