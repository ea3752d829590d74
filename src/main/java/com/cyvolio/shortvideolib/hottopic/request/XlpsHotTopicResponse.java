/*
 * Wraps a raw hot-topic result string, handing it unchanged to the base response.
 */
package com.cyvolio.shortvideolib.hottopic.request;

import com.common.network.XunleiHttpResponseImp;

public class XlpsHotTopicResponse extends XunleiHttpResponseImp {

	public XlpsHotTopicResponse(String str) {
		super(str);
	}
}
