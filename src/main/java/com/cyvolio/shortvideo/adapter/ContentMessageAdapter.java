package com.cyvolio.shortvideo.adapter;

import android.content.Context;

import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.push.msgcenter.MessageContent;

import java.util.List;

/**
 * The list of all of one's messages together. Each row is drawn by the adapter of its kind, told
 * by the hundreds of its sub-category: 1xx comments, 2xx praises, 3xx system notices, 5xx
 * mentions; any other kind is drawn as a comment.
 */
public class ContentMessageAdapter extends MessageAdapter {

    private final MessageAdapter commentAdapter;
    private final MessageAdapter praiseAdapter;
    private final MessageAdapter systemAdapter;
    private final MessageAdapter atAdapter;

    public ContentMessageAdapter(Context context, List<MessageContent> messages, String ownerTag) {
        super(context, messages, ownerTag);
        commentAdapter = new CommentMessageAdapter(context, messages, ownerTag);
        praiseAdapter = new MessageDelegate(context, messages, ownerTag);
        systemAdapter = new SystemMessageAdapter(context, messages, ownerTag);
        atAdapter = new AtMessageAdapter(context, messages, ownerTag);
    }

    @Override
    public void bindContent(MessageViewHolder holder, MessageResponse.MessageDTO message) {
        switch (message.subCategory / 100) {
            case 2:
                praiseAdapter.bindContent(holder, message);
                break;
            case 3:
                systemAdapter.bindContent(holder, message);
                break;
            case 5:
                atAdapter.bindContent(holder, message);
                break;
            default:
                commentAdapter.bindContent(holder, message);
                break;
        }
    }
}
