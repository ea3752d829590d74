/*
 * Reply of message.delete, carrying the integer found under the "result" key.
 */
package com.cyvolio.shortvideo.api.message;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class MessageDeleteResponse extends ResponseBase {
	@JsonProperty("result")
	public int result;
}
