/*
 * Cleans up recorded videos and asks a server which files it already holds. check joins the
 * non-empty gcids with commas, sends them from a pool task and reports a status code plus the
 * parsed items to the callback. deleteHistoryVideos runs on its own thread. It deletes .mp4 files
 * whose stored upload state is committed, computes gcids for the other recorded paths, queries the
 * server, and then deletes the paths the reply marks as existing. getGcids trims the path list in
 * place so that it lines up by position with the gcid array sent to the server.
 */
package com.cyvolio.shortvideolib.upload.check;

import android.text.TextUtils;
import android.util.Log;

import com.sensetime.stmobile.common.XunleiVideoRecorderHelper;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.provider.UploadItemDataUtils;
import com.cyvolio.shortvideolib.provider.dao.UploadItem;
import com.cyvolio.shortvideolib.upload.UploadMission;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DeviceUtils;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XunleiUploadCheckManager {

    /**
     * Status codes passed to onCheckComplete; items can be non-null only together with
     * CODE_SUCCESS.
     */
    public static int CODE_SUCCESS = 0;
    public static int CODE_CONNECT_ERROR = 1000;
    public static int CODE_RESPONSE_ERROR = 1001;
    public static int CODE_PARSE_ERROR = 1002;

    public XunleiUploadCheckManager() {
    }

    /**
     * Wraps one gcid in an array; a null or empty gcid leads to no request and no callback.
     */
    public void check(final String gcid, final XunleiCheckCallback callback) {
        check(new String[] { gcid }, callback);
    }

    public void check(final String[] gcids, final XunleiCheckCallback callback) {
        // A null or empty array returns at once, and the callback is never called.
        if (gcids == null || gcids.length == 0) {
            return;
        }
        CustomThreadPool.asyncWork(new Runnable() {

            @Override
            public void run() {

                int code = CODE_SUCCESS;
                List<FileExistsRespItem> items = null;
                // Builds a comma-separated list: for example {"a", "", "b"} gives "a,b,", and the
                // trailing comma is removed below. Empty entries are skipped.
                StringBuilder gcidBuilder = new StringBuilder();
                for (String gcid : gcids) {
                    if (!TextUtils.isEmpty(gcid)) {
                        gcidBuilder.append(gcid).append(",");
                    }
                }
                // If every entry was empty, the task ends without a request or a callback.
                if (gcidBuilder.length() == 0) {
                    return;
                }
                gcidBuilder.deleteCharAt(gcidBuilder.length() - 1);
                String gcid = gcidBuilder.toString();
                String url = ApiConstant.getBaseMcpApiUrl() + "api/file/exists";
                XunleiUploadCheckRequest request = new XunleiUploadCheckRequest(url, gcid);
                // The reply is awaited here inside the pool task, and a null response counts as a
                // connection error.
                XunleiUploadCheckResponse response = (XunleiUploadCheckResponse) request.performConnect();
                if (response != null) {
                    if (response.isResponseOk()) {
                        String result = response.getResult();
                        Log.i("xlps_gcid", "gcid: " + gcids[0] + " result: " + result + "    url: " + url);
                        try {
                            // Any exception while parsing or reading the items, including a null
                            // parse result, gives CODE_PARSE_ERROR with null items.
                            items = JsonParser.parseJson2Object(XunleiCheckResponse.class, result).getItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = CODE_PARSE_ERROR;
                            items = null;
                        }
                    } else {
                        code = CODE_RESPONSE_ERROR;
                    }
                } else {
                    code = CODE_CONNECT_ERROR;
                }
                // The callback runs in the same task that made the request, not on a thread chosen
                // by the caller.
                if (callback != null) {
                    callback.onCheckComplete(code, items);
                }
            }
        });
    }

    /**
     * 删除小视频sdk录制在存储中的视频文件
     *
     * @param keepPath 如果以小视频sdk返回的视频文件路径，则跳过该文件，保留下来
     */
    public void deleteHistoryVideos(final String keepPath) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Every video path known to the recorder helper; the upload database is then
                // queried with this list.
                List<String> pathes = XunleiVideoRecorderHelper.getVideoPathes();
                final List<String> uploadedPathes = getLocalUploadedVideos(pathes);
                // keepPath is taken out before deletion, so the caller's current video survives
                // even if its upload was committed.
                uploadedPathes.remove(keepPath);
                deleteUploadedVideos(uploadedPathes);
                // Candidates for the server check are the recorded, non-empty paths that were not
                // just deleted as committed.
                final List<String> checkList = getNeedCheckOnlineVideos(uploadedPathes, pathes);

                // keepPath is removed again because step 121 took it out of uploadedPathes, which
                // puts it back among the candidates.
                checkList.remove(keepPath);
                if (checkList.size() > 0) {
                    // getGcids also prunes checkList in place so that its order matches the
                    // returned gcids. It returns null when no file is left, and check then returns
                    // without calling back.
                    String[] gcids = getGcids(checkList);
                    // The callback deletes files only on CODE_SUCCESS; it is never called if no
                    // gcid was sent.
                    new XunleiUploadCheckManager().check(gcids, new XunleiCheckCallback() {

                        @Override
                        public void onCheckComplete(int code, List<FileExistsRespItem> items) {
                            if (code == CODE_SUCCESS) {
                                deleteUploadedVideosOnResponse(checkList, items);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Stored states are enum ordinals, so a stored 2 means the third UploadState constant. Only
     * committed entries are returned, as their stored absolute paths.
     */
    private List<String> getLocalUploadedVideos(List<String> pathes) {
        UploadItemDataUtils itemUtil = new UploadItemDataUtils(UploadItem.class);
        List<UploadItem> items = itemUtil.loadByPathList(pathes);
        List<String> uploadedItems = new ArrayList<String>();
        if (items != null) {
            for (UploadItem item : items) {
                UploadMission.UploadState uploadState = null;
                if (item.getUploadState() != null) {
                    uploadState = UploadMission.UploadState.values()[item.getUploadState().intValue()];
                }
                if (uploadState != null && uploadState == UploadMission.UploadState.committed) {
                    uploadedItems.add(item.getFileAbsolutePath());
                }
            }
        }
        return uploadedItems;
    }

    /**
     * Keeps each non-empty path of allItems that is not in uploadedItems, in allItems order.
     */
    private List<String> getNeedCheckOnlineVideos(List<String> uploadedItems, List<String> allItems) {
        List<String> needCheckPathes = new ArrayList<String>();
        for (String path : allItems) {
            if (!TextUtils.isEmpty(path) && !uploadedItems.contains(path)) {
                needCheckPathes.add(path);
            }
        }
        return needCheckPathes;
    }

    /**
     * Returns null for null or empty input, or when no existing file has a gcid. Otherwise it
     * returns one non-empty gcid per existing file, in list order. Paths of missing files or empty
     * gcids are removed from pathes, so the result matches pathes by position.
     */
    private String[] getGcids(List<String> pathes) {
        String[] gcids = null;
        if (pathes == null || pathes.size() == 0) {
            return gcids;
        }
        List<String> allPathes = new ArrayList<String>();
        List<String> allGcids = new ArrayList<String>();
        for (String path : pathes) {
            String gcid = FileUtil.isFileExisted(path) ? DeviceUtils.calcGcid(path) : null;
            if (!TextUtils.isEmpty(gcid)) {
                allPathes.add(path);
                allGcids.add(gcid);
            }
        }
        // The caller's list is rewritten in place, and this keeps checkList aligned with the gcid
        // array by position.
        pathes.clear();
        pathes.addAll(allPathes);
        if (allPathes.size() == 0) {
            return gcids;
        }
        gcids = allGcids.toArray(new String[allGcids.size()]);
        return gcids;
    }

    /**
     * Deletes only paths that exist, are regular files and end in .mp4; all other paths are left
     * alone.
     */
    private void deleteUploadedVideos(List<String> pathes) {
        for (String path : pathes) {
            File file = new File(path);
            if (file != null && file.exists() && file.isFile() && file.getName().endsWith(".mp4")) {
                file.delete();
            }
        }
    }

    /**
     * Pairs reply items with paths by index, so item i marked as existing deletes pathes.get(i).
     * For example, paths [p0, p1] with items [false, true] delete p1 only.
     */
    private void deleteUploadedVideosOnResponse(List<String> pathes, List<FileExistsRespItem> items) {
        List<String> removePathes = new ArrayList<String>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                FileExistsRespItem item = items.get(i);
                if (item.isExists()) {
                    removePathes.add(pathes.get(i));
                }
            }
            deleteUploadedVideos(removePathes);
        }
    }
}
