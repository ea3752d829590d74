/*
 * Response type for the commit request; it only passes the raw reply text to its base class.
 */
package com.cyvolio.shortvideolib.api.video;

import com.common.network.XunleiHttpResponseImp;

public class XunleiCommitResponse extends XunleiHttpResponseImp {

	public XunleiCommitResponse(String rawResponse) {
		super(rawResponse);
	}
}
