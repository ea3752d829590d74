/*
 * Keeps a single shared catalogue of downloadable animated sticker items and their category list.
 * It loads each list from a cached JSON file in the SDK action directory, refreshes it from the
 * server on the custom thread pool, and downloads each item's zip. For categories,
 * queryActionCategoryConfig reads the cache and its lastUpdateTime, then getXlpsActionCategory
 * asks the server for newer data and tryUpdateXlpsActionCategoryVo swaps it in. For items,
 * queryActionConfig parses the server list through paresItemsFromStr and merges it into
 * mActionItems under the instance lock. Downloads in flight are tracked per item and reported to
 * the download listener; paging helpers split the items into pages of seven.
 */
package com.sensetime.stmobile.action;

import android.util.Log;

import com.common.XunleiRecorderStateHelper;
import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.OkHttpClientManager;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.NetworkUtils;

import cn.sybedor.android.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XlpsActionManager {

    private static final String TAG = XlpsActionManager.class.getSimpleName();

    private static final String ACTION_CATEGORY_CONFIG_FILENAME = "actionCategoryConfig.json";

    private static final String HOST = ApiConstant.getBaseMcpApiUrl();

    private static final String PACKAGENAME = "cn.sybedor.android";


    /**
     * Items keyed by id; insertion order is kept so paging follows the server's order. The add
     * methods and getAllItems touch it under synchronized(this), and addServerItem replaces the
     * whole map rather than editing it.
     */
    private LinkedHashMap<String, XlpsActionItem> mActionItems;

    private final String mActionConfigFileName = "actionConfig.json";

    /**
     * Page size shared by getStickerPageCount and getCurrentPageSticker; the two must agree for
     * page indices to line up.
     */
    private static int STICKER_COUNT_IN_ONE_PAGE = 7;
    private XlpsActionItem mCurrentActionItem;

    private XlpsActionListener mActionListener;
    private XlpsActionDownloadListener mActionDownloadListener;

    private static final XlpsActionManager ourInstance = new XlpsActionManager();
    private int mLastPageIndex;
    /**
     * Update time from the cached category config, sent to the server so it can return only newer
     * data; stays 0 when there is no cache.
     */
    private long mLastTime = 0;
    private XlpsActionCategoryVo mXlpsActionCategoryVo;
    /**
     * Download calls in flight, keyed by the item object; an entry blocks a second download of the
     * same item until a callback removes it.
     */
    private HashMap<XlpsActionItem, Call> mDownloadingItem = new HashMap<>();

    public static XlpsActionManager getInstance() {
        return ourInstance;
    }

    private XlpsActionManager() {
        // 默认有个空的
        mActionItems = new LinkedHashMap<>();
    }

    /**
     * Fills the map from the given list only when the map is empty; otherwise it adds nothing and
     * deletes the local file of each listed item whose id is not already in the map. A null or
     * empty list does nothing.
     */
    private void addLocalItem(List<XlpsActionItem> items) {
        synchronized (this) {
            if (items == null || items.size() == 0) {
                return;
            }
            if (mActionItems.isEmpty()) {
                mActionItems = new LinkedHashMap<>();
                for (XlpsActionItem item : items) {
                    mActionItems.put(item.getId(), item);
                }
            } else if (mActionItems.size() > 0) {
                for (XlpsActionItem item : items) {
                    if (!mActionItems.containsKey(item.getId())) {
                        item.tryRemoveFile();
                    }
                }
            }
        }
    }

    /**
     * The server list becomes the catalogue. With an empty map it is copied in and the red point
     * is always set. Otherwise the new map replaces the old one, and old files are deleted when
     * their id is gone or their md5 changed. Example: local {a, b}, server {b with new md5, c}:
     * files of a and b are removed, c is new, so the red point is set.
     */
    private void addServerItem(List<XlpsActionItem> items) {
        synchronized (this) {
            if (items == null) {
                return;
            }
            if (mActionItems.isEmpty()) {
                mActionItems = new LinkedHashMap<>();
                for (XlpsActionItem item : items) {
                    mActionItems.put(item.getId(), item);
                }
                XunleiRecorderStateHelper.getInstance().setNeedRedPoint(true);
                return;
            } else if (mActionItems.size() > 0) {
                LinkedHashMap<String, XlpsActionItem> actionItemsServer = new LinkedHashMap<>();
                for (XlpsActionItem item : items) {
                    actionItemsServer.put(item.getId(), item);
                }
                LinkedHashMap<String, XlpsActionItem> actionItemsLocal = mActionItems;
                mActionItems = actionItemsServer;

                boolean hasNew = false;
                // Iterates the old map after the swap, so every comparison is old entry against
                // server entry.
                for (String key : actionItemsLocal.keySet()) {
                    if (!mActionItems.containsKey(key)) {
                        actionItemsLocal.get(key).tryRemoveFile();
                    } else {
                        XlpsActionItem serverItem = mActionItems.get(key);
                        XlpsActionItem localItem = actionItemsLocal.get(key);
                        if (!serverItem.getFileMd5().equals(localItem.getFileMd5())) {
                            localItem.tryRemoveFile();
                        }
                    }
                }
                // The red point depends only on ids the local map lacked; an md5 change alone does
                // not set it.
                for (String key : mActionItems.keySet()) {
                    if (!actionItemsLocal.containsKey(key)) {
                        hasNew = true;
                        break;
                    }
                }
                if (hasNew) {
                    XunleiRecorderStateHelper.getInstance().setNeedRedPoint(true);
                }
            }
        }

    }

    /**
     * 动图配置保存
     */
    private String getActionCategoryConfigPath() {
        // Creates the directory and an empty file if missing so later reads and writes have a
        // target. Returns null on any exception, and callers skip file I/O on null.
        String actionConfigDir = SdkConfig.getActionPath();
        try {
            File actionConfigDirFile = new File(actionConfigDir);
            if (!actionConfigDirFile.exists()) {
                actionConfigDirFile.mkdirs();
            }
            String configPath = actionConfigDir + "/" + ACTION_CATEGORY_CONFIG_FILENAME;
            File actionConfigFile = new File(configPath);
            if (!actionConfigFile.exists()) {
                actionConfigFile.createNewFile();
            }
            return configPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the category path, but for the item list file.
     */
    private String getActionConfigPath() {
        String actionConfigDir = SdkConfig.getActionPath();
        try {
            File actionConfigDirFile = new File(actionConfigDir);
            if (!actionConfigDirFile.exists()) {
                actionConfigDirFile.mkdirs();
            }
            String configPath = actionConfigDir + "/" + mActionConfigFileName;
            File actionConfigFile = new File(configPath);
            if (!actionConfigFile.exists()) {
                actionConfigFile.createNewFile();
            }
            return configPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Runs synchronously on the caller's worker thread. Only an ok response is parsed, merged and
     * then written raw to the cache, so the cache holds the exact JSON that was merged.
     */
    private void queryActionConfigInner(String path) {
        String url = ApiConstant.getStickerUrl();
        XlpsActionConfigRequest configRequest = new XlpsActionConfigRequest(url);
        XlpsActionConfigResponse configResponse = (XlpsActionConfigResponse) configRequest.performConnect();
        if (configResponse != null && configResponse.isResponseOk()) {
            String body = configResponse.getResult();
            List<XlpsActionItem> items = paresItemsFromStr(body);

            // 合并
            addServerItem(items);

            // 保存
            if (path != null) {
                FileUtil.writeToFile(path, body);
            }
        }
    }


    /**
     * Does nothing for items not in flight. The map entry is not removed here; only the callbacks
     * in downLoadActionFile remove entries.
     */
    public void cancelDownloadItem(XlpsActionItem item) {
        Call call = mDownloadingItem.get(item);
        if (call != null) {
            call.cancel();
            item.setDownloading(false);
        }
    }

    /**
     * Reloads categories only when the device is online and no category data is loaded yet.
     */
    public void checkData() {
        if (NetworkUtils.hasInternet(XunleiShortVideoSdkImpl.getApplicationContext())) {
            if (!haveAction()) {
                queryActionCategoryConfig();
            }
        }
    }

    /**
     * Copies the bundled diy.json asset to the diy config path in 1 KB chunks, overwriting any
     * existing file. Returns true on success and false on IOException. The finally block closes
     * both streams again quietly, so a failure mid-copy still releases them.
     */
    public boolean copyDiyConfig() {
        String configPath = SdkConfig.getDiyConfigPath();
        InputStream open = null;
        FileOutputStream outputStream = null;
        try {
            open = XunleiShortVideoSdkImpl.getApplicationContext().getAssets()
                    .open("diy.json");

            outputStream = new FileOutputStream(configPath);
            byte[] bs = new byte[1024];
            int readLenght = 0;
            while ((readLenght = open.read(bs)) != -1) {
                outputStream.write(bs, 0, readLenght);
            }
            outputStream.flush();
            open.close();
            outputStream.close();
            return true;
        } catch (IOException e) {
            Log.e("xlps_diy", "copy config error:" + e + " " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(null, open);
            IoUtils.closeQuietly(null, outputStream);
        }
        return false;
    }

    /**
     * Ignores null or empty items and items already downloading. The file is saved in the item's
     * download dir as its md5 plus ".zip", and the returned call is recorded so it can be
     * cancelled.
     */
    public void downLoadActionFile(final XlpsActionItem item) {
        if (item != null && !item.isEmpty()) {
            if (mDownloadingItem.containsKey(item)) {
                return;
            }
            item.setDownloading(true);
            Call call = OkHttpClientManager.downloadAsyn(item.getFileUrl(), item.getDownloadDir(),
                    item.getFileMd5() + ".zip", new OkHttpClientManager.ActionDownloadCallback() {
                        @Override
                        public void onComplete(Call call) {
                            item.setDownloadProgress(100);
                            item.setDownloading(false);
                            mDownloadingItem.remove(item);
                            // The finished file is accepted only if its md5 matches the item's. On
                            // a mismatch it is deleted and progress is reset to 0, so the item can
                            // be downloaded again.
                            File file = new File(item.getFilePath());
                            if (file != null) {
                                String md5 = MusicConfigHelper.getFileMd5(file);
                                AppLogger.debug(TAG, "downLoadActionFile onComplete md5 =" + md5);
                                if (md5 != null && md5.equals(item.getFileMd5())) {
                                    if (mActionDownloadListener != null) {
                                        mActionDownloadListener.onComplete(item);
                                    }
                                } else {
                                    item.tryRemoveFile();
                                    item.setDownloadProgress(0);
                                    if (mActionDownloadListener != null) {
                                        mActionDownloadListener.onError(item, new Exception("文件下载失败"));
                                    }
                                }
                            } else {
                                item.tryRemoveFile();
                                item.setDownloadProgress(0);
                                mActionDownloadListener.onError(item, new Exception("文件下载失败"));
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            // A failed download is reset and its partial file deleted. Its entry
                            // is then dropped so a later call can retry.
                            item.setDownloadProgress(0);
                            item.setDownloading(false);
                            if (mActionDownloadListener != null) {
                                mActionDownloadListener.onError(item, e);
                            }
                            item.tryRemoveFile();
                            mDownloadingItem.remove(item);
                        }

                        @Override
                        public void onProgress(Call call, long total, long progress) {
                            // Integer percent: 512 of 2048 bytes gives 25.
                            item.setDownloadProgress((int) (progress * 100 / total));
                            if (mActionDownloadListener != null) {
                                mActionDownloadListener.onProgress(item, total, progress);
                            }
                        }
                    });
            mDownloadingItem.put(item, call);
        }
    }

    /**
     * Stricter than haveAction: needs at least one category whose sticker list is non-empty.
     */
    public boolean existAction() {
        boolean exist = false;
        if (mXlpsActionCategoryVo != null && !mXlpsActionCategoryVo.isEmpty()) {
            List<XlpsActionCategoryItem> validCategoryItems = new ArrayList<>();
            for (XlpsActionCategoryItem xlpsActionCategoryItem : mXlpsActionCategoryVo.xlpsActionCategoryItems) {
                if (isLegalXlpsActionCategoryItem(xlpsActionCategoryItem)) {
                    validCategoryItems.add(xlpsActionCategoryItem);
                }
            }
            if (validCategoryItems != null && !validCategoryItems.isEmpty()) {
                exist = true;
            }
        }
        return exist;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while a server merge replaces
     * the map.
     */
    public List<XlpsActionItem> getAllItems() {
        List<XlpsActionItem> items = new ArrayList<>();
        synchronized (this) {
            items.addAll(mActionItems.values());
            return items;
        }
    }

    public XlpsActionItem getCurrentActionItem() {
        return mCurrentActionItem;
    }

    /**
     * Linear search by classifyId; null when there is no category data or no match.
     */
    public XlpsActionCategoryItem getCurrentClassify(long classifyId) {
        if (mXlpsActionCategoryVo != null) {
            if (mXlpsActionCategoryVo.xlpsActionCategoryItems != null && mXlpsActionCategoryVo.xlpsActionCategoryItems.size() > 0) {
                for (XlpsActionCategoryItem xlpsActionCategoryItem : mXlpsActionCategoryVo.xlpsActionCategoryItems) {
                    if (xlpsActionCategoryItem.classifyId == classifyId) {
                        return xlpsActionCategoryItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Page n covers snapshot indices n*7 to n*7+6. With 10 items, page 1 gives indices 7, 8 and 9.
     * A new empty item with id "-2" is then put first, selected only when nothing is current, so a
     * page holds up to eight entries. A page past the end returns just that item.
     */
    public List<XlpsActionItem> getCurrentPageSticker(int pageIndex) {
        List<XlpsActionItem> resultItems = new ArrayList<>();
        int stickerIndex = pageIndex * STICKER_COUNT_IN_ONE_PAGE;
        List<XlpsActionItem> allStickers = getAllItems();
        for (int i = 0; stickerIndex < allStickers.size() && i < STICKER_COUNT_IN_ONE_PAGE; i++, stickerIndex++) {
            resultItems.add(allStickers.get(stickerIndex));
        }

        XlpsActionItem defaultStickItem = new XlpsActionItem();
        defaultStickItem.setId("-2");
        defaultStickItem.setEmpty(true);
        if (mCurrentActionItem == null) {
            defaultStickItem.setSelected(true);
        }
        resultItems.add(0, defaultStickItem);
        return resultItems;
    }


    public int getLastPageIndex() {
        return mLastPageIndex;
    }

    public int getStickerPageCount() {
        int count = 0;
        if (mActionItems != null) {
            count = mActionItems.size();
        }
        // Rounds up: 14 items give 2 pages, 15 give 3, and 0 give 0.
        int pageCount = count / STICKER_COUNT_IN_ONE_PAGE;
        return count % STICKER_COUNT_IN_ONE_PAGE == 0 ? pageCount : pageCount + 1;
    }


    /**
     * Sends the last update time and package name to the magic list endpoint on a worker thread.
     * An ok response is parsed and handed to tryUpdateXlpsActionCategoryVo. Any exception while
     * handling the response is caught and printed.
     */
    public void getXlpsActionCategory(final long lastUpdateTime, final String packageName,
                                             final String path) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                String url = ApiConstant.getBaseMcpApiUrl() + "api/file/op/magic/list";
                XlpsActionCategoryRequst configRequest = new XlpsActionCategoryRequst(url);
                configRequest.lastUpdateTime = lastUpdateTime;
                configRequest.packageName = packageName;
                XlpsActionCategoryResponse configResponse = (XlpsActionCategoryResponse) configRequest.performConnect();
                try {
                    AppLogger.info(TAG, "getXlpsActionCategory stateCode=" + configResponse.getResponseCode());
                    if (configResponse != null && configResponse.isResponseOk()) {
                        String body = configResponse.getResult();
                        XlpsActionCategoryVo newCategoryVo = XlpsActionCategoryVo.parseResult(body);
                        tryUpdateXlpsActionCategoryVo(newCategoryVo, path, body);
                        AppLogger.info(TAG, "getXlpsActionCategory result=" + body);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public XlpsActionCategoryVo getXlpsActionCategoryVo() {
        return mXlpsActionCategoryVo;
    }

    /**
     * True when category data is loaded and non-empty; it does not check that any category has
     * stickers.
     */
    public boolean haveAction() {
        return mXlpsActionCategoryVo != null && !mXlpsActionCategoryVo.isEmpty();
    }

    //初始化动图
    public void initAction() {
        // Starts the category load and then copies the diy config on a separate worker task; the
        // two run independently.
        queryActionCategoryConfig();
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                copyDiyConfig();
            }
        });
    }

    public boolean isActionSelected() {
        return mCurrentActionItem != null && !mCurrentActionItem.isEmpty();
    }

    /**
     * A category counts only if it is non-null and its sticker list is non-empty.
     */
    public boolean isLegalXlpsActionCategoryItem(XlpsActionCategoryItem xlpsActionCategoryItem) {
        boolean isLegal = false;
        if (xlpsActionCategoryItem != null) {
            if (xlpsActionCategoryItem.stickers != null && !xlpsActionCategoryItem.stickers.isEmpty()) {
                isLegal = true;
            }
        }
        return isLegal;
    }

    /**
     * Clears per-session UI state only: the listener, the current selection and the page index.
     * The item catalogue and category data stay in the singleton.
     */
    public void onDestroy() {
        setActionDownloadListener(null);
        if (mCurrentActionItem != null) {
            mCurrentActionItem.setSelected(false);
        }
        mCurrentActionItem = null;
        mLastPageIndex = 0;
    }

    /**
     * Each item whose local file exists but has a different md5 has that file deleted, so it will
     * be downloaded again. A JSON error stops parsing but keeps what was parsed: if the 4th of 5
     * entries is malformed, 3 items are returned.
     */
    public List<XlpsActionItem> paresItemsFromStr(final String data) {
        List<XlpsActionItem> items = new ArrayList<>();

        try {
            JSONArray jsonArr = new JSONArray(data);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json = jsonArr.getJSONObject(i);
                XlpsActionItem item = XlpsActionItem.parseItemFromStr(json);

                File actionFile = new File(item.getFilePath());
                if (actionFile != null && actionFile.exists()) {
                    final String md5 = MusicConfigHelper.getFileMd5(actionFile);
                    if (!item.getFileMd5().equals(md5)) {
                        item.tryRemoveFile();
                    }
                }
                if (item != null) {
                    items.add(item);
                }
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Loads the cached categories first, so data and mLastTime are ready before the server call.
     * getXlpsActionCategory queues its own task, so onQueryServerComplete fires after the request
     * is queued, not after the server answers.
     */
    public void queryActionCategoryConfig() {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                String path = getActionCategoryConfigPath();
                if (path != null) {
                    String string = FileUtil.readFileContent(path);
                   if (string!=null) {
                       mXlpsActionCategoryVo = XlpsActionCategoryVo.parseResult(string);
                        if (mXlpsActionCategoryVo != null) {
                            mLastTime = mXlpsActionCategoryVo.lastUpdateTime;
                        }
                   }
                }

                getXlpsActionCategory(mLastTime, PACKAGENAME, path);

                if (mActionListener != null) {
                    mActionListener.onQueryServerComplete();
                }
            }
        });
    }

    /**
     * The listener is called after queryActionConfigInner returns, whether or not the server call
     * succeeded.
     */
    public void queryActionConfig(final XlpsActionListener listener) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                String path = getActionConfigPath();
                queryActionConfigInner(path);
                if (listener != null) {
                    listener.onQueryServerComplete();
                }
            }
        });
    }

    public void setActionDownloadListener(XlpsActionDownloadListener listener) {
        mActionDownloadListener = listener;
    }

    public void setActionListener(XlpsActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Null is ignored, so a selection can only be cleared through onDestroy.
     */
    public void setCurrentActionItem(XlpsActionItem currentActionItem) {
        if (currentActionItem != null) {
            mCurrentActionItem = currentActionItem;
        }
    }

    /**
     * 更新得到的动图配置信息
     *
     * @param newCategoryVo 新的配置信息
     * @param path          配置保存位置
     * @param body          返回的原始配置内容
     */
    private void tryUpdateXlpsActionCategoryVo(XlpsActionCategoryVo newCategoryVo, String path, String body) {
        // Replaces data only when the new result has at least one category. An empty reply, such
        // as when nothing is newer than lastUpdateTime, keeps the old data and cache. Each
        // accepted update rewrites the cache and sets the red point.
        if (newCategoryVo != null && newCategoryVo.xlpsActionCategoryItems != null && newCategoryVo.xlpsActionCategoryItems.size() > 0) {
            mXlpsActionCategoryVo = newCategoryVo;
            if (path != null) {
                FileUtil.writeToFile(path, body);
            }
            XunleiRecorderStateHelper.getInstance().setNeedRedPoint(true);
        }
    }

    /**
     * 设置过度到某页的页码
     *
     * @param lastPageIndex 页码
     */
    public void setLastPageIndex(int lastPageIndex) {
        mLastPageIndex = lastPageIndex;
    }

}
