// Stand-in for the EaseUI kit's shared values (kit not served).
package com.hyphenate.easeui;

public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
    public static String sEaseSelfUserIcon;
    public static String sEaseToUserIcon;
}
