/*
 * Unpacks zip data read sequentially from a stream, writing one entry per extractNext call to the
 * file that getOutputFile returns. It returns false once no entries are left. close also closes
 * the stream passed in.
 */
package com.duanqu.qupai.effect.asset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ZipStreamExtractor {

    public ZipStreamExtractor(InputStream in) {

        _Input = new ZipInputStream(in);
    }

    public void close() throws IOException {

        _Input.close();
    }

    public boolean extractNext() throws IOException {

        ZipEntry s = _Input.getNextEntry();
        if(s == null)
            return false;

        if(s.isDirectory()) {

            // Directory entries are closed and skipped, and true keeps the caller's loop going.
            _Input.closeEntry();
            return true;
        }

        File f = getOutputFile(s);
        if(f == null) {

            // Skipping is safe without reading the data, because the next getNextEntry call moves
            // past the rest of this entry.
            return true;
        }

        File pf = f.getParentFile();
        if (pf != null)
            pf.mkdirs();

        FileOutputStream out = new FileOutputStream(f);
        try {

            // The ZipInputStream reports end of stream at the end of the current entry, so this
            // copies one file's bytes. Only the output is closed afterwards, so that later entries
            // can still be read.
            copy(_Input, out);

        } finally {

            out.close();
        }

        return true;
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        int i;
        byte[] buffer = new byte[4096];
        long count = 0;

        while((i = input.read(buffer)) != -1) {
            output.write(buffer, 0, i);
            count += i;
        }

        return count;
    }

    protected abstract File getOutputFile(ZipEntry ze);

    private final ZipInputStream _Input;
}
