package cn.sybedor.android.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client the app's plain downloads share (pooled connections, bounded timeouts), built on
 * the Apache client of the platform (its classes stand before a newer library's on the device).
 */
public final class HttpUtils {

    private static HttpClient sClient;

    private HttpUtils() {
    }

    public static synchronized HttpClient getHttpClient() {
        if (sClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            SchemeRegistry schemes = new SchemeRegistry();
            schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            sClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
        }
        return sClient;
    }
}
