/*
 * Carries a single isWeibo flag, set through its only constructor.
 */
package com.cyvolio.shortvideo.user.event;

public class ThirdPartyLoginRequest {
    public boolean isWeibo;

    public ThirdPartyLoginRequest(boolean aIsWeibo) {
        isWeibo = aIsWeibo;
    }
}
