// Stand-in for the Easemob (hyphenate) chat SDK's group manager (SDK not served): the chat service
// here has no groups, so there are none to load.
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }
}
