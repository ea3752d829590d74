/*
 * POST call to message.read that needs a ticket. Like MessageDeleteRequest, it holds a category
 * and a messageId string.
 */
package com.cyvolio.shortvideo.api.message;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

import java.util.List;

@HttpMethod("POST")
@RestMethodUrl("message.read")
@NeedTicket
public class MessageReadRequest extends ShortVideoRequestBase<MessageReadResponse> {
	@RequiredParam("category")
	public int category;
	@RequiredParam("messageId")
	public String messageId;
	
	public MessageReadRequest(int category, String messageId) {
		this.category = category;
		this.messageId = messageId;
	}
	
	/**
	 * Same comma join as MessageDeleteRequest.buildMessages: [42] gives "42" and [1, 2] gives
	 * "1,2". An empty list leaves the builder empty, so nothing is deleted and "" is returned.
	 */
	public static String buildMessages(List<Long> idList) {
		StringBuilder sb = new StringBuilder();
		for (Long msgId : idList) {
			sb.append(String.valueOf(msgId));
			sb.append(",");
		}
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
}
