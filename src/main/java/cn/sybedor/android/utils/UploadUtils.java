package cn.sybedor.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/** Posts a file to a collecting server. */
public final class UploadUtils {

    private UploadUtils() {
    }

    /**
     * Posts the file's bytes (gzip-compressed when asked) with the user agent; throws when the
     * server can't be reached or doesn't answer 2xx.
     */
    public static void upload(String url, File file, String userAgent, boolean gzip) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        if (gzip) {
            conn.setRequestProperty("Content-Encoding", "gzip");
        }
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = conn.getOutputStream();
            if (gzip) {
                out = new GZIPOutputStream(out);
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("Upload of " + file.getName() + " answered " + code);
            }
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
