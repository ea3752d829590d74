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

    @Override
    public String toString() {
        return "VolumeInfo{" + volumeId + " at " + mountPath + "}";
    }
}
