package com.cyvolio.shortvideo.operation.banner;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideo.api.ResponseCacheManager;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.config.BannerOperationRequest;
import com.cyvolio.shortvideo.api.config.BannerOperationResponse;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.michael.corelib.internet.core.util.JsonUtils;
import com.michael.corelib.internet.core.NetWorkException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The feed banners of each position. The last list the server sent is kept in the response cache;
 * getBanners answers from it at once (the banners valid now, in loop order) and fetches a fresh
 * list in the background for the next time.
 */
public class BannerManager {

    static final String CACHE_KEY = "config.operation.position.query";

    private static volatile BannerManager instance;

    private final Context context;

    private BannerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BannerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BannerManager.class) {
                if (instance == null) {
                    instance = new BannerManager(context);
                }
            }
        }
        return instance;
    }

    public List<BannerData> getBanners(BannerPosition position) {
        refresh();
        String json = ResponseCacheManager.getInstance(context).get(CACHE_KEY);
        return parse(json, position, System.currentTimeMillis());
    }

    /** Fetches the banner list from the server into the cache. */
    public void refresh() {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = InternetUtil.request(context, new BannerOperationRequest());
                    if (!TextUtils.isEmpty(json)) {
                        ResponseCacheManager.getInstance(context).put(CACHE_KEY, json);
                    }
                } catch (NetWorkException e) {
                    // The cached list stays in use.
                }
            }
        });
    }

    /** The banners of the position valid at now (a 0 end time never ends), by loop order. */
    static List<BannerData> parse(String json, BannerPosition position, long now) {
        List<BannerData> result = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        // The reply's fields are named by their @JsonProperty names (e.g. validEndTime).
        BannerOperationResponse response;
        try {
            response = JsonUtils.parse(json, BannerOperationResponse.class);
        } catch (RuntimeException e) {
            return result;
        }
        if (response == null || response.list == null) {
            return result;
        }
        for (BannerOperationResponse.BannerResponse item : response.list) {
            if (item == null || !position.getPositionId().equals(item.operationPosId)) {
                continue;
            }
            if (item.startTime > now || (item.endTime > 0 && item.endTime < now)) {
                continue;
            }
            BannerData data = new BannerData();
            data.setId(item.id);
            data.setPosId(item.operationPosId);
            data.setImageUrl(item.imgUrl);
            data.setWidth(item.width);
            data.setHeight(item.height);
            data.setJumpType(item.jumpType);
            data.setJumpUrl(item.jumpUrl);
            data.setJumpTitle(item.jumpTitle);
            data.setNeedLogin(item.needLogin);
            data.setLoopOrder(item.loopOrder);
            data.setStartTime(item.startTime);
            data.setEndTime(item.endTime);
            result.add(data);
        }
        Collections.sort(result, new Comparator<BannerData>() {
            @Override
            public int compare(BannerData a, BannerData b) {
                return a.getLoopOrder() - b.getLoopOrder();
            }
        });
        return result;
    }
}
