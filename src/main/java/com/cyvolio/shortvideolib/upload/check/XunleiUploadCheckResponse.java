/*
 * Reply type for the upload check; it only passes the raw result string to its base class.
 */
package com.cyvolio.shortvideolib.upload.check;

import com.common.network.XunleiHttpResponseImp;

public class XunleiUploadCheckResponse extends XunleiHttpResponseImp {

    public XunleiUploadCheckResponse(String result) {
        super(result);
    }

}
