/*
 * Fetches the top banner list over HTTP through a ConfigApi built from the default Retrofit
 * instance, and returns it sorted by play order. One shared instance is created lazily on the
 * first getInstance call, and the Context passed on later calls is ignored. fetchTopBanners
 * returns null when the response is missing, has a non-zero code or an empty list, or when the
 * call throws IOException.
 */
package com.cyvolio.shortvideo.operation.banner;

import android.content.Context;

import com.cyvolio.shortvideo.api.config.ConfigApi;
import com.cyvolio.shortvideo.api.config.TopBannerOperationResponse;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BannerDataManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference
     * before its construction is visible to other threads.
     */
    private static volatile BannerDataManager instance;

    private ConfigApi configApi;

    private BannerDataManager(Context context) {
        configApi = HttpClientManager.getInstance(context).getDefaultRetrofit().create(ConfigApi.class);
    }

    public static BannerDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BannerDataManager.class) {
                if (instance == null) {
                    instance = new BannerDataManager(context);
                }
            }
        }
        return instance;
    }

    public List<TopBannerOperationResponse.TopBannerResponse> fetchTopBanners() {
        try {
            YLCallImpl<TopBannerOperationResponse> call = configApi.getTopBanners("2.0");
            call.setAsync(true);
            TopBannerOperationResponse response = call.executeBody();
            if (response != null && response.code == 0 && response.list != null && !response.list.isEmpty()) {
                // Sorts the response list in place, ascending by playOrder; for example orders 3,
                // 1, 2 come back as 1, 2, 3. Because Collections.sort is stable, banners with
                // equal orders keep their received order.
                Collections.sort(response.list, new Comparator() {
                    public int comparePlayOrder(TopBannerOperationResponse.TopBannerResponse data1, TopBannerOperationResponse.TopBannerResponse data2) {
                        return data1.playOrder - data2.playOrder;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return comparePlayOrder((TopBannerOperationResponse.TopBannerResponse) o1,
                                (TopBannerOperationResponse.TopBannerResponse) o2);
                    }
                });
                return response.list;
            }
        } catch (IOException e) {
        }
        return null;
    }
}
