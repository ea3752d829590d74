/* Stand-in for the SenseTime mobile SDK (native face detection, beauty and sticker engine), which is a closed native library and not served: it answers "not available" so the camera code runs without effects. */
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STMobile106;

/** One detection result: the faces found (106 key points each). */
public class STHumanAction {

    private STMobile106[] faces;

    public STHumanAction(STMobile106[] faces) {
        this.faces = faces;
    }

    public STMobile106[] getMobileFaces() {
        return faces;
    }

    /** Puts the beauty pass's adjusted faces in place of the detected ones. */
    public void replaceMobile106(STMobile106[] adjusted) {
        if (adjusted != null) {
            faces = adjusted;
        }
    }
}
