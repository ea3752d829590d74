/*
 * Supplies the list of downloadable MV templates shown in the editor. loadServerMVList gets the
 * template JSON from getServerMVResource. That method reads the copy cached in shared preferences,
 * or fetches it over HTTP and stores it again with a new timestamp. A fetch happens when the cache
 * is empty, or on the first load when the cache is more than an hour old. The JSON is parsed into
 * item forms, and each form becomes a VideoEditBean whose resource URL is picked for the caller's
 * aspect ratio. mIsFirstLoadServerMV is shared state: only the first call can refresh a non-empty
 * cache.
 */
package com.duanqu.qupaiui.editor.download;

import android.content.Context;
import android.text.TextUtils;

import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupaiui.QupaiSDK;
import com.duanqu.qupaiui.dao.local.client.ConditionRelation;
import com.duanqu.qupaiui.dao.local.client.Conditions;
import com.duanqu.qupaiui.dao.local.client.WhereItem;
import com.duanqu.qupaiui.dao.local.client.WhereNode;
import com.duanqu.qupaiui.dao.local.database.DBHelper;
import com.duanqu.qupaiui.editor.VideoEditBean;
import com.duanqu.qupaiui.editor.VideoEditResources;
import com.duanqu.qupaiui.editor.mv.AspectResource;
import com.duanqu.qupaiui.editor.mv.IMVItemForm;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

public class ServerResourceManager {
    private static final String PREF_NAME = "edit_resource";
    private static final String MV_CACHE_KEY = "server_mv";
    private static final String MV_TIMESTAMP = "mv_timestamp";
    private static ServerResourceManager sInstance;
    private Context mContext;
    /**
     * True until the first loadServerMVList call has checked the cache. While true, a cache older
     * than an hour is refreshed; after that, only an empty cache starts a fetch.
     */
    private boolean mIsFirstLoadServerMV = true;

