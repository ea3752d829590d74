package cn.sybedor.android.service.impl.backup.file;

import android.content.Context;
import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Watches a backup folder and the folders below it, down to the given depth (its mask), and
 * tells the listeners each event in the event mask with the path relative to the watched folder.
 * Folders created or moved in while watching are watched too, within the depth.
 */
class BackupSettings {

    private final String mPath;
    private final File mDirectory;
    private final int mDepth;
    private final int mEventMask;
    private final ArrayList<ObserverListener> mListeners = new ArrayList<ObserverListener>();
    /** Watcher per relative folder path ("" for the folder itself). */
    private final HashMap<String, FileObserver> mWatchers = new HashMap<String, FileObserver>();
    private boolean mWatching;

    BackupSettings(Context context, String path, int depth, int eventMask) {
        mPath = path;
        mDirectory = new File(path);
        mDepth = depth;
        mEventMask = eventMask;
    }

    public void addListener(ObserverListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public String getPath() {
        return mPath;
    }

    public File getDirectory() {
        return mDirectory;
    }

    /** How many folder levels below the folder are watched. */
    public int getMask() {
        return mDepth;
    }

    public synchronized void startWatching() {
        if (mWatching) {
            return;
        }
        mWatching = true;
        watch("", mDirectory, 0);
    }

    public synchronized void stopWatching() {
        mWatching = false;
        for (FileObserver o : mWatchers.values()) {
            o.stopWatching();
        }
        mWatchers.clear();
    }

    private void watch(final String rel, File dir, final int level) {
        if (!dir.isDirectory() || mWatchers.containsKey(rel)) {
            return;
        }
        FileObserver observer = new FileObserver(dir.getAbsolutePath(),
                mEventMask | FileObserver.CREATE | FileObserver.MOVED_TO
                        | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF) {
            @Override
            public void onEvent(int event, String name) {
                dispatch(rel, level, event, name);
            }
        };
        mWatchers.put(rel, observer);
        observer.startWatching();
        if (level < mDepth) {
            File[] children = dir.listFiles(new DirectoryFilter());
            if (children != null) {
                for (File child : children) {
                    watch(join(rel, child.getName()), child, level + 1);
                }
            }
        }
    }

    private static String join(String rel, String name) {
        if (name == null || name.length() == 0) {
            return rel;
        }
        return rel.length() == 0 ? name : rel + File.separator + name;
    }

    void dispatch(String rel, int level, int event, String name) {
        String path = join(rel, name);
        int code = event & FileObserver.ALL_EVENTS;
        synchronized (this) {
            if (!mWatching) {
                return;
            }
            if ((code == FileObserver.CREATE || code == FileObserver.MOVED_TO) && level < mDepth) {
                watch(path, new File(mDirectory, path), level + 1);
            } else if ((code == FileObserver.DELETE_SELF || code == FileObserver.MOVE_SELF)
                    && rel.length() > 0) {
                FileObserver gone = mWatchers.remove(rel);
                if (gone != null) {
                    gone.stopWatching();
                }
            }
        }
        if ((event & mEventMask) == 0) {
            return;
        }
        ObserverListener[] listeners;
        synchronized (mListeners) {
            listeners = mListeners.toArray(new ObserverListener[mListeners.size()]);
        }
        for (ObserverListener l : listeners) {
            l.onEvent(this, event, path);
        }
    }
}
