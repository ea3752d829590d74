/*
 * Carries Xiaomi OAuth results, a message and the exception raised, if any.
 */
package com.cyvolio.shortvideo.user.event;

import com.xiaomi.account.openauth.XiaomiOAuthResults;

public class XiaomiLoginResult {
    public XiaomiOAuthResults results;
    public String message;
    public Exception error;
}
