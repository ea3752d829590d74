// Stand-in for the Easemob (hyphenate) IM SDK's chat manager (SDK not served): no conversations
// exist, and listeners are kept but never called.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();
    private int conversationCount = -1;

    public synchronized void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Loads the stored conversations; there are none here. */
    public synchronized void loadAllConversations() {
        conversationCount = 0;
    }

    public synchronized int getConversationCount() {
        return Math.max(conversationCount, 0);
    }
}
