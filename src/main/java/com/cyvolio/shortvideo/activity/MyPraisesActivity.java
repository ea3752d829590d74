package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;

import com.cyvolio.shortvideo.adapter.MessageAdapter;
import com.cyvolio.shortvideo.adapter.MessageDelegate;
import com.cyvolio.shortvideo.push.msgcenter.MessageContent;

/**
 * Praises of my videos.
 */
public class MyPraisesActivity extends AbsMessageActivity {
    /**
     * NEW_TASK lets a non-activity context start this page; CLEAR_TOP drops activities above an
     * existing instance instead of stacking a second copy.
     */
    public static void start(Context fromContext) {
        final Intent intent = new Intent(fromContext, MyPraisesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fromContext.startActivity(intent);
    }

    @Override
    public MessageContent.TYPE getMessageType() {
        return MessageContent.TYPE.PRAISE;
    }

    @Override
    public MessageAdapter createAdapter() {
        return new MessageDelegate(this, messages, "own_message_praise");
    }
}
