// Replacement for the Easemob (hyphenate) chat SDK's chat manager (SDK not served): the logged-in
// user's conversations in memory, loaded from the chat service (EMClient) and added to by the
// messages sent and received; received messages go to the listeners the app added.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
    /** The messages of each conversation, by the other user's chat name, oldest first. */
    private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Loads the logged-in user's conversations from the chat service. */
    public void loadAllConversations() {
        try {
            add(EMClient.getInstance().loadMessages());
        } catch (IOException e) {
            System.err.println("chat: conversations not loaded: " + e.getMessage());
        }
    }

    /** The messages with the user of that chat name, oldest first, as loaded, sent and received. */
    public synchronized List<EMMessage> getConversation(String userName) {
        List<EMMessage> messages = conversations.get(userName);
        return messages == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(messages);
    }

    /** Sends a text to the user of that chat name; answers the message sent, or null when the service refused it. */
    public EMMessage sendTextMessage(String to, String text) throws IOException {
        EMMessage sent = EMClient.getInstance().send(to, text);
        if (sent != null) {
            List<EMMessage> one = new ArrayList<EMMessage>();
            one.add(sent);
            add(one);
        }
        return sent;
    }

    /** Messages that came to the logged-in user: kept, then handed to the listeners. */
    void received(List<EMMessage> messages) {
        if (messages.isEmpty()) {
            return;
        }
        add(messages);
        for (EMMessageListener listener : listeners) {
            try {
                listener.onMessageReceived(messages);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    synchronized void clear() {
        conversations.clear();
    }

    private synchronized void add(List<EMMessage> messages) {
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage message : messages) {
            String other = message.getFrom().equals(me) ? message.to : message.getFrom();
            List<EMMessage> conversation = conversations.get(other);
            if (conversation == null) {
                conversation = new ArrayList<EMMessage>();
                conversations.put(other, conversation);
            }
            boolean known = false;
            for (EMMessage kept : conversation) {
                known |= kept.id == message.id;
            }
            if (!known) {
                conversation.add(message);
            }
            conversation.sort(Comparator.comparingLong(kept -> kept.id));
        }
    }
}
