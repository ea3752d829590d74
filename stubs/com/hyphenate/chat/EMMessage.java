// Stand-in for the Easemob (hyphenate) IM SDK's message (SDK not served).
package com.hyphenate.chat;

public class EMMessage {
    private final String from;
    private final EMMessageBody body;

    public EMMessage(String from, EMMessageBody body) {
        this.from = from;
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public EMMessageBody getBody() {
        return body;
    }
}
