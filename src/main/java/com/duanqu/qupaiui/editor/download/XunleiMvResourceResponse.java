/*
 * Response type for the MV resource request, handing the raw content to its base class.
 */
package com.duanqu.qupaiui.editor.download;

import com.common.network.XunleiHttpResponseImp;

public class XunleiMvResourceResponse extends XunleiHttpResponseImp {

    public XunleiMvResourceResponse(String content) {
        super(content);
    }

}
