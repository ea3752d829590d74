package cn.sybedor.android.service.impl.weixin;

import android.content.Context;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.CloudPaths;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs WeChat's own data (its MicroMsg folder) into a zip for WeixinMessageBackupService, with
 * the list of the packed files (MMDataFiles.list), and unpacks a retrieved zip back. Everything
 * lies in a folder "userID_userName" under the backup root.
 */
final class ActivitiesInfoParser {
    private static final String LOG_TAG = "WeixinData";
    static final String MICRO_MSG_DATA_DIR = "/data/data/com.tencent.mm/MicroMsg";
    private static final String DATA_NAME = "MMData";

    /** WeChat's data can't be read (no such folder, or no rights to it). */
    static final int ERROR_NO_DATA = 1000005;
    /** Packing or unpacking failed. */
    static final int ERROR_IO = 1000006;

    private ActivitiesInfoParser() {
    }

    static String getBackupRoot(Context context) {
        File root = FileUtils.getAppDir(context, "weixin_backup", false);
        root.mkdirs();
        return root.getAbsolutePath();
    }

    /** The data zip's path (without ".zip") of one "userID_userName"; its folder is made. */
    static String getBackupPath(Context context, String name) {
        int sep = name.indexOf('_');
        if (sep > 0) {
            try {
                CloudPaths.remember(context, Long.parseLong(name.substring(0, sep)),
                        name.substring(sep + 1));
            } catch (NumberFormatException e) {
                // not a user id: nothing to remember
            }
        }
        File dir = new File(getBackupRoot(context), name);
        dir.mkdirs();
        return new File(dir, DATA_NAME).getAbsolutePath();
    }

    /** Packs WeChat's data into backupPath + ".zip"; 0 on success, else an error code. */
    static int saveMicroMsgData(Context context, String backupPath, RemoteContactTable files) {
        File source = new File(MICRO_MSG_DATA_DIR);
        if (!source.isDirectory() || !source.canRead()) {
            Logger.w(LOG_TAG, "Can't read " + source);
            return ERROR_NO_DATA;
        }
        ArrayList<File> list = new ArrayList<File>();
        collect(source, list);
        File zip = new File(backupPath + ".zip");
        File listFile = new File(zip.getParentFile(), "MMDataFiles.list");
        ZipOutputStream out = null;
        FileOutputStream listOut = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            listOut = new FileOutputStream(listFile);
            byte[] buffer = new byte[8192];
            for (File f : list) {
                String rel = f.getAbsolutePath().substring(source.getAbsolutePath().length() + 1);
                out.putNextEntry(new ZipEntry(rel));
                InputStream in = new FileInputStream(f);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
                listOut.write((rel + "\n").getBytes("UTF-8"));
                files.onFile(rel, f.length());
            }
            return 0;
        } catch (IOException e) {
            Logger.w(LOG_TAG, "Packing WeChat data failed", e);
            return ERROR_IO;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (listOut != null) {
                    listOut.close();
                }
            } catch (IOException e) {
                Logger.w(LOG_TAG, "close failed", e);
            }
        }
    }

    /** Unpacks the retrieved data zip of "userID_userName" into WeChat's data; 0 on success. */
    static int restoreMicroMsgData(Context context, String name, RemoteContactTable files) {
        File zip = new File(getBackupPath(context, name) + ".zip");
        File target = new File(MICRO_MSG_DATA_DIR);
        if (!zip.isFile()) {
            return ERROR_NO_DATA;
        }
        if (!(target.isDirectory() ? target.canWrite() : target.mkdirs())) {
            return ERROR_NO_DATA;
        }
        try {
            ZipUtils.unzip(zip, target);
            files.onFile(zip.getAbsolutePath(), zip.length());
            return 0;
        } catch (IOException e) {
            Logger.w(LOG_TAG, "Unpacking WeChat data failed", e);
            return ERROR_IO;
        }
    }

    /** Deletes the data zips, which only live for one backup or retrieve. */
    static void cleanUp(Context context) {
        File[] dirs = new File(getBackupRoot(context)).listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            File zip = new File(dir, DATA_NAME + ".zip");
            if (zip.exists() && !zip.delete()) {
                Logger.w(LOG_TAG, "Can't delete " + zip);
            }
        }
    }

    private static void collect(File dir, ArrayList<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                out.add(f);
            }
        }
    }
}
