package cn.sybedor.android.utils;

import java.lang.reflect.Array;

/**
 * Helpers over text spans.
 */
public final class SpanUtils {

    private SpanUtils() {
    }

    /** An empty array of the span type, as getSpans returns when it finds none. */
    @SuppressWarnings("unchecked")
    public static <T> T[] emptyArray(Class<T> type) {
        return (T[]) Array.newInstance(type, 0);
    }
}
