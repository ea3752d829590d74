package cn.sybedor.android.sdk.api;

/**
 * What the user a folder is shared with may do in it.
 */
public enum ShareAccess {
    read,
    write
}
