/*
 * Keeps the catalogue of shader filters and applies one to a video. copyFiltersToCache copies each
 * asset subdirectory under xmfilters to the filters path on storage, then prunes whatever that
 * copy did not record in the static sHashSet; loadFilter scans the same path, building one
 * XlpsFilter per subdirectory after a leading "none" entry. useFilter replaces the filters held by
 * the video object's dresser with a fresh copy of the chosen one, and copyDresser duplicates a
 * dresser's shader paths.
 */
package com.cyvolio.shortvideolib.activity.xlmedia.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.xlmediasdk.media.xmobject.XMVideoObject;
import com.cyvolio.xlmediasdk.media.xmobject.xmdresser.XMDresser;
import com.cyvolio.xlmediasdk.media.xmobject.xmdresser.XMFilter;
import com.cyvolio.xlmediasdk.media.xmobject.xmdresser.XMFilterId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlpsFilterManager {

    private XMVideoObject mVideoObject;
    private List<XlpsFilter> mFilterList;
    private Context mContext;
    private long mVideoDuration = 0;
    /**
     * Paths of asset directories and files written or confirmed by copyFilterToSdCard;
     * deleteUselessFile keeps only top-level entries found here. Static, so it collects across
     * every copy run in the process.
     */
    private static HashSet<String> sHashSet = new HashSet<>();

    private final static String FILTER_DIR = "xmfilters";
    private static final String ICON_NAME = "icon.png";

    public XlpsFilterManager(Context context, XMVideoObject videoObject) {

        mContext = context;
        mVideoObject = videoObject;
        mFilterList = new ArrayList<>();
        // The duration is captured here and in setVideoObject only; later changes to the video
        // object are not reflected.
        calVideoDuration();
    }

    /**
     * Leaves the video object null and the duration 0 until setVideoObject is called; useFilter
     * needs a video object first.
     */
    public XlpsFilterManager(Context context) {

        mContext = context;
        mFilterList = new ArrayList<>();
    }

    public void setVideoObject(XMVideoObject videoObject) {

        mVideoObject = videoObject;
        calVideoDuration();
    }

    private void calVideoDuration() {

        if (!isValidVideoObject()) {
            mVideoDuration = 0;
        } else {
            mVideoDuration = mVideoObject.getDuration();
        }
    }

    private boolean isValidVideoObject() {

        return mVideoObject != null;
    }

    public List<XlpsFilter> getFilterList() {

        return mFilterList;
    }

    public XlpsFilter getFilter(int index) {

        // Indices that are negative or at least the list size return null instead of throwing.
        return (mFilterList != null && mFilterList.size() > index && index >= 0)
                ? mFilterList.get(index)
                : null;
    }

    public int getFilterNum() {

        return mFilterList == null ? 0 : mFilterList.size();
    }

    public long getVideoDuration() {

        return mVideoDuration;
    }

    /**
     * 应用一个滤镜
     *
     * @param filter 要应用的滤镜，为空或类型为无时只清除现有滤镜
     * @return 始终返回 true
     */
    public boolean useFilter(XlpsFilter filter) {

        //先移除所有的滤镜
        XMDresser dresser = mVideoObject.getDresser();
        // A video without a dresser gets a new empty one attached, so the add below always has a
        // target.
        if (dresser == null) {
            dresser = new XMDresser();
            mVideoObject.setDresser(dresser);
        }

        // Removes index 0 until the count reaches 0, clearing every filter regardless of how many
        // were attached.
        while (dresser.getFiltersNum() != 0) {
            XMFilter oldFilter = dresser.getXLFilter(0);
            dresser.removeFilter(oldFilter);
        }

        if (filter == null || filter.getType() == XlpsFilter.TYPE_NONE) { //none 不做任何处理
            return true;
        }

        // The dresser receives a fresh filter carrying only the shader path and, when present, the
        // image as bitmap slot 0, never the list's own instance.
        XlpsFilter newFilter = new XlpsFilter(XMFilterId.FILTER_ID_NO_DEFINE);
        newFilter.setFilterShaderSrcPath(filter.getFilterShaderSrcPath());
        if (!TextUtils.isEmpty(filter.getImagePath())) {
            newFilter.setBitmap(0, filter.getImagePath());
        }
        DebugLog.i("wang.log.usefilter", "imagePath ----- : " + filter.getImagePath());
        dresser.addFilter(newFilter);

        return true;
    }

    /**
     * 加载所有的filter
     */
    public void loadFilter(final LoadFilterListener listener) {

        // Scanning happens inside the runnable handed to CustomThreadPool.asyncWork, and onLoaded
        // is called from that same runnable once the scan ends.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {

                // The "none" entry is added before the directory filters of this run.
                XlpsFilter filter = new XlpsFilter(XMFilterId.FILTER_ID_NO_DEFINE);
                filter.setType(XlpsFilter.TYPE_NONE);
                filter.setFilterName("无");
                mFilterList.add(filter);

                File root = new File(SdkConfig.getFiltersPath());
                File[] files = root.listFiles();
                if (files != null) {
                    for (File rs_type_file : files) {
                        if (!rs_type_file.isDirectory()) {
                            continue;
                        }

                        File[] paths = rs_type_file.listFiles();
                        if (paths == null) {
                            continue;
                        }

                        // One filter per subdirectory; a directory without a .json file yields a
                        // filter that is never added to the list.
                        XlpsFilter dirFilter = new XlpsFilter(XMFilterId.FILTER_ID_NO_DEFINE);
                        for (File path : paths) {
                            if (path.getName().endsWith(".json")) {
                                dirFilter.setFilterShaderSrcPath(path.getAbsolutePath());
                                setFilterNameAndDesc(dirFilter, path);
                                // Icon and image paths met after the .json still reach this entry,
                                // because the list holds the same object.
                                mFilterList.add(dirFilter);
                            } else if (path.getName().equals(ICON_NAME)) {
                                dirFilter.setIconPath(path.getAbsolutePath());
                            } else if (path.getName().endsWith("png") || path.getName().endsWith("bmp")) {
                                dirFilter.setImagePath(path.getAbsolutePath());
                                DebugLog.i("wang.log.useFilter", path.getAbsolutePath());
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    /**
     * 设置滤镜的名字和描述
     *
     * @param filter 要设置信息的filter
     * @param file   json文件所在的位置
     */
    private void setFilterNameAndDesc(XlpsFilter filter, File file) {

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The file is read in one call into a buffer sized by available(); the JSON must be an
            // array whose first object holds name and desc.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            String jsonInfo = new String(buffer);
            JSONArray infos = new JSONArray(jsonInfo);
            JSONObject info = infos.getJSONObject(0);
            // optString yields an empty string for a missing key, so an absent field leaves the
            // name or description empty.
            filter.setFilterName(info.optString("name"));
            filter.setFilterDesc(info.optString("desc"));
        } catch (Exception e) {
            // Any failure, such as a missing file or malformed JSON, is only logged and the filter
            // keeps its earlier name and description.
            Log.i("xlps_filter", "--setFilterNameAndDesc--" + e + " " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private String getFilterPath(int index) {

        return (mFilterList.size() > index && mFilterList.get(index) != null)
                ? mFilterList.get(index).getFilterShaderSrcPath()
                : null;
    }

    public interface LoadFilterListener {
        void onLoaded();
    }

    public static void copyFiltersToCache() {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                try {
                    //循环所有目录去遍历
                    String[] rsTypes = XunleiShortVideoSdkImpl.getApplicationContext().getAssets().list(FILTER_DIR);
                    for (String dir : rsTypes) {
                        copyFilterToSdCard(dir);
                    }

                    // Must follow the copy loop: pruning keeps only paths the copies recorded in
                    // sHashSet, so running it first in a process would delete every cached filter.
                    deleteUselessFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void deleteUselessFile() {
        File filterRootCache = new File(SdkConfig.getFiltersPath());
        File[] files = filterRootCache.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            deleteUselessFile(file);
        }

        //删除老的filter目录
        File parent = filterRootCache.getParentFile();
        files = parent.listFiles();
        // One entry or fewer in the parent means only the current root is there, so no old root
        // remains to remove.
        if (files.length <= 1) {
            return;
        }

        for (File oldFilterRoot : files) {
            // Every sibling whose name differs from the current filters root is deleted with its
            // contents.
            if(!oldFilterRoot.getName().equals(filterRootCache.getName())){
                FileUtil.deletes(oldFilterRoot);
                Log.i("xlps_delete", "delete " + oldFilterRoot.getAbsolutePath());
            }
        }
    }

    private static void deleteUselessFile(File dir_RS_type) {
        // Only top-level entries are compared, so stale files inside a kept directory survive.
        if (!sHashSet.contains(dir_RS_type.getAbsolutePath())) {
            FileUtil.deletes(dir_RS_type);
        }
    }

    private static void copyFilterToSdCard(String rsType) {
        try {
            // Any IOException ends the copy for this type only, leaving its remaining files
            // uncopied; other types still proceed from the caller's loop.
            String srcDir = FILTER_DIR + File.separator + rsType;
            String[] fileList = XunleiShortVideoSdkImpl.getApplicationContext().getAssets().list(srcDir);
            // An empty or unlisted asset directory is skipped without recording its target, so
            // pruning will delete any old copy of it.
            if (fileList == null || fileList.length == 0) {
                return;
            }
            String targetDir = SdkConfig.getFiltersPath() + File.separator + rsType;
            //创建文件目录
            FileUtil.createDirIfNoExisted(new File(targetDir).getAbsolutePath());
            // Recorded as soon as the directory exists, so it survives pruning even if a later
            // file copy fails.
            sHashSet.add(targetDir);

            //循环该目录下的所有文件
            for (String name : fileList) {
                String srcFilePath = srcDir + File.separator + name;
                String targetFilePath = targetDir + File.separator + name;

                InputStream inputStream = XunleiShortVideoSdkImpl.getApplicationContext().getAssets().open(srcFilePath);
                FileOutputStream outputStream = null;
                try {
                    // A target that exists with the same byte count as the asset counts as current
                    // and is not rewritten; only size is compared, not content.
                    if (FileUtil.isFileExisted(targetFilePath) && inputStream.available() == new File(targetFilePath).length()) {
                        sHashSet.add(targetFilePath);
                        continue;
                    }

                    outputStream = new FileOutputStream(targetFilePath);
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }

                    outputStream.flush();
                } finally {
                    try {
                        inputStream.close();
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                }

                // Reached only after a successful copy; the skip path records the file itself
                // before continuing.
                sHashSet.add(targetFilePath);
            }
        } catch (IOException e) {
        }
    }

    /**
     * 复制一份只带滤镜着色器路径的装饰器
     * @param dresser 要复制的装饰器
     * @return 复制出的装饰器，原装饰器为空时返回 null
     */
    public static XMDresser copyDresser(XMDresser dresser) {

        XMDresser copy = new XMDresser();
        if(dresser == null) {
            // A null dresser yields null, while a dresser with no filters yields a new empty one.
            copy = null;
        } else if(dresser.getFiltersNum() != 0){
            for(int i = 0; i < dresser.getFiltersNum(); i++) {
                // Assumes every filter in the dresser is an XlpsFilter, as useFilter adds; a
                // filter of another XMFilter type would fail the cast.
                XlpsFilter xlFilter = (XlpsFilter)dresser.getXLFilter(i);
                if(xlFilter != null) {
                    XMFilter filter = new XMFilter(XMFilterId.FILTER_ID_NO_DEFINE);
                    filter.setFilterShaderSrcPath(xlFilter.getFilterShaderSrcPath());
                    copy.addFilter(filter);
                }
            }
        }

        return copy;
    }
}
