package com.duanqu.qupaiui.editor;

import com.duanqu.qupai.asset.AssetID;

/**
 * One page of the editor (filters, MVs, music, captions): the session makes one page active at a
 * time and asks pages to bring an asset into view.
 */
public class EditParticipant {

    private boolean active;
    private AssetID scrollTarget;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** Brings the asset into view; pages with a list override this and scroll to it. */
    public void scrollTo(AssetID id) {
        scrollTarget = id;
    }

    /** The last asset asked to be shown. */
    public AssetID getScrollTarget() {
        return scrollTarget;
    }
}
