package cn.sybedor.android.utils;

import android.database.Cursor;

import cn.sybedor.android.log.Logger;

import java.io.Closeable;
import java.lang.reflect.Method;

/**
 * Closes streams, readers, cursors and other resources without throwing; a failure is logged
 * under the caller's tag (none with a null tag). The several names the callers use share one body.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(String tag, Object resource) {
        if (resource == null) {
            return;
        }
        try {
            if (resource instanceof Cursor) {
                Cursor cursor = (Cursor) resource;
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } else if (resource instanceof Closeable) {
                ((Closeable) resource).close();
            } else {
                // Other resources (HTTP requests and entities ...) with a close/abort/consume method.
                Method method = findMethod(resource.getClass(), "close", "abort", "consumeContent");
                if (method != null) {
                    method.invoke(resource);
                }
            }
        } catch (Throwable e) {
            if (tag != null) {
                Logger.warn(tag, "Failed close " + resource.getClass().getName(), e);
            }
        }
    }

    private static Method findMethod(Class<?> cls, String... names) {
        for (String name : names) {
            try {
                return cls.getMethod(name);
            } catch (NoSuchMethodException e) {
                // try the next name
            }
        }
        return null;
    }

    public static void close(String tag, Object resource) {
        closeQuietly(tag, resource);
    }

    public static void closeCursor(String tag, Object resource) {
        closeQuietly(tag, resource);
    }

    public static void closeSilently(String tag, Object resource) {
        closeQuietly(tag, resource);
    }

    public static void safeClose(String tag, Object resource) {
        closeQuietly(tag, resource);
    }
}
