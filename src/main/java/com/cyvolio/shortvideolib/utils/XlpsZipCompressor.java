/*
 * Writes a single file or a whole directory tree into one zip archive. The public
 * compress(String,String) opens the output stream chain and passes the ZipOutputStream to the
 * private recursive compress, which sends directories to compressDirectory and files to
 * compressFile. Each directory level appends its name and File.separator to the entry prefix, so
 * entry names begin with the source's own name. Only regular files become entries. The method
 * returns true only when writing and closing finish without an exception.
 */
package com.cyvolio.shortvideolib.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class XlpsZipCompressor {
    /**
     * This is the size of the byte chunk copied from each input file per read.
     */
    static final int BUFFER = 8192;

    private void compress(File file, ZipOutputStream out, String basedir) throws IOException {
        /* 判断是目录还是文件 */
        if (file.isDirectory()) {
            this.compressDirectory(file, out, basedir);
        } else {
            this.compressFile(file, out, basedir);
        }
    }

    /** 压缩一个目录 */
    private void compressDirectory(File dir, ZipOutputStream out, String basedir) throws IOException {
        // A directory that no longer exists adds nothing.
        if (!dir.exists())
            return;

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            /* 递归 */
            compress(files[i], out, basedir + dir.getName() + File.separator);
        }
    }

    /** 压缩一个文件 */
    private void compressFile(File file, ZipOutputStream out, String basedir) throws IOException {
        if (!file.exists()) {
            return;
        }
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        try {
            // For example, compressing "/sd/logs" that holds "a.txt" gives the entry name
            // "logs/a.txt".
            ZipEntry entry = new ZipEntry(basedir + file.getName());
            out.putNextEntry(entry);
            int count;
            byte data[] = new byte[BUFFER];
            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
        } finally {
            // The input stream is closed in finally, so a failed read or write does not leave the
            // file open.
            bis.close();
        }
    }

    /**
     * 
     * @param zipFileName
     *            输出zip路径
     * @param sourceFileOrDir
     *            输入文件或目录路径
     */
    public boolean compress(String zipFileName, String sourceFileOrDir) {
        boolean result = false;
        File targetFile = new File(zipFileName);
        File dirObj = new File(sourceFileOrDir);
        // A missing source returns false without creating the zip file.
        if (dirObj.exists()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(targetFile);
                CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());
                ZipOutputStream out = new ZipOutputStream(cos);
                String basedir = "";
                this.compress(dirObj, out, basedir);
                // Closing the ZipOutputStream finishes the archive, so result is set only after it
                // succeeds.
                out.close();
                result = true;
            } catch (Exception e) {
                Log.e("xlps_zip", "zip exception:" + e + " " + e.getMessage());
            } finally {
                // This second close covers failures that happen before out.close() runs.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return result;
    }
}
