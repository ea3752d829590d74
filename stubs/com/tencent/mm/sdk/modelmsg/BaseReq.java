// Stand-in for the WeChat open SDK (com.tencent.mm, not served): the called members only.
package com.tencent.mm.sdk.modelmsg;

public abstract class BaseReq {
    public String transaction;
}
