/* Stand-in for the closed Qupai video SDK (device quirks), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.quirks;

import com.duanqu.qupai.media.ColorRange;

import java.util.EnumMap;
import java.util.Map;

/** The device's quirk values; each has a default until one is stored. */
public final class QuirksStorage {

    private static final Map<Quirk, Object> VALUES = new EnumMap<>(Quirk.class);

    private QuirksStorage() {
    }

    public static synchronized Object get(Quirk quirk) {
        Object value = VALUES.get(quirk);
        if (value == null && quirk == Quirk.CAMERA_COLOR_RANGE) {
            return ColorRange.MPEG;
        }
        return value;
    }

    public static synchronized void put(Quirk quirk, Object value) {
        VALUES.put(quirk, value);
    }
}
