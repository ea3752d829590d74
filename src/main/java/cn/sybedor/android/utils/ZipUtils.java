package cn.sybedor.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    public static void unzip(File zip, String destDir) throws IOException {
        unzip(zip, new File(destDir));
    }

    /** Unpacks every entry under destDir; an entry that would leave destDir is refused. */
    public static void unzip(File zip, File destDir) throws IOException {
        InputStream fin = new FileInputStream(zip);
        ZipInputStream in = new ZipInputStream(fin);
        try {
            String root = destDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.makeDirs(out);
                } else {
                    FileUtils.copyToFile(in, out);
                }
                in.closeEntry();
            }
        } finally {
            IoUtils.closeQuietly(null, in);
        }
    }
}
