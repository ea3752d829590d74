/*
 * Response body for message/count that adds five long counters to the base response;
 * MessageResponse extends it, so list pages carry the counters too.
 */
package com.cyvolio.shortvideo.api.message;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class MessageCountResponse extends YLBaseResponse implements Serializable {
	public long count;
	public long visitorCount;
	public long praiseCount;
    public long notifyCount;
    public long atCount;
}
