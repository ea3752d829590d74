/*
 * POST call to message.delete that needs a ticket, naming a message category and a messageId
 * string. buildMessages can produce that string from several ids.
 */
package com.cyvolio.shortvideo.api.message;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

import java.util.List;

@HttpMethod("POST")
@RestMethodUrl("message.delete")
@NeedTicket
public class MessageDeleteRequest extends ShortVideoRequestBase<MessageDeleteResponse> {
	@RequiredParam("category")
	public int category;
	@RequiredParam("messageId")
	public String messageId;
	
	public MessageDeleteRequest(int category, String messageId) {
		this.category = category;
		this.messageId = messageId;
	}
	
	/**
	 * Joins the ids with commas and drops the trailing one, e.g. [3, 15, 7] gives "3,15,7". An
	 * empty list gives "", and a null element appears as the text null.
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
