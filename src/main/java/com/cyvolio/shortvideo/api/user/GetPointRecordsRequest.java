/*
 * Ticket-bearing paged call to user.getPoints, answered by GetPointRecordsResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@RestMethodUrl("user.getPoints")
@NeedTicket
public class GetPointRecordsRequest extends ShortVideoRequestBase<GetPointRecordsResponse> {

    @OptionalParam("pageSize")
    private int pageSize;

    @OptionalParam("startKey")
    private String startKey;

    /**
     * Both values are fixed at construction, since the fields are private and have no setters;
     * each goes out as an optional parameter.
     */
    public GetPointRecordsRequest(int pageSize, String startKey) {
        this.pageSize = pageSize;
        this.startKey = startKey;
    }
}
