/*
 * Static helpers for files on external storage and app directories: recursive delete and size,
 * stream copy, MD5, text read and write, free-space checks, media scanning, and building cache and
 * data paths from a Context. The only shared state is the path constant captured when the class
 * loads. deletes and deleteChildren call each other to walk a directory tree, while
 * RecursionDeleteFile and getDirSize recurse on their own. The path getters return null or an
 * empty string when the storage they need is unavailable, so callers must check before use.
 */
package com.cyvolio.shortvideolib.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    // 外部存储根目录路径
    public static final String DEFAULT_SDPATH = Environment.getExternalStorageDirectory().getPath();

    /**
     * Relative folder that getLogDir joins under the storage root.
     */
    private static final String LOG = "qupai" + File.separator + "log";

    /**
     * Depth-first: each child is removed before its parent because File.delete only removes empty
     * directories. Every delete result is ignored, so a failure deep in the tree leaves the rest
     * partly deleted with no report. A path that does not exist is neither file nor directory and
     * is left alone.
     */
    public static void RecursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * Returns bytes free to the app on external storage, or -1 when it is not mounted at all. For
     * example, 4096-byte blocks with 1000 available give 4,096,000.
     */
    public static long SDFreeSize() {
        long size = -1;
        if (!isReadWrite() && !isReadOnly()) {
            return size;
        }
        StatFs sf = new StatFs(DEFAULT_SDPATH);
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize;
    }

    /**
     * 文件拷贝
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        // True only when the source exists and the whole copy and flush finish without an
        // IOException; an existing target is overwritten.
        boolean result = false;
        if (sourceFile.exists()) {
            InputStream ins = null;
            OutputStream outs = null;
            try {
                ins = new FileInputStream(sourceFile);
                // Parents are created before the output stream opens, because FileOutputStream
                // fails when the folder is missing. If mkdirs fails, that shows up as an
                // IOException.
                File parent = targetFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                outs = new FileOutputStream(targetFile);
                copyStream(ins, outs);
                outs.flush();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still
                // closes the output.
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outs != null) {
                    try {
                        outs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        return copyFile(new File(sourcePath), new File(targetPath));
    }

    /**
     * Copies in 16 KB chunks until read returns -1. Only length bytes are written because the last
     * read may fill part of the buffer. The caller closes both streams.
     */
    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[16384];
        int length = 0;

        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }

    /**
     * 创建目录如果目录不存在
     * @param dirpath 要创建的目录路径
     * @return 创建成功或目录已经存在则返回true
     */
    public static boolean createDirIfNoExisted(String dirpath) {
        // Null or empty gives false. If the path exists as a regular file, mkdirs returns false.
        if (TextUtils.isEmpty(dirpath)) {
            return false;
        }
        File file = new File(dirpath);

        if (file.exists() && file.isDirectory()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }

    /**
     * 创建目录
     */
    public static boolean createDirectory(String filepath) {
        // Same as createDirIfNoExisted but with no empty check; a null path makes the File
        // constructor throw NullPointerException.
        File file = new File(filepath);
        if (file.exists() && file.isDirectory()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }

    /**
     * 删除子目录
     */
    public static boolean deleteChildren(File filepath) {
        // Starts true and is ANDed with each child's result. deletes comes first in the expression
        // so it still runs for every child after one fails. A null, missing or non-directory
        // argument returns true without deleting anything.
        boolean result = true;
        if (filepath != null && filepath.exists() && filepath.isDirectory()) {
            File[] files = filepath.listFiles();
            if (files != null) {
                for (File file : files) {
                    result = deletes(file) && result;
                }
            }
        }
        return result;
    }

    /**
     * 删除空目录/文件夹
     */
    public static void deleteDir(File dir) {
        // File.delete removes only an empty directory; a non-empty one stays.
        if (dir != null && dir.exists()) {
            dir.delete();
        }
    }

    /**
     * Deletes the direct children only. Subdirectories that still have content survive because
     * File.delete fails on them. If the argument is not a directory, listFiles is null and nothing
     * happens.
     */
    public static void deleteFile(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 删除一个文件
     */
    public static void deleteFile(String file) {
        // Acts only on an existing regular file; directories and empty paths are ignored.
        if (isFileExisted(file)) {
            File f = new File(file);
            if (f != null) {
                f.delete();
            }
        }
    }

    public static void deleteFileOfPath(final String fileCachePath) {

        // No existence check: deleting a missing path just returns false, and an empty directory
        // here is removed too.
        if (!TextUtils.isEmpty(fileCachePath)) {
            File f = new File(fileCachePath);
            if (f != null) {
                f.delete();
            }
        }
    }

    /**
     * 异步删除多个文件
     *
     */
    public static void deleteFiles(final List<String> fileCachePaths) {

        // Returns before anything is deleted. The list is read later on a pool thread, so changing
        // it after the call can race with that loop.
        if (fileCachePaths == null || fileCachePaths.size() == 0) {
            return;
        }

        CustomThreadPool.asyncWork(new Runnable() {

            @Override
            public void run() {
                for (String fileCachePath : fileCachePaths) {
                    if (!TextUtils.isEmpty(fileCachePath)) {
                        File f = new File(fileCachePath);
                        if (f != null && f.exists()) {
                            f.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * 删除废弃数据
     */
    public static void deleteThumbFile(String[] allfiles, String file) {

        // Deletes every path in allfiles except entries equal to file. For example, {a, b, c} with
        // file b deletes a and c. file must be non-null whenever the array is non-empty, because
        // equals is called on it.
        if (allfiles == null || allfiles.length < 1) return;

        List<File> addfiles = new ArrayList<File>();
        for (int i = 0; i < allfiles.length; i++) {
            if (!file.equals(allfiles[i])) {
                File f = new File(allfiles[i]);
                if (f != null) {
                    addfiles.add(f);
                }
            }
        }

        for (File otherFile : addfiles) {
            if (otherFile.exists()) {
                otherFile.delete();
            }
        }

    }

    /**
     * 删除文件或目录
     */
    public static boolean deletes(File file) {
        // Null or missing gives true. A directory is emptied first, and that result is ignored, so
        // the return value says only whether the entry itself was removed.
        boolean result = true;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            result = file.delete();
        }
        return result;
    }

    /**
     * 默认导播路径
     */
    public static String getDEFAULT_GUIDE_PATH(Context context) {
        // The trailing slash lets callers append a file name directly. Null means the app's
        // external Movies folder is unavailable.
        File dir = getResourcesGuidePath(context);
        if (dir == null)
            return null;
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 默认背景音乐路径
     */
    public static String getDEFAULT_MUSIC_PATH(Context context) {
        // Same pattern over the app's external Downloads folder.
        File dir = getResourcesDownloadPath(context);
        if (dir == null)
            return null;
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 获取保存iMV参数对象的储存路径
     */
    public static String getDEFAULT_SAVE_IMV_PATH(Context context, int MvPosition) {
        // Null when the context is null or the external cache is unavailable. mkdir is enough
        // because the cache folder was just checked. For example, MvPosition 3 gives
        // ".../iMV/3.object". Only the path is built; no file is created.
        if (context == null || getResourcesCachePath(context) == null)
            return null;


        File f = new File(getResourcesCachePath(context).getAbsolutePath() + "/iMV/");
        if (!f.exists()) {
            f.mkdir();
        }
        String path = f.getAbsolutePath() + "/" + MvPosition + ".object";

        return path;
    }

    /**
     * 获取贴纸保存路径
     */
    public static File getDEFAULT_SAVE_PASTER_PATH(Context context) {
        // Returns the paster folder under the external cache, creating it if missing, or null when
        // the cache is unavailable.
        if (getResourcesCachePath(context) == null)
            return null;
        File f = new File(getResourcesCachePath(context).getAbsolutePath() + "/paster");
        if (!f.exists()) {
            f.mkdir();
        }
        return f;
    }

    /**
     * 获取Upload保存的储存路径
     */
    public static String getDEFAULT_SAVE_UNUPLOAD_PATH(Context context, long id) {
        // Builds the path from the device data directory and the package name; for example, id 42
        // ends in "/42ul.list". No folder is created.
        return Environment.getDataDirectory()
                .getPath()
                + "/data/"
                + context.getPackageName() + "/" + id + "ul.list";
    }

    /**
     * 获取登录信息保存的储存路径
     */
    public static String getDEFAULT_SAVE_USERINFO_PATH(Context context) {
        // Same base as the upload path, with a fixed file name.
        return Environment.getDataDirectory()
                .getPath()
                + "/data/"
                + context.getPackageName() + "/" + "loginform.object";
    }

    /**
     * 获取指定文件目录下的大小
     */
    public static long getDirSize(File file) {
        // Sums file lengths in bytes over the whole tree. Directories add nothing themselves. A
        // missing path, or a folder whose listing fails, counts as 0.
        long size = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null) {
                    return size;
                }
                for (File child : files) {
                    size += getDirSize(child);
                }
            } else {
                size = file.length();
            }
        }
        return size;
    }

    /**
     * 获取一个文件的格式
     */
    public static String getFileFormat(String fileName) {
        // Returns the text after the last dot: "clip.mp4" gives "mp4" and "a.tar.gz" gives "gz".
        // With no dot, lastIndexOf is -1, so substring(0) returns the whole name.
        if (TextUtils.isEmpty(fileName))
            return "";

        int point = fileName.lastIndexOf('.');
        return fileName.substring(point + 1);
    }

    /**
     * 获取文件的MD5值
     */
    public static String getFileMD5(File file) {
        // Returns an empty string for a missing path, a non-file, or any error while hashing.
        // Reads in 1 KB chunks.
        if (!file.exists() || !file.isFile()) {
            return "";
        }
        String value = "";

        byte[] buffer = new byte[1024];
        FileInputStream in = null;

        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");

            in = new FileInputStream(file);

            int count;
            while ((count = in.read(buffer, 0, 1024)) != -1) {
                digester.update(buffer, 0, count);
            }

            in.close();
            // Signum 1 makes the digest positive, so toString(16) yields hex with no minus sign.
            BigInteger bi = new BigInteger(1, digester.digest());
            value = bi.toString(16);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static String getLogDir() {
        // Returns the log folder under the storage root, creating it if needed, or "" when storage
        // is not mounted read-write.
        if (isReadWrite()) {
            String path = getSdCardPath() + File.separator + LOG;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return path;
        } else {
            return "";
        }

    }

    /**
     * 获取文件最后修改时间
     */
    public static long getModifyTime(String file) {
        // Returns 0 unless the path is an existing regular file; otherwise File.lastModified in
        // milliseconds since the epoch.
        if (!isFileExisted(file)) return 0;
        File f = new File(file);
        return f.lastModified();
    }

    /**
     * Returns null when the app's external cache is unavailable; the iMV and paster path helpers
     * depend on it.
     */
    private static File getResourcesCachePath(Context context) {
        File dir = context.getExternalCacheDir();

        if (dir == null || dir.exists() == false)
            return null;

        return dir;
    }

    public static File getResourcesDownloadPath(Context context) {
        File f = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (f == null || f.exists() == false) {
            return null;
        }
        return f;
    }

    public static File getResourcesGuidePath(Context context) {
        File f = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (f == null || f.exists() == false) {
            return null;
        }
        return f;
    }

    /**
     * 返回sd卡路径，若sd卡不可读写或不存在则返回空
     */
    public static String getSdCardPath() {
        // A read-only mount also yields "", since only the read-write state passes.
        if (isReadWrite()) {
            return DEFAULT_SDPATH;
        } else {
            return "";
        }
    }

    /**
     * size is in megabytes. Integer division floors the free space, so 1500 MB plus 1 byte gives
     * 1500, while one byte less than 1500 MB gives 1499 and fails a request for 1500. The long
     * getters keep the product from overflowing.
     */
    public static boolean hasRemainSize(int size) {
        StatFs sStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = sStatFs.getBlockSizeLong();
        long availableBlocks = sStatFs.getAvailableBlocksLong();
        long remainMB = availableBlocks * blockSize / 1024 / 1024;
        if (remainMB >= size) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same computation and result as hasRemainSize.
     */
    public static boolean hasRemainSize4M(int size) {

        StatFs sStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = sStatFs.getBlockSizeLong();
        long availableBlocks = sStatFs.getAvailableBlocksLong();

        long remainMB = availableBlocks * blockSize / 1024 / 1024;
        if (remainMB >= size) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exact, case-sensitive name match among the direct entries of filepath, including
     * directories. Returns false when filepath cannot be listed or is empty.
     */
    public static boolean isFileExist(String filepath, String filename) {
        boolean isExist = false;
        File file = new File(filepath);
        File[] files = file.listFiles();

        if (files == null || files.length < 1) return isExist;

        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (name.equals(filename)) {
                return true;
            }
        }
        return isExist;
    }

    /**
     * True only for an existing regular file; null, empty paths and directories give false.
     * Several delete helpers and the media helpers rely on it.
     */
    public static boolean isFileExisted(String filepath) {
        boolean isExist = false;
        if (!TextUtils.isEmpty(filepath)) {
            File filefile = new File(filepath);
            if (filefile.exists() && filefile.isFile()) {
                isExist = true;
            }
        }
        return isExist;

    }

    public static boolean isReadOnly() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    public static boolean isReadWrite() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Line terminators are dropped by readLine, so "a\nb" comes back as "ab". Uses the platform
     * default charset. Returns null on any IOException, including a missing file.
     */
    public static String readFileContent(File file) {
        BufferedReader br = null;
        String line = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            StringBuffer content = new StringBuffer();
            while ((line = br.readLine()) != null) {
                content.append(line);
            }
            String str = new String(content);
            return str;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String readFileContent(String filepath) {
        return readFileContent(new File(filepath));
    }

    /**
     * Tells the media store about a new file (an exported video), so galleries list it.
     */
    public static void scanIntoMediaStore(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        // The application context outlives any Activity that calls this. With no callback, the
        // scan runs without reporting back.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * FileWriter opens without the append flag, so the file is overwritten. The parent folder must
     * already exist. Errors are only logged.
     */
    public static void writeToFile(final String logPathFileName, final String logMsg) {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(logPathFileName));
            bufferedWriter.write(logMsg);
            bufferedWriter.flush();
        } catch (final IOException e) {
            DebugLog.d("FileUtils", e.toString());
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (final IOException e) {
                    DebugLog.d("FileUtils", e.toString());
                }
            }
        }
    }

}
