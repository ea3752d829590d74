/*
 * Turns a category response body into a value object by reading lastUpdateTime and the
 * stickerClassifys array, and leaves parsing of each category to the category item class.
 */
package com.sensetime.stmobile.action;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlpsActionCategoryVo
{
    public long lastUpdateTime;
    public List<XlpsActionCategoryItem> xlpsActionCategoryItems;

    public static XlpsActionCategoryVo parseResult(String data)
    {
        XlpsActionCategoryVo xlpsActionCategoryVo = new XlpsActionCategoryVo();

        // Malformed JSON is caught and printed, so an object is still returned, with time 0 and a
        // null category list.
        try
        {
            JSONObject json = new JSONObject(data);
            if (json != null)
            {
                xlpsActionCategoryVo.lastUpdateTime = json.optLong("lastUpdateTime");
                JSONArray jsonArray = json.optJSONArray("stickerClassifys");
                if (jsonArray != null)
                {
                    xlpsActionCategoryVo.xlpsActionCategoryItems = XlpsActionCategoryItem.parseJSONArray(jsonArray);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return xlpsActionCategoryVo;
    }

    public boolean isEmpty()
    {
        // True both when parsing left the list null and when it found no categories.
        return xlpsActionCategoryItems == null || xlpsActionCategoryItems.isEmpty();
    }
}
