/*
 * Opens the youliao_db database on the first call only, under a class lock, and then returns the
 * same process-wide session to every caller.
 */
package com.cyvolio.shortvideo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ResponseCacheSessionProvider {

  private static ResponseCacheDaoSession session;

  public static synchronized ResponseCacheDaoSession getResponseCacheSession(Context context) {
    if (session == null) {
      ResponseCacheDaoMaster.DropAllOpenHelper helper = new ResponseCacheDaoMaster.DropAllOpenHelper(context, "youliao_db", null);

      SQLiteDatabase db = helper.getWritableDatabase();
      session = new ResponseCacheDaoMaster(db).newSession();
    }

    return session;
  }
}
