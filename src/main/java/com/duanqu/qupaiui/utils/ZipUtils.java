package com.duanqu.qupaiui.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks downloaded resource packs. */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Unpacks zipPath into dirPath and returns the name of the pack's top folder (the first
     * path element of its entries), or null when the zip has none. Entries that would land
     * outside dirPath are refused.
     */
    public static String unzipRDirName(String zipPath, String dirPath) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dirPath);
        }
        String canonicalDir = dir.getCanonicalPath() + File.separator;
        String rootName = null;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                String name = entry.getName();
                File target = new File(dir, name);
                if (!target.getCanonicalPath().startsWith(canonicalDir)) {
                    throw new IOException("entry outside the target folder: " + name);
                }
                if (rootName == null) {
                    int slash = name.indexOf('/');
                    rootName = slash > 0 ? name.substring(0, slash) : (entry.isDirectory() ? name : null);
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(zin, out, buffer);
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
        return rootName;
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
