/* Stand-in for the closed Qupai video SDK (http), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.httpfinal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The SDK's HTTP client (OkHttp), made once by initOkHttpFinal. */
public final class QupaiHttpFinal {

    private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();
    private OkHttpClient client;

    private QupaiHttpFinal() {
    }

    public static QupaiHttpFinal getInstance() {
        return INSTANCE;
    }

    public synchronized void initOkHttpFinal() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
    }

    public synchronized OkHttpClient getOkHttpClient() {
        initOkHttpFinal();
        return client;
    }
}
