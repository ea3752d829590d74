package com.cyvolio.shortvideolib.view.cutout;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.cyvolio.shortvideolib.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XlpsAlbumScanner {

    /**
     * Runs on the caller's thread and does nothing if the listener is null. Only the file-path
     * column is read. Rows with no path, or whose file no longer exists, are skipped. Any
     * exception, including a null cursor, is reported as onScannerFailed.
     */
    public void scanAlbum(final Context context, final AlbumScanListener listener) {
        if (listener != null) {
            try {
                List<XlpsPhoto> photos = new ArrayList<>();
                String[] projections = {MediaStore.Images.Media.DATA};
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, null, null, null);
                try {
                while (cursor.moveToNext()) {
                    XlpsPhoto photo = new XlpsPhoto();
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (FileUtil.isFileExisted(path)) {
                        File file = new File(path);
                        photo.setPath(path);
                        // The sort key is the file's last-modified time in milliseconds, not a
                        // media-store date.
                        photo.setCreateTime(file.lastModified());
                        Log.d("xlps_photo", "path=" + path + " time=" + file.lastModified());
                        photos.add(photo);
                    }
                }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                listener.onCompleted(photos);
            } catch (Exception e) {
                listener.onScannerFailed();
            }
        }
    }

    public interface AlbumScanListener {
        void onCompleted(List<XlpsPhoto> photos);
        void onScannerFailed();
    }

}
