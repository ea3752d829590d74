// Stand-in for the Easemob (hyphenate) chat SDK's message listener (SDK not served); the chat
// manager (EMChatManager) calls onMessageReceived with the messages that came; the chat service here
// has no command, read, delivery, change or recall events, so the others are not called.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);

    void onMessageRecalled(List<EMMessage> messages);
}
