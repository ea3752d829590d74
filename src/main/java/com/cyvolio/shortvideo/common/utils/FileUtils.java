/*
 * Static helpers for the file system and for plain URL downloads. ensureDirectory removes a
 * regular file that sits where a directory is wanted, then creates the directory.
 * deleteRecursively and deleteChildren call each other to remove a tree depth-first. downloadFile
 * streams a URL to a local path, and createNoMediaFile places a .nomedia marker in a directory.
 */
package com.cyvolio.shortvideo.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件相关工具类
 */
public class FileUtils {

    public static boolean ensureDirectory(File path) {
        if (path == null) {
            return false;
        }
        // A regular file at this path is deleted first so that mkdirs can create a directory
        // there.
        if (path.exists() && !path.isDirectory()) {
            path.delete();
        }
        if (!path.exists()) {
            return path.mkdirs();
        }
        return true;
    }

    /**
     * Returns true only after every byte has been copied and flushed. On an IOException it returns
     * false, and any partly written file stays at downloadFile.
     */
    public static boolean downloadFile(String urlString, String downloadFile) {
        URLConnection con;
        InputStream is = null;
        FileOutputStream fos = null;
        boolean isSucc = false;
        try {
            URL url = new URL(urlString);
            con = url.openConnection();
            is = con.getInputStream();

            fos = new FileOutputStream(downloadFile);
            byte[] buffer = new byte[1024];
            int len = -1;
            while((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            isSucc = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSucc;
    }

    public static boolean createNoMediaFile(File dir) {
        boolean succ = true;
        File noMedia = new File(dir, ".nomedia");
        // An existing .nomedia file counts as success without touching it.
        if (!noMedia.exists()) {
            try {
                succ = noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                succ = false;
            }
        }
        return succ;
    }

    public static boolean deleteRecursively(File fileOrDirectory) {
        boolean deleted = true;
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            // Children must be removed first, because File.delete fails on a non-empty directory.
            if (fileOrDirectory.isDirectory()) deleteChildren(fileOrDirectory);
            // The returned flag reflects only the deletion of this entry. The result of
            // deleteChildren is not checked.
            deleted = fileOrDirectory.delete();
        }
        return deleted;
    }

    /**
     * &= keeps the loop going after a failure, so every child is attempted, and it reports false
     * if any child failed. A null, missing or non-directory argument yields true.
     */
    public static boolean deleteChildren(File directory) {
        boolean deleted = true;
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] children = directory.listFiles();
            // listFiles returns null on an I/O error, so that case is skipped.
            if (children != null) {
                for (File child : children) {
                    deleted &= deleteRecursively(child);
                }
            }
        }
        return deleted;
    }
}
