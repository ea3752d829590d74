/*
 * Runs in the background to fetch a zip from a URL into a download directory, unpack it, and move
 * the unpacked top folder to the package directory. It then records the first file in that folder
 * as a local entry in the content provider's MV and music tables. The three steps are chained with
 * short-circuit logic, so a failure stops every later step. The result is routed on the main
 * thread to two empty hooks for subclasses. Progress is published first as a pair (0, expected
 * length) and then as single values taken from the wrapped input stream.
 */
package com.duanqu.qupaiui.editor.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.render.SceneFactoryClientImpl;
import com.duanqu.qupai.stage.resource.MVTemplate;
import com.duanqu.qupaiui.QupaiSDK;
import com.duanqu.qupaiui.editor.VideoEditBean;
import com.duanqu.qupaiui.provider.ProviderUris;
import com.duanqu.qupaiui.utils.ProgressReportingInputStream;
import com.duanqu.qupaiui.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadMusic extends AsyncTask<Void, Integer, Boolean> implements ProgressReportingInputStream.OnProgressListener {

    private final URL mUrl;

    protected final File mPackageDir;


    private final String mDownloadDir;

    private final File mDownloadFile;

    private static final String TAG = "DownloadMusicTask";

    public static final int FILE_MAX_LENGTH = 10 * 1024 * 1024;


    private final VideoEditBean _Info;
    private Context mContext;

    private ProviderUris mProviderUris;
    public interface Callback{
        void onProgress();
        void onComplete();
    }

    /**
     * Prepares the target directory and deletes any earlier file with the same name. If mkdirs
     * fails, the failure is only logged and the later file open fails inside download instead.
     */
    public DownloadMusic(Context context,URL url, File packageDir, String downloadDir,
                              String packageInDownloadDir, VideoEditBean info, AssetRepository mRepository) {


        mPackageDir = packageDir;
        mDownloadDir = downloadDir;
        mUrl = url;
        _Info = info;
        mContext = context;
        mProviderUris = new ProviderUris(mContext);
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e(TAG, "mkdirs failed");
            }
        }
        mDownloadFile = new File(downloadDir, packageInDownloadDir);
        if (mDownloadFile.exists()) {
            mDownloadFile.delete();
        }
    }

    /**
     * Returns the number of bytes written, or -1 when an IOException stops the loop early. Both
     * streams are closed here, so callers must not reuse them.
     */
    private int copy(InputStream input, OutputStream output) {
        // The buffer matches the size of both buffered wrappers, so each read and write moves up
        // to 8 KiB.
        final int size = 1024 * 8;
        byte[] buffer = new byte[size];
        BufferedInputStream bis = new BufferedInputStream(input, size);
        BufferedOutputStream bos = new BufferedOutputStream(output, size);

        int count = 0, n = 0;
        try {
            while ((n = bis.read(buffer, 0, size)) != -1) {
                bos.write(buffer, 0, n);
                count += n;
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            count = -1;
        } finally {
            // The output is closed before the input, so buffered bytes reach the file even if
            // closing the input then fails.
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    private boolean download(URL u, File f) {
        final URLConnection conn;
        try {
            conn = u.openConnection();
        } catch (IOException e) {
            Log.e(TAG, "download failed", e);
            return false;
        }

        // getContentLength is -1 when the server sends no length. Any value of zero or less
        // publishes the 10 MiB constant as the progress ceiling instead.
        final int length = conn.getContentLength();
        if(length <= 0) { // -1
            publishProgress(0, FILE_MAX_LENGTH);
        } else {
            publishProgress(0, length);
        }


        InputStream is = null;
        try {
            is = conn.getInputStream();
        } catch (IOException e) {
            Log.e(TAG, "download failed", e);
            return false;
        }
        is = new ProgressReportingInputStream(is, this);

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f);
            // For example, a length of 500 with 500 bytes copied passes. If only 400 are copied,
            // the download fails. A reported length of 0 fails unless the body is empty.
            int byteCopied = copy(is, os);
            // A failed copy is always rejected. A short copy is caught only when the length is
            // known. With -1, any completed count is accepted, including zero.
            if (byteCopied < 0 || (byteCopied != length && length != -1)) {
                Log.e(TAG, "Download incomplete bytesCopied=" + byteCopied + ", length" + length);
                return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    private boolean handleMvResource(File asset_dir){
        boolean result=false;
        if(asset_dir.exists()){
            String localPath=null,iconUrl=null;
            File[] files = asset_dir.listFiles();
            if(files.length>0){
             localPath="file://"+files[0].getAbsolutePath();
             iconUrl = "file://"+ files[0].getAbsolutePath();
            }
            insertSharedMvRecordInDB(localPath,iconUrl);
            insertMusicMvRecordInDB(localPath,iconUrl);
            result=true;
        }
        return  result;
    }
    private void insertMusicMvRecordInDB(String localPath,String url){
        Uri uri = mProviderUris.MUSIC;
        ContentValues values = new ContentValues();
        if(isRecordInDB(9,_Info.getID())){

        }else {
            JSONSupport jsonSupport = QupaiSDK.getJSONSupport();
            SceneFactoryClientImpl sceneFactory = new SceneFactoryClientImpl(mContext,jsonSupport);
            MVTemplate template= sceneFactory.readShaderMV(url);
            if(template!=null){
                values.put("ID", _Info.getID());
                values.put("name", template.musicName);
                values.put("recommend", 1);
                values.put("isLocal", 1);
                values.put("localPath", localPath);
                values.put("iconUrl", url);
                values.put("url", "");
                values.put("resourceType", 9);
                values.put("description", "");
                values.put("downloadTime", System.currentTimeMillis());
                values.put("font_type", 0);
                mContext.getContentResolver().insert(uri, values);
            }
        }
    }

    private void insertSharedMvRecordInDB(String localPath,String url){
        Uri uri = mProviderUris.MV;
        ContentValues values = new ContentValues();
        // An existing type-7 record only gets its time, local flag and path refreshed, and its
        // iconUrl and name stay as they were. The selection is null, so the provider must filter
        // by the two arguments, type then ID.
        if(isRecordInDB(7,_Info.getID())){
            values.put("downloadTime", System.currentTimeMillis());
            values.put("isLocal", 1);
            values.put("localPath", localPath);
            List<String> param = new ArrayList<String>();
            param.add(String.valueOf(7));
            param.add(String.valueOf(_Info.getID()));
            mContext.getContentResolver().update(uri, values, null, param.toArray(new String[param.size()]));

        }else {
            values.put("ID", _Info.getID());
            values.put("name", _Info.getTitle());
            values.put("recommend", 1);
            values.put("isLocal", 1);
            values.put("localPath", localPath);
            values.put("iconUrl", url);
            values.put("url", "");
            values.put("resourceType", 7);
            values.put("description", "");
            values.put("downloadTime", System.currentTimeMillis());
            values.put("font_type", 0);
            mContext.getContentResolver().insert(uri, values);
        }
    }

    /**
     * Queries the RESOURCE uri whatever the type. With a null selection, the provider decides how
     * the arguments filter rows. The loop only drains the cursor, so any returned row makes this
     * true.
     */
    private boolean isRecordInDB(int type, long ID){
        boolean isInDb = false;
        List<String> param = new ArrayList<String>();
        param.add(String.valueOf(type));
        param.add(String.valueOf(ID));
        Cursor cursor = mContext.getContentResolver().query(mProviderUris.RESOURCE, null, null, param.toArray(new String[param.size()]), null);
        if(cursor!=null){
            while (cursor.moveToNext()){
                isInDb = true;
            }
            cursor.close();
        }
        return isInDb;
    }

    private boolean unZip(String zipPath, String dirPath) {
        boolean result = false;
        try {
            // The zip is unpacked into the download directory, and the name of its root folder is
            // used to locate that folder for the move into mPackageDir.
            String rDirName = ZipUtils.unzipRDirName(zipPath, dirPath);
            File f = new File(dirPath, rDirName);
            // File.renameTo reports failure by returning false rather than throwing, and a false
            // result stops doInBackground before any database write.
            result = f.renameTo(mPackageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected File getAssetPackageDir() {
        return mPackageDir;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The order matters. The zip is unpacked only after a complete download, and records are
        // written only after the package folder is in place.
        return download(mUrl, mDownloadFile) && unZip(mDownloadFile.getAbsolutePath(), mDownloadDir)
                && handleMvResource(mPackageDir);
    }

    @Override
    protected final void onPostExecute(Boolean result) {

        Log.d("onPostExecute", "result: " + result);
        if (result) {
            onDownloadSuccess();
        } else {
            onDownloadFailure();
        }
    }

    protected void onDownloadFailure() {
    }

    protected void onDownloadSuccess() {
    }

    /**
     * Publishes one value, unlike the pair sent from download, so a progress receiver sees both
     * shapes. The cast to int wraps for totals above Integer.MAX_VALUE.
     */
    @Override
    public void onProgress(long total) {
        publishProgress((int)total);
    }
}
