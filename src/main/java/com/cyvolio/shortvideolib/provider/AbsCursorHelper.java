/*
 * Base for row objects that move between a cursor and ContentValues: subclasses fill themselves
 * from the current cursor row in initFromCursor and produce insert values in convertToContents.
 * The static helpers create instances by reflection and walk a cursor from its first row to its
 * last, building one object per row.
 */
package com.cyvolio.shortvideolib.provider;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideolib.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCursorHelper {
    private static final String TAG = "cursorhelper";

    /**
     * 根据传进来的cursor，和T,创建一个T的实例，并帮实例的初始化调用到Object的initFromCursor
     * 方法，代表着不是只通过构造方法来完成整个初始化的动作
     */
    public static <T extends AbsCursorHelper> T createFromCursor(Cursor cursor, Class<T> clazz) {
        // Reads only the row the cursor is on and does not move it; a null cursor, or a class that
        // newInstance cannot build, gives null.
        T object = null;
        if (cursor != null) {
            try {
                object = clazz.newInstance();
                object.initFromCursor(cursor);
            } catch (InstantiationException aE) {
                DebugLog.d(TAG, aE.getMessage());
            } catch (IllegalAccessException e) {
                DebugLog.d(TAG, e.getMessage());
            }

        }
        return object;
    }

    /**
     * @param prototypeObject 会根据第二个参数的类型来创建列表期望接收的类型，相当于定义期望数据的类型
     */
    public static <T extends AbsCursorHelper> List<T> createListFromCursor(Cursor aCursor, Class<T> prototypeObject) {
        List<T> helperList = new ArrayList<T>();
        // A null or empty cursor gives an empty list; the cursor is left past its last row and is
        // not closed here.
        if ((aCursor != null) && (aCursor.moveToFirst())) {
            do {
                T helperOject = createFromCursor(aCursor, prototypeObject);
                if (helperOject != null)
                    helperList.add(helperOject);
            } while (aCursor.moveToNext());
        }
        return helperList;
    }

    /**
     * 该方法将对应cursor清单的值转化为对应的class的值
     */
    public abstract void initFromCursor(Cursor aCursor);

    public abstract ContentValues convertToContents();
}
