package cn.sybedor.android.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes of the phone and where a file lies on them.
 */
public final class VolumeHelper {

    /** The id of the primary (built-in) storage. */
    public static final String PRIMARY_ID = "primary";

    private VolumeHelper() {
    }

    /** Every storage volume, mounted or not; the primary one first. */
    public static VolumeInfo[] getVolumes(Context context) {
        List<VolumeInfo> result = new ArrayList<VolumeInfo>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm != null) {
            try {
                for (StorageVolume v : sm.getStorageVolumes()) {
                    File dir = v.getDirectory();
                    if (dir == null) {
                        continue;
                    }
                    String id = v.isPrimary() ? PRIMARY_ID : (v.getUuid() != null ? v.getUuid() : dir.getPath());
                    VolumeInfo info = new VolumeInfo(id, dir.getAbsolutePath(), v.isPrimary(),
                            Environment.MEDIA_MOUNTED.equals(v.getState()));
                    if (v.isPrimary()) {
                        result.add(0, info);
                    } else {
                        result.add(info);
                    }
                }
            } catch (RuntimeException e) {
                result.clear();
            }
        }
        if (result.isEmpty()) {
            File dir = Environment.getExternalStorageDirectory();
            result.add(new VolumeInfo(PRIMARY_ID, dir.getAbsolutePath(), true,
                    Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())));
        }
        return result.toArray(new VolumeInfo[result.size()]);
    }

    /** The mounted volumes. */
    public static VolumeInfo[] getMountedVolumes(Context context) {
        List<VolumeInfo> result = new ArrayList<VolumeInfo>();
        for (VolumeInfo v : getVolumes(context)) {
            if (v.mounted) {
                result.add(v);
            }
        }
        return result.toArray(new VolumeInfo[result.size()]);
    }

    /** Where the file lies among the volumes: the volume with the longest mount path holding it. */
    public static FileLocation getLocation(File file, VolumeInfo[] volumes) {
        String abs = file.getAbsolutePath();
        VolumeInfo best = null;
        if (volumes != null) {
            for (VolumeInfo v : volumes) {
                if (FileUtils.isSubPath(v.mountPath, abs)
                        && (best == null || v.mountPath.length() > best.mountPath.length())) {
                    best = v;
                }
            }
        }
        if (best == null) {
            return new FileLocation(null, abs, abs);
        }
        String rel = abs.substring(best.mountPath.length());
        return new FileLocation(best, rel.length() == 0 ? "/" : rel, abs);
    }

    public static FileLocation getLocation(Context context, File file) {
        return getLocation(file, getVolumes(context));
    }

    /** The file at the path within the volume of that id, or null when the volume isn't there. */
    public static File resolveFile(String volumeId, String path, VolumeInfo[] volumes) {
        if (volumes != null) {
            for (VolumeInfo v : volumes) {
                if (v.volumeId.equals(volumeId)) {
                    return new File(v.mountPath, path == null ? "" : path);
                }
            }
        }
        return volumeId == null && path != null ? new File(path) : null;
    }
}
