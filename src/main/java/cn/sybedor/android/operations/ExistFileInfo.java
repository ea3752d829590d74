package cn.sybedor.android.operations;

/**
 * One entry of a cloud-drive folder as the file provider lists it, keyed by its name in the map
 * {@link OperationBaseActivity#onExistingFilesLoaded} receives.
 */
public class ExistFileInfo {
    public final String path;
    public final String name;
    /** The entry is in the folder's listing. */
    public final boolean exists;
    public final boolean isFolder;
    public final long size;
    public final String sha1;

    public ExistFileInfo(String path, String name, boolean exists, boolean isFolder, long size,
            String sha1) {
        this.path = path;
        this.name = name;
        this.exists = exists;
        this.isFolder = isFolder;
        this.size = size;
        this.sha1 = sha1;
    }
}
