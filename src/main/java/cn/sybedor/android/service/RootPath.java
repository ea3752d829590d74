package cn.sybedor.android.service;

/**
 * The root folder of the account's own files on the cloud drive, as the pickers and file
 * operations name it (KssFolder's share tree lies apart, under its share root).
 */
public final class RootPath {
    public static final String ROOT = "/";
    public static final String ROOT_PATH = ROOT;

    private RootPath() {
    }
}
