package cn.sybedor.android.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/** The HTTP client the app's plain downloads share (pooled connections, bounded timeouts). */
public final class HttpUtils {

    private static HttpClient sClient;

    private HttpUtils() {
    }

    public static synchronized HttpClient getHttpClient() {
        if (sClient == null) {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(20000)
                    .setSocketTimeout(30000)
                    .build();
            sClient = HttpClients.custom()
                    .setDefaultRequestConfig(config)
                    .setMaxConnTotal(8)
                    .setMaxConnPerRoute(4)
                    .build();
        }
        return sClient;
    }
}
