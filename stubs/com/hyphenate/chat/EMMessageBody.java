// Stand-in for the Easemob (hyphenate) chat SDK's message body (SDK not served): the type of a
// message's content (EMTextMessageBody, EMImageMessageBody).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
