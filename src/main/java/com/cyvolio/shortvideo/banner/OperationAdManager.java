/*
 * Produces the valid ad orders for a page. It reads a per-page SharedPreferences cache while that
 * cache is fresh and otherwise fetches from the ad service with a blocking request. Cached JSON
 * and fresh responses go through the same conversion and validation, so both drop bad orders in
 * the same way. Only network results that yield at least one valid order are cached.
 * getAdOrderList does disk and network I/O, and OperationAd.load calls it on a background thread.
 * In the test environment an empty result is replaced by built-in sample orders.
 */
package com.cyvolio.shortvideo.banner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.util.JsonUtils;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.api.adp.AdpGetRequest;
import com.cyvolio.shortvideo.api.adp.AdpGetResponse;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.model.AdPositionProvider;
import com.cyvolio.shortvideo.utils.CommonUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class OperationAdManager {

    /**
     * Chosen once, when the class loads, from AppConfig.environment. convertAdOrder puts it in
     * front of image values that are given without a full URL.
     */
    private static final String IMAGE_BASE_URL = "test".equals(AppConfig.environment) ?
            "http://test.ads.example/public/upload/" :
            "http://material.ads.example/";
    private static final String PREF_NAME = "operation_ad";
    /**
     * Each key prefix is joined with the page name, for example KEY_OPERATION_DATA plus "hot", so
     * the three pages cache independently.
     */
    private static final String KEY_OPERATION_DATA = "data_";
    private static final String KEY_OPERATION_PID = "pid_";
    private static final String KEY_OPERATION_TIME = "time_";
    /**
     * 30 min × 60 s × 1000 ms = 1,800,000 ms.
     */
    private static final long EXPIRE_TIME = 30 * 60 * 1000;
    private Context mContext;

    public OperationAdManager(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public List<AdOrder> getAdOrderList(OperationPage page) {
        List<AdOrder> list = new ArrayList<>();
        // 位置id
        String positionId = AdPositionProvider.getPositionId(mContext, page);
        // An empty position id skips both the cache and the network. The result is then empty, or
        // test data in the test environment.
        if (!TextUtils.isEmpty(positionId)) {
            AdpGetResponse response = null;
            boolean hasCache = true;
            if (!needReloadData(page, positionId)) {
                // 从缓存填充数据
                String operationData = getOperationData(page);
                response = JsonUtils.parse(operationData, AdpGetResponse.class);
            } else {
                // The cache is cleared before the request, so a failed or empty fetch leaves no
                // old data behind for the next call to reuse.
                deleteOperation(page);
                hasCache = false;
                AdpGetRequest request = new AdpGetRequest(positionId);
                request.setIgnoreResponse(true);
                try {
                    response = InternetUtil.request(mContext, request);
                } catch (NetWorkException e) {
                    e.printStackTrace();
                }
            }
            if (response != null && response.orderList != null && !response.orderList.isEmpty()) {
                // Each DTO is converted and validated. Null or invalid entries are dropped without
                // stopping the loop.
                for (AdpGetResponse.AdOrderDTO adOrderDTO : response.orderList) {
                    AdOrder order = convertAdOrder(adOrderDTO);
                    if (order == null) {
                        continue;
                    }
                    list.add(order);
                }
                // Only a fresh network response that gave at least one valid order is stored. The
                // cache path never writes again, so the saved time is the time of the fetch, not
                // of the last read.
                if (!hasCache && !list.isEmpty()) {
                    String data = response.getContent();
                    if (!TextUtils.isEmpty(data)) {
                        cacheOperation(page, data, positionId, System.currentTimeMillis());
                    }
                }
            }
        }
        if (list.isEmpty() && AppConfig.environment.equals("test")) {
            list = generateTestData();
        }
        return list;
    }

    /**
     * Returns two launch-app orders that are added directly, so they never go through validAdOrder
     * or its check that an activity can be found.
     */
    private List<AdOrder> generateTestData() {
        List<AdOrder> list = new ArrayList<>();

        AdOrder order1 = new AdOrder();
        order1.imgUrl = "http://material.ads.example/58/2016/06/f1f7bb24dc7d46887aeed9f7e8efd133.png";
        order1.actionUrl = "#Intent;component=cn.sybedor.android/com.cyvolio.shortvideo.activity.TopicVideoActivity;S.tag=%E6%88%91%E7%9A%84%E5%A5%B3%E7%A5%9E%E6%98%AF%E8%BF%99%E6%A0%B7%E5%A9%B6%E5%84%BF%E7%9A%84;end";
        order1.actionType = 2;
        order1.orderId = 1;
        order1.positionId = 1112;
        list.add(order1);

        AdOrder order2 = new AdOrder();
        order2.imgUrl = "http://material.ads.example/58/2016/06/f1f7bb24dc7d46887aeed9f7e8efd133.png";
        order2.actionUrl = "#Intent;component=cn.sybedor.android/com.cyvolio.shortvideo.activity.AlbumVideoActivity;l.albumId=1;end";
        order2.actionType = 2;
        order2.orderId = 2;
        order2.positionId = 1113;
        list.add(order2);
        return list;
    }

    /**
     * Uses only the first material. Among its image items, the first one with a non-empty url or
     * value wins, and within an item url comes before value. For example, an item with an empty
     * url and the value "a/b.png" gives IMAGE_BASE_URL + "a/b.png". With no materials, actionType
     * stays 0, and validAdOrder rejects the order.
     */
    private AdOrder convertAdOrder(AdpGetResponse.AdOrderDTO adOrderDTO) {
        if (adOrderDTO == null) {
            return null;
        }
        AdOrder result = new AdOrder();
        result.orderId = adOrderDTO.orderId;
        result.positionId = adOrderDTO.positionId;
        result.s_ab = adOrderDTO.s_ab;
        if (adOrderDTO.materials != null && adOrderDTO.materials.length > 0) {
            AdpGetResponse.Material material = adOrderDTO.materials[0];
            result.actionType = material.open_type;
            result.actionUrl = material.open_url;
            if (material.data != null) {
                for (AdpGetResponse.ImgData item : material.data) {
                    if (!TextUtils.isEmpty(item.url)) {
                        result.imgUrl = item.url;
                        break;
                    } else if (!TextUtils.isEmpty(item.value)) {
                        result.imgUrl = IMAGE_BASE_URL + item.value;
                        break;
                    }
                }
            }
        }
        if (!validAdOrder(result)) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Negative ids fail, while 0 passes. An open-URL order needs an image and a URL. A launch-app
     * order also needs a URL that parses as an Intent for which CommonUtils.isIntentAvailable is
     * true. A no-action order needs only an image. Any other action type fails.
     */
    private boolean validAdOrder(AdOrder order) {
        if (order.orderId < 0 || order.positionId < 0) {
            return false;
        }
        if (order.actionType == AdOrder.ACTION_OPEN_URL) {
            return !(TextUtils.isEmpty(order.imgUrl) || TextUtils.isEmpty(order.actionUrl));
        } else if (order.actionType == AdOrder.ACTION_LAUNCH_APP) {
            if (TextUtils.isEmpty(order.imgUrl) || TextUtils.isEmpty(order.actionUrl)) {
                return false;
            }
            try {
                Intent intent = Intent.parseUri(order.actionUrl, 0);
                return CommonUtils.isIntentAvailable(mContext, intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return false;
        } else if (order.actionType == AdOrder.ACTION_NONE) {
            return !TextUtils.isEmpty(order.imgUrl);
        }
        return false;
    }

    /**
     * A reload is needed when no data is stored, when the stored position id differs, or when the
     * age falls outside 0 to EXPIRE_TIME. A negative age means the clock went backwards. Example:
     * 600,000 ms, which is 10 min, keeps the cache, and 1,860,000 ms is over 1,800,000, so it
     * reloads.
     */
    private boolean needReloadData(OperationPage page, String positionId) {
        if (TextUtils.isEmpty(getOperationData(page)) || !positionId.equals(getOperationPid(page))) {
            return true;
        }
        long lastReloadTime = getOperationTime(page);
        long currentTime = System.currentTimeMillis();
        long period = currentTime - lastReloadTime;
        return period < 0 || period > EXPIRE_TIME;
    }

    private String getOperationData(OperationPage page) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_OPERATION_DATA + page.getPageName(), null);
    }

    private String getOperationPid(OperationPage page) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_OPERATION_PID + page.getPageName(), null);
    }

    private long getOperationTime(OperationPage page) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(KEY_OPERATION_TIME + page.getPageName(), 0);
    }

    /**
     * Putting a null string removes that key from SharedPreferences. After this, getOperationData
     * returns null and needReloadData returns true.
     */
    private void deleteOperation(OperationPage page) {
        cacheOperation(page, null, null, 0);
    }

    private void cacheOperation(OperationPage page, String jsonData, String pid, long time) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_OPERATION_DATA + page.getPageName(), jsonData);
        editor.putString(KEY_OPERATION_PID + page.getPageName(), pid);
        editor.putLong(KEY_OPERATION_TIME + page.getPageName(), time);
        // apply writes to disk in the background, but later reads through this preferences file in
        // the same process see the new values at once.
        editor.apply();
    }

}
