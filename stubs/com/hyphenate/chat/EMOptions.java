// Stand-in for the Easemob (hyphenate) chat SDK's options (SDK not served): the app sets none.
package com.hyphenate.chat;

public class EMOptions {
}
