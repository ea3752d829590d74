package cn.sybedor.android.sdk;

/**
 * How a folder listing is ordered.
 */
public enum SortType {
    name,
    time,
    size,
    type
}
