package cn.sybedor.android.utils;

/**
 * A storage volume of the phone: its id (stable across mounts) and where it is mounted.
 */
public class VolumeInfo {
    public final String volumeId;
    public final String mountPath;
    public final boolean primary;
    public final boolean mounted;

    public VolumeInfo(String volumeId, String mountPath, boolean primary, boolean mounted) {
        this.volumeId = volumeId;
        this.mountPath = mountPath;
        this.primary = primary;
        this.mounted = mounted;
    }

    /** The same volume: the same id. */
    @Override
    public boolean equals(Object o) {
        return o instanceof VolumeInfo && android.text.TextUtils.equals(volumeId, ((VolumeInfo) o).volumeId);
    }

    @Override
    public int hashCode() {
        return volumeId == null ? 0 : volumeId.hashCode();
    }

    @Override
    public String toString() {
        return "VolumeInfo{" + volumeId + " at " + mountPath + "}";
    }
}
