/*
 * Opens the message screen for notification-type messages: start launches it, getMessageType
 * reports NOTIFICATION, and createAdapter wraps the inherited messages list in a
 * SystemMessageAdapter tagged "own_message_notification".
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;

import com.cyvolio.shortvideo.adapter.MessageAdapter;
import com.cyvolio.shortvideo.adapter.SystemMessageAdapter;
import com.cyvolio.shortvideo.push.msgcenter.MessageContent;

/**
 * 特定人通知。
 */
public class MySpecificNotificationsActivity extends AbsMessageActivity {
    public static void start(Context fromContext) {
        final Intent intent = new Intent(fromContext, MySpecificNotificationsActivity.class);
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP clears any
        // activities stacked above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fromContext.startActivity(intent);
    }

    @Override
    public MessageContent.TYPE getMessageType() {
        return MessageContent.TYPE.NOTIFICATION;
    }

    @Override
    public MessageAdapter createAdapter() {
        return new SystemMessageAdapter(this, messages, "own_message_notification");
    }
}
