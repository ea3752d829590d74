/*
 * Reply of message.read, holding the integer under the "result" key.
 */
package com.cyvolio.shortvideo.api.message;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class MessageReadResponse extends ResponseBase {
	@JsonProperty("result")
	public int result;
}
