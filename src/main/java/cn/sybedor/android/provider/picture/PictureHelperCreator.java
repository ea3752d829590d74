package cn.sybedor.android.provider.picture;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sybedor.android.provider.HelperCreator;
import cn.sybedor.android.utils.AccountDbHelperGroup;
import cn.sybedor.android.utils.KssDatabaseHelper;

/**
 * Makes the picture database of an account, with its tables and views.
 */
class PictureHelperCreator implements HelperCreator {
    static final String DATABASE = "picture.db";
    static final int DB_VERSION = 1;

    PictureHelperCreator(Context context) {
    }

    @Override
    public SQLiteOpenHelper createHelper(Context context, String account) {
        return new KssDatabaseHelper(context, AccountDbHelperGroup.getDatabaseName(account, DATABASE),
                DB_VERSION, PictureData.pictureTable, LocalPictureData.pictureTable,
                RemotePictureData.tableInfo, GeoCache.geoTable, PictureViewData.viewDefinition,
                LocalPictureViewData.viewTable, RemotePictureViewData.tableInfo);
    }
}
