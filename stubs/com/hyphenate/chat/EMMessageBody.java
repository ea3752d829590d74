// Stand-in for the Easemob (hyphenate) IM SDK's message body (SDK not served).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
