// Stand-in for the Easemob (hyphenate) IM SDK's group manager (SDK not served): there are no
// groups.
package com.hyphenate.chat;

public class EMGroupManager {
    private boolean loaded;

    public void loadAllGroups() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
