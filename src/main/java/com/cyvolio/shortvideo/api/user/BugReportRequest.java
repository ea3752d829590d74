/*
 * Builds a ticket-bearing POST to service.newfeedback carrying the feedback text and device id,
 * both required, plus optional user id, model, OS and app versions, contact, network, resolution
 * and images; the reply parses into BugReportResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@HttpMethod("POST")
@RestMethodUrl("service.newfeedback")
@NeedTicket
public class BugReportRequest extends ShortVideoRequestBase<BugReportResponse> {

    @RequiredParam("deviceId")
    public String deviceId;

    @RequiredParam("feedBack")
    public String feedBack;

    /**
     * A long, so it holds 0 when no user id is set.
     */
    @OptionalParam("userId")
    public long userId;

    @OptionalParam("model")
    public String model;

    @OptionalParam("osVersion")
    public String osVersion;

    @OptionalParam("appVersion")
    public String appVersion;

    @OptionalParam("contact")
    public String contact;

    @OptionalParam("network")
    public String network;

    @OptionalParam("resolution")
    public String resolution;

    /**
     * A single string, so a caller with several images must join or encode them before setting it.
     */
    @OptionalParam("images")
    public String images;

}
