/*
 * Holds one application-wide HTTP setup: a single OkHttpClient with 10-second timeouts, an
 * optional interceptor, body logging when debug logging is on, and TLS settings from SslHelper,
 * shared by every Retrofit built here. Each Retrofit gets a YLCallAdapterFactory that carries the
 * current listener and callback, so service methods returning YLCallImpl report to them. Set the
 * interceptor, listener and callback before the first client or Retrofit is built, because both
 * are cached and not rebuilt.
 */
package com.cyvolio.shortvideo.common.http;

import android.content.Context;

import com.cyvolio.shortvideo.common.DebugConfig;
import com.cyvolio.shortvideo.common.http.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class HttpClientManager {

    private static volatile HttpClientManager instance;

    /**
     * Stores only the application context of whatever context is passed in.
     */
    public static synchronized HttpClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClientManager(context);
        }
        return instance;
    }

    private Context appContext;
    private OkHttpClient okHttpClient;
    private Retrofit defaultRetrofit;
    private Retrofit httpsRetrofit;
    private Interceptor interceptor;
    private ResponseListener listener;
    private RequestCallback callback;

    private HttpClientManager(Context context) {
        appContext = context.getApplicationContext();
    }

    private OkHttpClient buildOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS);
            if (interceptor != null) {
                builder.addInterceptor(interceptor);
            }
            if (DebugConfig.logEnabled) {
                HttpLoggingInterceptor logging = (new HttpLoggingInterceptor())
                        .setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addNetworkInterceptor(logging);
            }
            // No certificates or client key are passed, so the platform trust store is used; if
            // setup failed, both fields are null and OkHttp keeps its default TLS setup.
            final SslHelper.SslConfig sslConfig = SslHelper.createSslConfig(null, null, null);
            if (sslConfig.socketFactory != null && sslConfig.trustManager != null) {
                builder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
            }
            // Delegates every check to the platform default hostname verifier.
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    public Retrofit getDefaultRetrofit() {
        if (defaultRetrofit == null) {
            defaultRetrofit = buildRetrofit(ServerUrls.getBaseUrl() + "api/");
        }
        return defaultRetrofit;
    }

    /**
     * Each call creates a new Retrofit and adapter factory, but all of them share the one cached
     * OkHttpClient.
     */
    public Retrofit buildRetrofit(String url) {
        YLCallAdapterFactory callAdapterFactory = new YLCallAdapterFactory(listener, callback);
        return new Retrofit.Builder()
                .client(buildOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(callAdapterFactory)
                .baseUrl(url)
                .build();
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    public Retrofit getHttpsRetrofit() {
        if (httpsRetrofit == null) {
            httpsRetrofit = buildRetrofit((ServerUrls.getBaseUrl() + "api/").replaceFirst("^http://", "https://"));
        }
        return httpsRetrofit;
    }

}
