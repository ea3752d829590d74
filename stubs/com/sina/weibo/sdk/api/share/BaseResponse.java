// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): the called members only.
package com.sina.weibo.sdk.api.share;

/** The outcome of a share: errCode 0 done, 1 cancelled, 2 failed. */
public class BaseResponse {
    public String transaction;
    public int errCode;
    public String errMsg;
}
