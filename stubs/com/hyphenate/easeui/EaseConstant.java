// Stand-in for the EaseUI kit's shared values (kit not served): the avatars the app hands the chat
// screen (it shows none).
package com.hyphenate.easeui;

public class EaseConstant {
    public static String sEaseSelfUserIcon;
    public static String sEaseToUserIcon;
}
