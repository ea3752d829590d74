package com.cyvolio.shortvideo.api.base;

import android.content.Context;

import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.RequestBase;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Sends a request of the annotated-request kind on the calling thread and hands back its reply.
 */
public class InternetUtil {

    private static volatile OkHttpClient client;

    private static OkHttpClient getClient() {
        if (client == null) {
            synchronized (InternetUtil.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    public static <T> T request(Context context, RequestBase<T> request) throws NetWorkException {
        return request.execute(getClient());
    }
}
