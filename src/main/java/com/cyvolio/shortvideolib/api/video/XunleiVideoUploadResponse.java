/*
 * Response type for the upload request; it only passes the raw reply text to its base class.
 */
package com.cyvolio.shortvideolib.api.video;

import com.common.network.XunleiHttpResponseImp;

public class XunleiVideoUploadResponse extends XunleiHttpResponseImp {

	public XunleiVideoUploadResponse(String rawResponse) {
		super(rawResponse);
	}
}
