/*
 * Reads and writes upload records through the provider's uploaditem URI. It gives
 * AbsCommonDataUtils the URI and the column list it loads UploadItem objects with. Lookups by GCID
 * or by file path ask for only the newest match. update targets one row through the
 * uploaditem/<id> form.
 */
package com.cyvolio.shortvideolib.provider;

import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cyvolio.shortvideolib.provider.dao.UploadItem;

import java.util.List;

public class UploadItemDataUtils extends AbsCommonDataUtils<UploadItem> {
    private String[] mUploadItemProjection;
    private Uri mUri;

    public UploadItemDataUtils(Class<UploadItem> t) {
        super(t);
        mUri = ProviderConstants.getContentUri(ShortVideoNewProvider.UPLOAD_ITEM_PATH);
        // The trailing numbers give each column's position in the projection; for example,
        // UPLOAD_STATE is column 9.
        mUploadItemProjection = new String[] {
                "_id", // 0
                "GCID", // 1
                "TOKEN", // 2
                "FILE_ABSOLUTE_PATH", // 3
                "FILE_SUMMARY", // 4
                "TITLE", // 5
                "TOPIC", // 6
                "UPLOAD_TIME", // 7
                "UPLOAD_PROGRESS", // 8
                "UPLOAD_STATE" // 9
        };
    }

    @Override
    protected Uri getContentUri() {
        return mUri;
    }

    @Override
    protected String[] getProjection() {
        return mUploadItemProjection;
    }

    public List<UploadItem> loadByGcid(String gcid) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        selectionBuilder.where("GCID" + " =?", gcid);
        // Putting "limit 1" after the UPLOAD_TIME DESC sort keeps at most the newest matching row,
        // so the list has one item or is empty.
        List<UploadItem> uploadItems = load(selectionBuilder.getSelection(),
                selectionBuilder.getSelectionArgs(), "UPLOAD_TIME" + " DESC limit 1");
        return uploadItems;
    }

    public List<UploadItem> loadByPath(String path) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        selectionBuilder.where("FILE_ABSOLUTE_PATH" + " =?", path);
        List<UploadItem> uploadItems = load(selectionBuilder.getSelection(),
                selectionBuilder.getSelectionArgs(), "UPLOAD_TIME" + " DESC limit 1");
        return uploadItems;
    }

    public List<UploadItem> loadByPathList(List<String> pathList) {
        // Passes the column name so loadHelper matches rows against the given list of file paths.
        return loadHelper(pathList, "FILE_ABSOLUTE_PATH");
    }

    public void update(UploadItem uploadItem) {
        try {
            // Appending the id selects the provider's single-row form, so only the row whose _id
            // equals it is updated. A SQLiteException is printed, not rethrown.
            Uri updateUri = Uri.parse(getContentUri().toString() + "/" + uploadItem.getId());
            mContext.getContentResolver().update(updateUri, uploadItem.convertToContents(), null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
