/*
 * POSTs to config.open.video.query with one required gender field and expects an
 * OpenVideoListResponse; gender starts as null, so a caller sets it before sending.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;

@HttpMethod("POST")
@RestMethodUrl("config.open.video.query")
public class OpenVideoListRequest extends ShortVideoRequestBase<OpenVideoListResponse> {

    @RequiredParam("gender")
    public String gender;

}
