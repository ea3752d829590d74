/*
 * Builds a POST request to adp.addStat that reports a batch of ad statistics as the device guid
 * plus a JSON array string with one object per AdStat.
 */
package com.cyvolio.shortvideo.api.adp;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.banner.stat.AdStat;
import com.cyvolio.shortvideo.utils.GuidUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HttpMethod("POST")
@RestMethodUrl("adp.addStat")
public class AdpAddStatRequest extends ShortVideoRequestBase<AdpAddStatResponse> {
    @RequiredParam("guid")
    private String guid;
    @RequiredParam("items")
    private String items;

    public AdpAddStatRequest(List<AdStat> list) {
        // Marks the response as not needed, so the request is only sent and its reply is not used.
        setIgnoreResponse(true);

        guid = GuidUtils.getGuid(ShortVideoApplication.getInstance());

        JSONArray array = new JSONArray();
        // A null list still sends an empty array, "[]".
        if (list != null) {
            JSONObject object;
            for (AdStat adStat : list) {
                // A JSONException skips only the stat being built; the remaining stats are still
                // added.
                try {
                    object = new JSONObject();
                    object.put("orderId", adStat.getOrderId());
                    object.put("positionId", adStat.getPositionId());
                    object.put("statType", adStat.getStatType());
                    object.put("statValue", adStat.getStatValue());
                    // A null business value is sent as an empty string, so the "busi" key is
                    // present in every object.
                    object.put("busi", adStat.getBusiness() != null ? adStat.getBusiness() : "");
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        items = array.toString();
    }
}
