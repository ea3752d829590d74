package cn.sybedor.android.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the app: copying, moving, deleting trees, sizes, free space, permissions and the
 * app's storage folders.
 */
public final class FileUtils {

    private static final int BUFFER = 64 * 1024;

    private FileUtils() {
    }

    /** Copies in to out; neither stream is closed. */
    public static long copyTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    /** Copies the file's content to the stream, which stays open. */
    public static long copyTo(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return copyTo(in, out);
        } finally {
            IoUtils.closeQuietly(null, in);
        }
    }

    /** Writes the stream into the file (made with its folders), replacing it; in stays open. */
    public static void copyToFile(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Can't make folder " + parent);
        }
        OutputStream out = new FileOutputStream(dest);
        try {
            copyTo(in, out);
        } finally {
            IoUtils.closeQuietly(null, out);
        }
    }

    /** Copies a file, replacing dest. */
    public static void copy(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            copyToFile(in, dest);
        } finally {
            IoUtils.closeQuietly(null, in);
        }
        dest.setLastModified(src.lastModified());
    }

    /** Copies a file, replacing dest; false when it fails (a partial dest is removed). */
    public static boolean copyFile(File src, File dest) {
        // A source that can't be read fails before dest is touched.
        if (!src.isFile() || !src.canRead()) {
            return false;
        }
        try {
            copy(src, dest);
            return true;
        } catch (IOException e) {
            dest.delete();
            return false;
        }
    }

    /** Moves a file, by renaming when possible, else by copying and deleting the source. */
    public static boolean moveFile(File src, File dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        if (dest.exists() && !dest.delete()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        if (src.isFile() && copyFile(src, dest)) {
            src.delete();
            return true;
        }
        return false;
    }

    public static boolean move(File src, File dest) {
        return moveFile(src, dest);
    }

    /**
     * Makes ready to write the file: its folders exist and no earlier file of that name is left.
     */
    public static boolean prepareFile(File file) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                return false;
            }
            return file.delete();
        }
        return true;
    }

    /** Makes the folder with its parents; true when it exists afterwards. */
    public static boolean makeDirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs() || dir.isDirectory());
    }

    /** Deletes a file or a whole folder tree; true when nothing of it is left. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /** The size of a file, or of all files under a folder. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** Free bytes on the storage holding the path. */
    public static long getAvailableSize(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes();
    }

    /** Sets the permission bits ("0644", "775" ...) of a file; false when it fails. */
    public static boolean chmod(String path, String mode) {
        try {
            int bits = Integer.parseInt(mode, 8);
            File f = new File(path);
            boolean ok = f.setReadable((bits & 0444) != 0, (bits & 0044) == 0);
            ok &= f.setWritable((bits & 0222) != 0, (bits & 0022) == 0);
            ok &= f.setExecutable((bits & 0111) != 0, (bits & 0011) == 0);
            return ok;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Whether path lies under (or is) root; both are compared as normalized paths. */
    public static boolean isSubPath(String root, String path) {
        if (root == null || path == null) {
            return false;
        }
        String r = new File(root).getAbsoluteFile().toURI().normalize().getPath();
        String p = new File(path).getAbsoluteFile().toURI().normalize().getPath();
        if (r.endsWith(File.separator) && r.length() > 1) {
            r = r.substring(0, r.length() - 1);
        }
        return p.equals(r) || p.startsWith(r.equals(File.separator) ? r : r + File.separator);
    }

    public static boolean isUnder(String root, String path) {
        return isSubPath(root, path);
    }

    /**
     * The app's storage folder: on the external storage (the app's folder there) or the internal
     * one. With ignoreState false an external storage that isn't mounted gives null.
     */
    public static File getStorageDir(Context context, boolean external, boolean ignoreState) {
        if (external) {
            if (!ignoreState && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            File dir = context.getExternalFilesDir(null);
            return dir == null ? null : dir.getParentFile();
        }
        return context.getFilesDir().getParentFile();
    }

    public static File getStorageDir(Context context, boolean ignoreState) {
        File dir = getStorageDir(context, true, ignoreState);
        return dir != null ? dir : getStorageDir(context, false, ignoreState);
    }

    /** A folder of the app on the external (or internal) storage, made when missing; null if not possible. */
    public static File getAppDir(Context context, String subPath, boolean external) {
        File root = getStorageDir(context, external, false);
        if (root == null) {
            return null;
        }
        File dir = new File(root, subPath);
        return makeDirs(dir) ? dir : null;
    }

    /** The external storage's root, or null when it isn't mounted (writable when needWrite). */
    public static File getSdcardDir(Context context, boolean needWrite) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || (!needWrite && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }
}
