/*
 * Response type for tag search; it only passes the raw reply text to its base class.
 */
package com.cyvolio.shortvideolib.api.video;

import com.common.network.XunleiHttpResponseImp;

public class XunleiTagSearchResponse extends XunleiHttpResponseImp {

	public XunleiTagSearchResponse(String rawResponse) {
		super(rawResponse);
	}
}
