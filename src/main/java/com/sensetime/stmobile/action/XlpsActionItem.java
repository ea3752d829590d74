/*
 * Holds one downloadable sticker item together with its local file and UI state. Items come from
 * two JSON shapes: parseItemFromStr reads snake-case keys and rejects objects without an id or
 * file_url, while parseJSONArray reads the category feed's keys and stamps each item with its
 * category id and name. Local storage sits under the SDK action path in a folder named by id,
 * holding a zip named by the file MD5. shouldDownload and tryRemoveFile both build on getFilePath,
 * which caches the path once computed, so the id and MD5 must be set before its first call.
 */
package com.sensetime.stmobile.action;

import com.cyvolio.shortvideolib.SdkConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlpsActionItem {

    public static final Long NO_CLASS = 0L;
    public static final String NO_ACTION = "0";
    public static final String SIGN_DIY = "diy"; // 自定义标签
    public static final String SIGN_NEW = "new"; // 新标签
    public static final String SIGN_HOT = "hot"; // 热门标签
    public static final String SIGN_VIP = "vip"; // vip标签

    private boolean mIsSelected = false;
    /**
     * Marks a placeholder item; placeholders never report that they need a download.
     */
    private boolean mIsEmpty;
    private boolean mIsDownloading = false;
    private String mId;
    private String mName;
    private String mIntro;
    private String mMotion;
    private String mImageUrl;
    private String mImageMd5;
    private String mFileUrl;
    private String mFileMd5;
    private String mType;
    private String mSign;
    /**
     * Once non-null, getFilePath returns this value as is instead of rebuilding it from id and
     * MD5.
     */
    private String mFilePath;
    private long mOrderBy;
    private long mClassifyId;
    private String mClassifyName;
    private int mDownloadProgress;
    private boolean mIsDiy = false;

    /**
     * Returns null for a null object or when id or file_url is absent, so callers must null-check;
     * other absent fields stay null.
     */
    public static XlpsActionItem parseItemFromStr(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        XlpsActionItem item = new XlpsActionItem();

        // The null fallback lets a missing key be detected; the one-argument optString used in
        // parseJSONArray returns an empty string instead.
        item.mId = obj.optString("id", null);
        if (item.mId == null) {
            return null;
        }

        item.mName = obj.optString("name", null);
        item.mIntro = obj.optString("intro", null);
        item.mMotion = obj.optString("motion", null);
        item.mImageUrl = obj.optString("image_url", null);
        item.mImageMd5 = obj.optString("image_md5", null);
        item.mFileUrl = obj.optString("file_url", null);
        if (item.mFileUrl == null) {
            return null;
        }

        item.mFileMd5 = obj.optString("file_md5", null);
        item.mType = obj.optString("type", null);
        item.mSign = obj.optString("sign", null);

        return item;
    }

    /**
     * Unlike parseItemFromStr, no object is rejected: missing keys become empty strings, or 0 for
     * orderBy, and only non-object entries are skipped. Type and image MD5 are not read, so they
     * stay null.
     */
    public static List<XlpsActionItem> parseJSONArray(JSONArray jsonArray, long classifyId, String classifyName) {
        List<XlpsActionItem> data = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    XlpsActionItem item = new XlpsActionItem();
                    // The feed's stickerId, icon and magic keys map to the id, image URL and file
                    // URL.
                    item.mId = json.optString("stickerId");
                    item.mName = json.optString("name");
                    item.mImageUrl = json.optString("icon");
                    item.mFileUrl = json.optString("magic");
                    item.mMotion = json.optString("motion");
                    item.mIntro = json.optString("description");
                    item.mSign = json.optString("sign");
                    item.mOrderBy = json.optLong("orderBy");
                    item.mFileMd5 = json.optString("magicMd5");
                    item.mClassifyId = classifyId;
                    item.mClassifyName = classifyName;

                    data.add(item);
                }
            }
        }
        return data;
    }

    public long getClassifyId() {
        return mClassifyId;
    }

    public String getClassifyName() {
        return mClassifyName;
    }

    /**
     * Creates the folder with its parents when absent and returns its path string, for example the
     * action path followed by /42 for id 42.
     */
    public String getDownloadDir() {
        String dir = SdkConfig.getActionPath() + "/" + mId;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public String getFileMd5() {
        return mFileMd5;
    }

    public String getFilePath() {
        //文件名为Md5
        //路径为path/Id/Md5.zip
        if (mFilePath == null) {
            // Computed only once; later changes to id or file MD5 are not picked up until
            // setFilePath(null) clears the cache.
            mFilePath = SdkConfig.getActionPath() + "/" + mId + "/" + mFileMd5 + ".zip";
        }
        return mFilePath;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public String getId() {
        return mId;
    }

    public String getImageMd5() {
        return mImageMd5;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getIntro() {
        return mIntro;
    }

    public String getMotion() {
        return mMotion;
    }

    public String getName() {
        return mName;
    }

    public String getSign() {
        return mSign;
    }

    public String getType() {
        return mType;
    }

    public long getmOrderBy() {
        return mOrderBy;
    }

    public boolean isDiy() {
        return mIsDiy;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    /**
     * 占位用的空 item
     */
    public boolean isEmpty() {
        return mIsEmpty;
    }

    public boolean isHot() {
        // Calling equals on the constant makes a null sign give false instead of throwing; isNew
        // works the same way.
        return SIGN_HOT.equals(mSign);
    }

    public boolean isNew() {
        return SIGN_NEW.equals(mSign);
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setClassifyId(long classifyId) {
        mClassifyId = classifyId;
    }

    public void setClassifyName(String classifyName) {
        mClassifyName = classifyName;
    }

    public void setDiy(boolean isDiy) {
        mIsDiy = isDiy;
        // The sign becomes the diy tag on every call, whatever the flag value.
        mSign = SIGN_DIY;
    }

    public void setDownloadProgress(int downloadProgress) {
        mDownloadProgress = downloadProgress;
    }

    public void setDownloading(boolean downloading) {
        mIsDownloading = downloading;
    }

    public void setEmpty(boolean empty) {
        mIsEmpty = empty;
    }

    public void setFileMd5(String fileMd5) {
        mFileMd5 = fileMd5;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setFileUrl(String fileUrl) {
        mFileUrl = fileUrl;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setImageMd5(String imageMd5) {
        mImageMd5 = imageMd5;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setIntro(String intro) {
        mIntro = intro;
    }

    public void setMotion(String motion) {
        mMotion = motion;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public void setSign(String sign) {
        mSign = sign;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setmOrderBy(long mOrderBy) {
        this.mOrderBy = mOrderBy;
    }

    /**
     * Whether the zip exists at the getFilePath location decides the answer; its contents and MD5
     * are not checked.
     */
    public boolean shouldDownload() {
        if (!isEmpty()) {
            String path = getFilePath();
            File file = new File(path);
            if (!file.exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Leaves out the order, the category id and name, and the DIY flag.
        return "XlpsActionItem{" +
                "mIsSelected=" + mIsSelected +
                ", mIsEmpty=" + mIsEmpty +
                ", mIsDownloading=" + mIsDownloading +
                ", mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mIntro='" + mIntro + '\'' +
                ", mMotion='" + mMotion + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mImageMd5='" + mImageMd5 + '\'' +
                ", mFileUrl='" + mFileUrl + '\'' +
                ", mFileMd5='" + mFileMd5 + '\'' +
                ", mType='" + mType + '\'' +
                ", mSign='" + mSign + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mDownloadProgress=" + mDownloadProgress +
                '}';
    }

    /**
     * Deletes the zip, then its folder; File.delete does not remove a non-empty directory, so the
     * folder goes only if nothing else is left in it.
     */
    public void tryRemoveFile() {
        String filepath = getFilePath();
        File file = new File(filepath);
        if (file != null && file.exists()) {
            file.delete();
            file.getParentFile().delete();
        }
    }
}
