/*
 * Parses a JSON array of sticker categories into category items, each holding its own stickers,
 * which the item class parses with this category's id and name attached.
 */
package com.sensetime.stmobile.action;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlpsActionCategoryItem
{
    public static final long NO_CATEGORY_ID = -1;

    public long classifyId;
    public String icon;
    public String name;
    public long orderBy;
    public List<XlpsActionItem> stickers;

    public static List<XlpsActionCategoryItem> parseJSONArray(JSONArray jsonArray)
    {
        List<XlpsActionCategoryItem> data = new ArrayList<>();
        // A null or empty array yields an empty list, never null, so callers can iterate the
        // result without checking it.
        if (jsonArray != null && jsonArray.length() > 0)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the result can be shorter than
                // the input.
                if (json != null)
                {
                    XlpsActionCategoryItem item = new XlpsActionCategoryItem();
                    item.classifyId = json.optLong("classifyId");
                    item.icon = json.optString("icon");
                    item.name = json.optString("name");
                    item.orderBy = json.optLong("orderBy");
                    JSONArray objArr = json.optJSONArray("stickers");
                    item.stickers = XlpsActionItem.parseJSONArray(objArr, item.classifyId, item.name);

                    data.add(item);
                }
            }
        }

        return data;
    }
}
