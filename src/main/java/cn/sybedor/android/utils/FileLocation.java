package cn.sybedor.android.utils;

/**
 * Where a file lies: the volume (null when on none known), its path within the volume (starting
 * with "/") and its absolute path.
 */
public class FileLocation {
    public final VolumeInfo volume;
    public final String path;
    public final String absolutePath;

    public FileLocation(VolumeInfo volume, String path, String absolutePath) {
        this.volume = volume;
        this.path = path;
        this.absolutePath = absolutePath;
    }

    /** The same place: the same absolute path. */
    @Override
    public boolean equals(Object o) {
        return o instanceof FileLocation
                && android.text.TextUtils.equals(absolutePath, ((FileLocation) o).absolutePath);
    }

    @Override
    public int hashCode() {
        return absolutePath == null ? 0 : absolutePath.hashCode();
    }
}
