/*
 * POST call to message.marquee whose reply maps to MarqueeMessageResponse.
 */
package com.cyvolio.shortvideo.api.message;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;

@HttpMethod("POST")
@RestMethodUrl("message.marquee")
public class MarqueeMessageRequest extends ShortVideoRequestBase<MarqueeMessageResponse> {
    /**
     * Always sent as 1, since the field is private and nothing changes it; only pageSize comes
     * from the caller.
     */
    @RequiredParam("category")
    private int category = 1;
    @RequiredParam("pageSize")
    private int pageSize;
    
    public MarqueeMessageRequest(int pageSize) {
        this.pageSize = pageSize;
    }
    
}
