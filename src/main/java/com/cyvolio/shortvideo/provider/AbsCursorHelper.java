/*
 * Base type for row objects that fill themselves from the cursor's current row and convert back to
 * ContentValues for inserts. The static helpers create instances by reflection with
 * clazz.newInstance, so subclasses need an accessible no-argument constructor.
 */
package com.cyvolio.shortvideo.provider;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideo.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCursorHelper {
    private static final String TAG = "cursorhelper";

    public abstract void initFromCursor(Cursor cursor);

    /**
     * Returns null when the cursor is null or instantiation fails; the cursor position is left
     * unchanged.
     */
    public static <T extends AbsCursorHelper> T createFromCursor(Cursor cursor, Class<T> clazz) {
        T t = null;
        if (cursor != null) {
            try {
                t = clazz.newInstance();
                t.initFromCursor(cursor);
            } catch (InstantiationException e) {
                LogUtils.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
        return t;
    }

    public static <T extends AbsCursorHelper> List<T> createListFromCursor(Cursor cursor, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        if (cursor != null) {
            T t;
            // An empty cursor gives an empty list, and rows whose instance could not be created
            // are skipped, so the list can be shorter than the row count.
            boolean isSucc = cursor.moveToFirst();
            if (!isSucc)
                return list;
            do {
                t = AbsCursorHelper.createFromCursor(cursor, clazz);
                if (t != null) {
                    list.add(t);
                }
            } while (cursor.moveToNext());
        }
        return list;
    }

    public abstract ContentValues convertToContents();
}
