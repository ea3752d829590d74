package cn.sybedor.android.service.impl.backup.file;

import android.text.TextUtils;

import cn.sybedor.android.utils.FileLocation;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.VolumeInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * One folder entry of an account's backup configuration ({@link BackupConfig}): the group name
 * the files are backed up under, the folder path within a volume, how deep below it files are
 * taken, the name type of the backed-up files, whether the folder is taken on every mounted
 * volume (expandDriver) or only on the primary one, and whether the entry is on.
 */
public class BackupFileEntry {

    public final String name;
    /** The folder within a volume, e.g. "/DCIM". */
    public final String path;
    /** The text the entry was configured from; an entry with the same text covers the same files. */
    public final String pattern;
    public final int depth;
    public final int nameType;
    public final boolean expandDriver;
    private final boolean enabled;
    private final FileLocation[] locations;

    BackupFileEntry(String name, String path, int depth, int nameType, boolean expandDriver,
            boolean enabled, String pattern, VolumeInfo[] volumes) {
        this.name = name;
        this.path = path.startsWith("/") ? path : "/" + path;
        this.depth = depth;
        this.nameType = nameType;
        this.expandDriver = expandDriver;
        this.enabled = enabled;
        this.pattern = pattern;
        ArrayList<FileLocation> list = new ArrayList<FileLocation>();
        if (volumes != null) {
            for (VolumeInfo v : volumes) {
                if (v.mounted && (expandDriver || v.primary)) {
                    list.add(new FileLocation(v, this.path,
                            new File(v.mountPath, this.path.substring(1)).getAbsolutePath()));
                }
            }
        }
        locations = list.toArray(new FileLocation[list.size()]);
    }

    /** Reads an entry of the configuration file. */
    static BackupFileEntry fromJson(JSONObject o, VolumeInfo[] volumes) throws JSONException {
        return new BackupFileEntry(o.getString("name"), o.getString("path"),
                o.optInt("depth", 0), o.optInt("name_type", 0), o.optBoolean("expand_driver", false),
                o.optBoolean("enabled", true), o.toString(), volumes);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The folder on each volume it is taken from. */
    public FileLocation[] getLocations() {
        return locations.clone();
    }

    public String getRootPath() {
        return path;
    }

    /**
     * The location holding the file or folder (the location itself or below it), null when none
     * does.
     */
    public FileLocation getLocation(File file) {
        String abs = file.getAbsolutePath();
        for (FileLocation l : locations) {
            if (TextUtils.equals(l.absolutePath, abs) || FileUtils.isSubPath(l.absolutePath, abs)) {
                return l;
            }
        }
        return null;
    }

    /**
     * How many folders below a location the directory lies (0 for the location itself), -1 when it
     * lies under none.
     */
    int getDirDepth(String dir) {
        for (FileLocation l : locations) {
            if (TextUtils.equals(l.absolutePath, dir)) {
                return 0;
            }
            if (FileUtils.isSubPath(l.absolutePath, dir)) {
                String rest = dir.substring(l.absolutePath.length());
                int n = 0;
                for (String part : rest.split(File.separator)) {
                    if (part.length() > 0) {
                        n++;
                    }
                }
                return n;
            }
        }
        return -1;
    }
}
