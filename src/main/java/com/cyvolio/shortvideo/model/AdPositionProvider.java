package com.cyvolio.shortvideo.model;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideo.banner.OperationPage;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad position id of a feed page, from the server's configuration ("adp_position_" + the
 * page's name). "" when the configuration names none, so the page shows no ads.
 */
public class AdPositionProvider {

    public static String getPositionId(Context context, OperationPage page) {
        if (page == null) {
            return "";
        }
        String data = ConfigureManager.getConfigData(context);
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            return new JSONObject(data).optString("adp_position_" + page.getPageName(), "");
        } catch (JSONException e) {
            return "";
        }
    }
}
