/*
 * Reads upload records as UploadItem objects through the upload item URI. The base class receives
 * the URI and the column list. The lookups by gcid and by path each return only the latest upload,
 * and the path-list lookup hands the whole list to the inherited loadHelper against the file path
 * column.
 */
package com.cyvolio.shortvideo.provider;

import android.net.Uri;

import com.cyvolio.shortvideo.provider.dao.UploadItem;
import com.cyvolio.shortvideo.provider.dao.UploadItemDao;

import java.util.List;

public class UploadItemDataUtils extends AbsCommonDataUtils<UploadItem>{

    private Uri mUri = ProviderConstants.getContentUri(ProviderConstants.UPLOAD_ITEM_PATH);
    private String[] mUploadItemProjection = new String[]{
            UploadItemDao.Properties.Id.columnName,
            UploadItemDao.Properties.Gcid.columnName,
            UploadItemDao.Properties.Token.columnName,
            UploadItemDao.Properties.FileAbsolutePath.columnName,
            UploadItemDao.Properties.FileSummary.columnName,
            UploadItemDao.Properties.Title.columnName,
            UploadItemDao.Properties.Topic.columnName,
            UploadItemDao.Properties.UploadTime.columnName,
            UploadItemDao.Properties.UploadProgress.columnName,
            UploadItemDao.Properties.UploadState.columnName
    };
    
    public UploadItemDataUtils(Class<UploadItem> cls) {
        super(cls);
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
        SelectionBuilder sb = new SelectionBuilder();
        sb.where(UploadItemDao.Properties.Gcid.columnName + " =?", gcid);
        // The sort string carries " limit 1", which lands after ORDER BY in the query. As a result
        // the list holds at most one row: the one with the latest upload time.
        String orderBy = UploadItemDao.Properties.UploadTime.columnName + " DESC limit 1";
        return load(sb.getSelection(), sb.getSelectionArgs(), orderBy);
    }
    
    public List<UploadItem> loadByPath(String path) {
        SelectionBuilder sb = new SelectionBuilder();
        // Applies the same newest-only rule as loadByGcid, matched on the exact absolute path.
        sb.where(UploadItemDao.Properties.FileAbsolutePath.columnName + " =?", path);
        String orderBy = UploadItemDao.Properties.UploadTime.columnName + " DESC limit 1";
        return load(sb.getSelection(), sb.getSelectionArgs(), orderBy);
    }
    
    public List<UploadItem> loadByPathList(List<String> dataList) {
        return loadHelper(dataList, UploadItemDao.Properties.FileAbsolutePath.columnName);
    }

}