    private ServerResourceManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation. Once the instance exists, the context passed on later calls is
     * ignored.
     */
    public static ServerResourceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ServerResourceManager.class) {
                if (sInstance == null) {
                    sInstance = new ServerResourceManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null when no JSON is available. Returns an empty list when parsing fails or the
     * downloaded-MV query returns null. Otherwise returns one bean per parsed form, in server
     * order. scaleType is the video's aspect ratio and is passed through to choose each item's
     * download URL.
     */
    public List<VideoEditBean> loadServerMVList(float scaleType) {
        List<VideoEditBean> list = null;
        String jsonStrInfo = getServerMVResource();

        // Cleared only after getServerMVResource has run, so the hour-based refresh applies to the
        // first call alone.
        if (mIsFirstLoadServerMV) {
            mIsFirstLoadServerMV = false;
        }

        if (!TextUtils.isEmpty(jsonStrInfo)) {
            List<IMVItemForm> forms = null;
            JSONSupport jsonSupport = QupaiSDK.getJSONSupport();
            try {
                // A malformed payload is logged and leaves forms null, which gives an empty list
                // instead of an exception.
                forms = (List<IMVItemForm>) jsonSupport.readListValue(jsonStrInfo,
                        new TypeReference<List<IMVItemForm>>() {
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            DBHelper<VideoEditResources> helper = new DBHelper<>
                    (mContext);
            // If this query returns null, the method returns an empty list even when forms parsed.
            List<VideoEditResources> existMV = getExistDownloadMVIds(helper);
            list = new ArrayList<>();
            if (forms != null && existMV != null) {
                for (IMVItemForm form : forms) {
                    list.add(convertVideoEditBean(form, scaleType));
                }
            }
        }
        return list;
    }

    /**
     * Builds a visible, unlocked, not-downloading bean of resource type 7, the same type the
     * downloaded-MV query filters on. Its remote icon and banner URLs come from the form.
     */
    private VideoEditBean convertVideoEditBean(IMVItemForm form, float retio) {
        VideoEditBean bean = new VideoEditBean(7, form.getId(), form.getName(),
                null, 0, false);
        bean.isShow = true;
        bean._DownLoading = false;
        bean.isAutoDownload = false;
        bean.setRemoteIconURL(form.getIcon());
        bean.setRemoteBannerURL(form.getPreviewPic());
        bean.resourceUrl = getResourceUrlFromScaleType(retio, form);
        bean.isLocked = false;
        return bean;
    }

    /**
     * Maps the ratio to an aspect level, then returns the download URL of the first aspect entry
     * with that level. Ratios are compared by exact float equality: 9f/16f gives level 3, while
     * 2.0 falls through to level 1. If no entry matches or the matched URL is empty, the first
     * entry's URL is used. With no entries the result is null.
     */
    private String getResourceUrlFromScaleType(float retio, IMVItemForm form) {
        // aspect level: 1 for 1:1 and unknown ratios, 2 for 4:3 / 3:4, 3 for 16:9 / 9:16
        int scaleType = 1;
        if (retio == 1) {
            scaleType = 1;
        } else if (retio == 16f / 9f || retio == 9f / 16f) {
            scaleType = 3;
        } else if (retio == 4f / 3f || retio == 3f / 4f) {
            scaleType = 2;
        }
        String resultResourceUrl = null;
        List<AspectResource> list = form.getAspectList();
        for (AspectResource resource : list) {
            if (scaleType == resource.getAspect()) {
                resultResourceUrl = resource.getDownload();
                break;
            }
        }
        if (TextUtils.isEmpty(resultResourceUrl) && form.getAspectList().size() > 0) {
            resultResourceUrl = form.getAspectList().get(0).getDownload();
        }
        return resultResourceUrl;
    }

    /**
     * Selects the ID column of rows matching (resourceType = 7 AND recommend != 2) AND isLocal =
     * 1. The left subtree holds the first two conditions and the right node holds isLocal.
     */
    private List<VideoEditResources> getExistDownloadMVIds(DBHelper<VideoEditResources> helper) {
        WhereNode whereNode = new WhereNode();
        whereNode.relation = ConditionRelation.AND;
        WhereNode condition1 = new WhereNode();
        condition1.relation = ConditionRelation.AND;
        WhereNode condition2 = new WhereNode();
        condition2.item = new WhereItem<Integer>(Conditions.NE, "recommend", 2);
        WhereNode condition3 = new WhereNode();
        condition3.item = new WhereItem<Integer>("resourceType", 7);
        condition1.left = condition3;
        condition1.right = condition2;
        WhereNode condition4 = new WhereNode();
        condition4.item = new WhereItem<Integer>("isLocal", 1);
        whereNode.left = condition1;
        whereNode.right = condition4;
        String[] columns = new String[]{"ID"};
        return helper.query(VideoEditResources.class, columns, whereNode, null, null, null, null,
                null, false);
    }

    /**
     * Time of the last fetch attempt in epoch milliseconds, or 0 if none was ever stored.
     */
    private long getMVTimestamp() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong
                (MV_TIMESTAMP, 0);
    }

    private void setMVTimestamp(long time) {
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putLong
                (MV_TIMESTAMP, time).apply();
    }

    /**
     * Null when nothing has been cached.
     */
    private String getCacheMVJson() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString
                (MV_CACHE_KEY, null);
    }

    private void cacheMVJson(String json) {
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString
                (MV_CACHE_KEY, json).apply();
    }


    /**
     * Always fetches when the cache is empty. On the first load it also fetches when the stored
     * timestamp is older than 60*60*1000 ms. performConnect returns the response directly, so the
     * caller waits for the network round trip.
     */
    private String getServerMVResource() {
        long timeStamp = getMVTimestamp();
        String cacheJson = getCacheMVJson();
        boolean async = false;
        if (TextUtils.isEmpty(cacheJson)) {
            async = true;
        } else {
            if (mIsFirstLoadServerMV) {
                // Example: a timestamp from 90 minutes ago gives 5,400,000 ms, which is above
                // 3,600,000, so a refresh runs. At 30 minutes it does not.
                if (System.currentTimeMillis() - timeStamp > 60 * 60 * 1000) {
                    async = true;
                }
            }
        }
        if (async) {
            String url = "https://m.api.qupaicloud.com/api/res/type/3?packageName=YOUR_PACKAGE_NAME&signature=YOUR_SIGNATURE";
            XunleiMvResourceRequest request = new XunleiMvResourceRequest(url);
            XunleiMvResourceResponse response = (XunleiMvResourceResponse) request.performConnect();
            try {
                // A null or non-OK response leaves cacheJson unchanged.
                if (response != null && response.isResponseOk()) {
                    cacheJson = response.getResult();
                }
                // A failed fetch keeps the cached JSON; with none cached, storing null removes the
                // key, so the next call fetches again. The timestamp still moves forward.
                cacheMVJson(cacheJson);
                setMVTimestamp(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
                // If storing fails, null is returned even when cached JSON had been read.
                cacheJson = null;
            }
        }
        return cacheJson;
    }
}
