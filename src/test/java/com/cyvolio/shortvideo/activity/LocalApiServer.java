package com.cyvolio.shortvideo.activity;

import com.cyvolio.shortvideo.api.base.InternetUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Answers the app's annotated requests (InternetUtil) from a MockWebServer on 127.0.0.1: their
 * client is swapped for one that sends them, as plain http, to the server standing as the HTTP
 * proxy, so they keep the URLs the app builds. close() puts the app's client back.
 */
final class LocalApiServer {

    final MockWebServer server = new MockWebServer();
    private final Field clientField;
    private final Object formerClient;

    LocalApiServer() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        return chain.proceed(request.newBuilder()
                                .url(request.url().newBuilder().scheme("http").build()).build());
                    }
                })
                .build();
        clientField = InternetUtil.class.getDeclaredField("client");
        clientField.setAccessible(true);
        formerClient = clientField.get(null);
        clientField.set(null, client);
    }

    void close() throws Exception {
        clientField.set(null, formerClient);
        server.shutdown();
    }
}
