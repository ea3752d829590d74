package cn.sybedor.android.service.impl.backup.file;

import android.content.Context;
import android.os.FileObserver;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.VolumeHelper;
import cn.sybedor.android.utils.VolumeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The backup configuration of one account for one backup service, kept in the service's file for
 * the account (e.g. files/backup_image_ACCOUNT.conf): a JSON object whose "entries" array holds
 * the folders to back up, each {"name", "path", "depth", "name_type", "expand_driver",
 * "enabled"}. Without a file the camera folder is taken by the image and video backups and
 * nothing by the others. Loading again tells the listeners each entry that changed; a watched
 * configuration also tells them when its file is written.
 */
public class BackupConfig {

    private static final String TAG = "BackupConfig";

    /** The folders taken without a configuration file, by the file's prefix. */
    private static final String DEFAULT_CAMERA =
            "{\"entries\":[{\"name\":\"Camera\",\"path\":\"/DCIM\",\"depth\":3,\"expand_driver\":true}]}";

    public final String account;
    private final Context mContext;
    private final File mFile;
    private final LinkedHashMap<String, BackupFileEntry> mEntries = new LinkedHashMap<String, BackupFileEntry>();
    private final ArrayList<SettingChangeListener> mListeners = new ArrayList<SettingChangeListener>();
    private FileObserver mWatcher;

    public BackupConfig(Context context, String account, File file, boolean watch) {
        mContext = context;
        this.account = account;
        mFile = file;
        try {
            load();
        } catch (IOException e) {
            Logger.e(TAG, "Failed load backup setting " + file, e);
        }
        if (watch && file.getParentFile() != null) {
            final String fileName = file.getName();
            mWatcher = new FileObserver(file.getParentFile().getAbsolutePath(),
                    FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
                @Override
                public void onEvent(int event, String path) {
                    if (TextUtils.equals(fileName, path)) {
                        notifyFileChanged();
                    }
                }
            };
            mWatcher.startWatching();
        }
    }

    private void notifyFileChanged() {
        SettingChangeListener[] listeners;
        synchronized (mListeners) {
            listeners = mListeners.toArray(new SettingChangeListener[mListeners.size()]);
        }
        for (SettingChangeListener l : listeners) {
            l.onSettingChanged(account);
        }
    }

    private String readConfig() throws IOException {
        if (!mFile.exists()) {
            String name = mFile.getName();
            if (name.startsWith("backup_image_") || name.startsWith("backup_video_")) {
                return DEFAULT_CAMERA;
            }
            return null;
        }
        InputStream in = new FileInputStream(mFile);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Reads the configuration again; true when an entry was added, removed or changed (each one is
     * told to the listeners).
     */
    public boolean load() throws IOException {
        LinkedHashMap<String, BackupFileEntry> loaded = new LinkedHashMap<String, BackupFileEntry>();
        String text = readConfig();
        if (text != null) {
            VolumeInfo[] volumes = VolumeHelper.getMountedVolumes(mContext);
            try {
                JSONArray entries = new JSONObject(text).optJSONArray("entries");
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    BackupFileEntry entry = BackupFileEntry.fromJson(entries.getJSONObject(i), volumes);
                    loaded.put(entry.name, entry);
                }
            } catch (JSONException e) {
                throw new IOException("Bad backup setting " + mFile, e);
            }
        }

        ArrayList<BackupFileEntry[]> changes = new ArrayList<BackupFileEntry[]>();
        synchronized (mEntries) {
            for (BackupFileEntry old : mEntries.values()) {
                BackupFileEntry now = loaded.get(old.name);
                if (now == null) {
                    changes.add(new BackupFileEntry[] { old, null });
                } else if (!TextUtils.equals(old.pattern, now.pattern)
                        || old.isEnabled() != now.isEnabled() || old.depth != now.depth
                        || !java.util.Arrays.equals(old.getLocations(), now.getLocations())) {
                    changes.add(new BackupFileEntry[] { old, now });
                }
            }
            for (BackupFileEntry now : loaded.values()) {
                if (!mEntries.containsKey(now.name)) {
                    changes.add(new BackupFileEntry[] { null, now });
                }
            }
            mEntries.clear();
            mEntries.putAll(loaded);
        }

        SettingChangeListener[] listeners;
        synchronized (mListeners) {
            listeners = mListeners.toArray(new SettingChangeListener[mListeners.size()]);
        }
        for (BackupFileEntry[] change : changes) {
            for (SettingChangeListener l : listeners) {
                l.onSettingChanged(account, change[0], change[1]);
            }
        }
        return !changes.isEmpty();
    }

    public void addListener(SettingChangeListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /** Stops watching the file and forgets the listeners. */
    public void release() {
        if (mWatcher != null) {
            mWatcher.stopWatching();
            mWatcher = null;
        }
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    /** True when any entry is on. */
    public boolean isEnabled() {
        synchronized (mEntries) {
            for (BackupFileEntry e : mEntries.values()) {
                if (e.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public Set getEntryNames() {
        synchronized (mEntries) {
            return new HashSet<String>(mEntries.keySet());
        }
    }

    public BackupFileEntry getEntry(String name) {
        synchronized (mEntries) {
            return mEntries.get(name);
        }
    }

    /**
     * The enabled entries that take the path: with mode 0 the path is a folder, with mode 1 a file
     * (its folder is tested). A folder is taken when it lies at most the entry's depth below one of
     * its locations.
     */
    public Set<BackupFileEntry> getEntries(String path, int mode) {
        String dir = path;
        if (mode == 1) {
            File parent = new File(path).getParentFile();
            dir = parent == null ? path : parent.getAbsolutePath();
        }
        HashSet<BackupFileEntry> result = new HashSet<BackupFileEntry>();
        synchronized (mEntries) {
            for (BackupFileEntry e : mEntries.values()) {
                int d = e.isEnabled() ? e.getDirDepth(dir) : -1;
                if (d >= 0 && d <= e.depth) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    /**
     * True when an enabled entry takes the folder: within its depth (recursive) or as one of its
     * locations itself.
     */
    public boolean coversPath(String path, boolean recursive) {
        synchronized (mEntries) {
            for (BackupFileEntry e : mEntries.values()) {
                int d = e.isEnabled() ? e.getDirDepth(path) : -1;
                if (d == 0 || (recursive && d > 0 && d <= e.depth)) {
                    return true;
                }
            }
        }
        return false;
    }
}
