// Replacement for the Easemob (hyphenate) chat SDK's message (SDK not served): one message of the
// chat service (stubs/shortvideoserver/ChatArea), its id there, sender and receiver (chat names).
package com.hyphenate.chat;

public class EMMessage {
    final long id;
    final String to;
    private final String from;
    private final EMMessageBody body;

    EMMessage(long id, String from, String to, EMMessageBody body) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public EMMessageBody getBody() {
        return body;
    }
}
