/*
 * POST call to message.list, API version 1.1, that needs a ticket. It asks for up to pageSize
 * messages of one category, with startKey as an optional parameter.
 */
package com.cyvolio.shortvideo.api.message;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@HttpMethod("POST")
@RestMethodUrl("message.list")
@ApiVersion("1.1")
@NeedTicket
public class MessageRequest extends ShortVideoRequestBase<MessageResponse> {
	/**
	 * separateTag and packageName carry fixed defaults that the constructor does not touch.
	 * Callers can change them only by assigning the public fields after construction.
	 */
	@OptionalParam("separateTag")
	public int separateTag = 1;
	
	@OptionalParam("packageName")
    public String packageName = "cn.sybedor.android";
	@RequiredParam("category")
	public int category;
	@RequiredParam("pageSize")
	public int pageSize;
	@OptionalParam("startKey")
	public String startKey;
	
	public MessageRequest(int category, int pageSize, String startKey) {
		this.category = category;
		this.pageSize = pageSize;
		this.startKey = startKey;
	}
}
