package cn.sybedor.android.service.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.webserver.TransferFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of the web service's transfers: the files offered for download, the files received,
 * the folder they are received into, the connected client and what runs now.
 */
class TransferInfoStore {
    private static final String TEMP_DIR = ".upload_tmp";

    private final Context mContext;
    private final Map<Integer, TransferFileInfo> mDownloads = new LinkedHashMap<Integer, TransferFileInfo>();
    private final List<TransferFileInfo> mUploads = new CopyOnWriteArrayList<TransferFileInfo>();
    private File mUploadDir;
    /** The connected client's address; -1 while none is (KscWebService reads -1 as "no client"). */
    private long mConIp = -1;
    private String mDownFile;
    private int mDownFlag;
    private String mUpFile;
    private int mUpFlag;

    TransferInfoStore(Context context) {
        mContext = context;
    }

    synchronized void reset() {
        mDownloads.clear();
        mUploads.clear();
        mConIp = -1;
        mDownFile = null;
        mDownFlag = 0;
        mUpFile = null;
        mUpFlag = 0;
    }

    synchronized long getConIp() {
        return mConIp;
    }

    synchronized void setConIp(long ip) {
        mConIp = ip;
    }

    synchronized void putDownload(File file) {
        TransferFileInfo info = new TransferFileInfo(file.getAbsolutePath(), 0);
        mDownloads.put(info.getId(), info);
    }

    synchronized Collection<TransferFileInfo> getDownloads() {
        return new ArrayList<TransferFileInfo>(mDownloads.values());
    }

    synchronized TransferFileInfo getDownFile(int id) {
        return mDownloads.get(id);
    }

    /** The path of the download the Uri names by its last segment, or null. */
    synchronized String getDownloadPath(Uri uri) {
        try {
            TransferFileInfo info = mDownloads.get(Integer.parseInt(uri.getLastPathSegment()));
            return info == null ? null : info.getPath();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Records the state of a download; the one last changed is reported as the current one. */
    synchronized void setDownFileInfo(TransferFileInfo info) {
        mDownloads.put(info.getId(), info);
        mDownFile = info.getPath();
        mDownFlag = info.getState();
    }

    synchronized String getDownFile() {
        return mDownFile;
    }

    synchronized int getDownFlag() {
        return mDownFlag;
    }

    synchronized List<TransferFileInfo> getUploadList() {
        return mUploads;
    }

    synchronized TransferFileInfo getUploadFileInfo(int id) {
        for (TransferFileInfo info : mUploads) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    synchronized void setUpLoadFileInfo(TransferFileInfo info) {
        mUpFile = info.getPath();
        mUpFlag = info.getState();
    }

    synchronized String getUpFile() {
        return mUpFile;
    }

    synchronized int getUpFlag() {
        return mUpFlag;
    }

    /** The folder uploads are received into (by default Download on the external storage). */
    synchronized File getUploadDir() {
        if (mUploadDir == null) {
            mUploadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        return mUploadDir;
    }

    synchronized void setUploadPath(String dir) {
        mUploadDir = dir == null ? null : new File(dir);
    }

    /** A new folder for the upload of that request to be written into; null when it can't be made. */
    synchronized File getTempUploadPath(String requestId) {
        File dir = new File(new File(getUploadDir(), TEMP_DIR), requestId);
        return FileUtils.makeDirs(dir) ? dir : null;
    }

    synchronized void removeTempUploadDir(String requestId) {
        FileUtils.delete(new File(new File(getUploadDir(), TEMP_DIR), requestId));
    }
}
