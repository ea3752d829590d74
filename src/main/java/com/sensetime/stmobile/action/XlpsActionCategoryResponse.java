/*
 * Category response that only passes the raw result string to its base class.
 */
package com.sensetime.stmobile.action;

import com.common.network.XunleiHttpResponseImp;

public class XlpsActionCategoryResponse extends XunleiHttpResponseImp
{
    public XlpsActionCategoryResponse(String result)
    {
        super(result);
    }
}
