package cn.sybedor.android.sdk;

/**
 * The field a metadata query orders its children by.
 */
public enum FileFields {
    name,
    size,
    modify_time,
    create_time
}
