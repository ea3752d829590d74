// Stand-in for the Easemob (hyphenate) IM SDK's options (SDK not served).
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways;

    public void setAcceptInvitationAlways(boolean accept) {
        this.acceptInvitationAlways = accept;
    }

    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }
}
