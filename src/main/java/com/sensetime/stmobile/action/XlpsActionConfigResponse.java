/*
 * Config response that only passes the raw result string to its base class.
 */
package com.sensetime.stmobile.action;

import com.common.network.XunleiHttpResponseImp;

public class XlpsActionConfigResponse extends XunleiHttpResponseImp
{
    public XlpsActionConfigResponse(String result)
    {
        super(result);
    }
}
