/*
 * Request for action configuration; parseFromResult hands the raw result string, unparsed, to a
 * new config response.
 */
package com.sensetime.stmobile.action;

import com.common.network.XunleiHttpRequestImp;

public class XlpsActionConfigRequest extends XunleiHttpRequestImp
{

    public XlpsActionConfigRequest(String url)
    {
        super(url);
    }

    @Override
    protected XlpsActionConfigResponse parseFromResult(String result)
    {
        return new XlpsActionConfigResponse(result);
    }
}
