package cn.sybedor.android.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Temporary files of the app in its cache folder (the external one when asked for and there):
 * made on demand, deleted when released.
 */
public class TempFileManager {
    private static TempFileManager sInternal;
    private static TempFileManager sExternal;

    private final File mDir;
    private final Set<File> mFiles = new HashSet<File>();

    private TempFileManager(File dir) {
        mDir = dir;
    }

    public static synchronized TempFileManager getInstance(Context context, boolean external) {
        if (external) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                if (sExternal == null) {
                    sExternal = new TempFileManager(new File(dir, "tmp"));
                }
                return sExternal;
            }
        }
        if (sInternal == null) {
            sInternal = new TempFileManager(new File(context.getCacheDir(), "tmp"));
        }
        return sInternal;
    }

    /** A new, not yet existing file name in the temporary folder. */
    public synchronized File createFile() throws IOException {
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            throw new IOException("Can't make " + mDir);
        }
        File f = File.createTempFile("tmp", null, mDir);
        f.delete();
        mFiles.add(f);
        return f;
    }

    /** Deletes the file. */
    public synchronized void release(File file) {
        if (file != null) {
            mFiles.remove(file);
            file.delete();
        }
    }
}
