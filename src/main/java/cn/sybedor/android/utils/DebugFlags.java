package cn.sybedor.android.utils;

import java.lang.reflect.Method;

/**
 * Debug switches read from system properties (set with "adb shell setprop NAME VALUE"); a switch
 * that isn't set keeps the default the caller gives.
 */
public final class DebugFlags {

    private DebugFlags() {
    }

    public static String getString(String name, String def) {
        String value = readProperty(name);
        return value == null || value.length() == 0 ? def : value;
    }

    /** "1", "true", "y", "yes" and "on" read as true; "0", "false", "n", "no", "off" as false. */
    public static boolean getBoolean(String name, boolean def) {
        String value = readProperty(name);
        if (value == null || value.length() == 0) {
            return def;
        }
        value = value.trim().toLowerCase();
        if (value.equals("1") || value.equals("true") || value.equals("y") || value.equals("yes")
                || value.equals("on")) {
            return true;
        }
        if (value.equals("0") || value.equals("false") || value.equals("n") || value.equals("no")
                || value.equals("off")) {
            return false;
        }
        return def;
    }

    public static boolean getFlag(String name, boolean def) {
        return getBoolean(name, def);
    }

    private static String readProperty(String name) {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method get = sp.getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Throwable e) {
            return System.getProperty(name);
        }
    }
}
