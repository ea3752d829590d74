/*
 * Request for the sticker category list; parseFromResult hands the raw result string, unparsed, to
 * a new category response.
 */
package com.sensetime.stmobile.action;

import com.common.network.SigXunleiHttpRequestImp;

public class XlpsActionCategoryRequst extends SigXunleiHttpRequestImp
{
    public long lastUpdateTime;
    public String packageName;

    public XlpsActionCategoryRequst(String url)
    {
        super(url);
    }

    @Override
    protected XlpsActionCategoryResponse parseFromResult(String result)
    {
        return new XlpsActionCategoryResponse(result);
    }
}
