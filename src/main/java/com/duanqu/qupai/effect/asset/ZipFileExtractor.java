/*
 * Unpacks a zip file one entry per extractNext call, writing each file entry to the path that a
 * subclass chooses in getOutputFile. Callers loop while extractNext returns true and then call
 * close. The entry enumeration and the ZipFile are fixed at construction.
 */
package com.duanqu.qupai.effect.asset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ZipFileExtractor {

    public ZipFileExtractor (File file) throws IOException {
        zipFile = new ZipFile(file);
        entries = zipFile.entries();
    }

    public void close() {
        try {
            zipFile.close();
        } catch (IOException e) {
        }
    }

    public boolean extractNext() throws IOException {
        if(!entries.hasMoreElements())
            return false;

        final ZipEntry s = (ZipEntry) entries.nextElement();

        if(s == null)
            return false;

        if(s.isDirectory()) {

            // Directories are not created here; they return true so the caller keeps looping, and
            // parent folders are made when a file under them is written.
            return true;
        }

        File f = getOutputFile(s);
        if(f == null) {


            // A null output file from the subclass skips this entry but keeps the extraction
            // going.
            return true;
        }

        File pf = f.getParentFile();
        if (pf != null)
            pf.mkdirs();

        InputStream in = zipFile.getInputStream(s);
        FileOutputStream out;
        try {
            out = new FileOutputStream(f);
        } catch (IOException e) {
            // The entry stream is closed before the open failure is rethrown, so it is not left
            // open.
            in.close();
            throw e;
        }
        try {

            copy(in, out);

        } finally {

            in.close();

            out.close();
        }

        return true;
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        int i;
        byte[] buffer = new byte[4096];
        long count = 0;

        // Copies in 4096-byte chunks until end of stream and returns the total number of bytes
        // written.
        while((i = input.read(buffer)) != -1) {

            output.write(buffer, 0, i);
            count += i;
        }

        return count;
    }

    protected abstract File getOutputFile(ZipEntry ze);

    private final ZipFile zipFile;

    private final Enumeration<?> entries;
}
