// Stand-in for the Easemob (hyphenate) chat SDK's image body (SDK not served): the app tells image
// messages by this type; the chat service here carries texts only, so none is made.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMMessageBody {
}
