/*
 * Wraps a Retrofit call so that synchronous execution reports to a RequestCallback and a
 * ResponseListener, and adds helpers that return just the body or an RxJava Observable. Only
 * execute, and through it executeBody and toObservable, does the reporting; enqueue and the other
 * Call methods pass straight to the delegate. clone builds a fresh wrapper around a cloned
 * delegate with the same listener and callback.
 */
package com.cyvolio.shortvideo.common.http;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class YLCallImpl<T> implements YLCall<T> {

    private Call<T> delegate;
    private ResponseListener listener;
    /**
     * Only stored and exposed through isAsync; execute itself runs on the calling thread either
     * way.
     */
    private boolean async;
    private RequestCallback callback;

    YLCallImpl(Call<T> delegate, ResponseListener listener, RequestCallback callback) {
        this.delegate = delegate;
        this.listener = listener;
        this.callback = callback;
        this.async = false;
    }

    public YLCallImpl<T> setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public boolean isAsync() {
        return async;
    }

    public Call<T> getDelegate() {
        return delegate;
    }

    public T executeBody() throws IOException {
        Response<T> response = execute();
        // A non-2xx status or a null response yields null instead of throwing; transport failures
        // still throw IOException.
        return response != null && response.isSuccessful() ? response.body() : null;
    }

    @Override
    public Call<T> clone() {
        return new YLCallImpl<>(delegate.clone(), listener, callback);
    }

    @Override
    public void enqueue(Callback<T> callback) {
        delegate.enqueue(callback);
    }

    @Override
    public boolean isExecuted() {
        return delegate.isExecuted();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public Request request() {
        return delegate.request();
    }

    public Observable<T> toObservable() {
        // Deferred so nothing runs until subscription, and the blocking execution then happens on
        // the io scheduler.
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                return Observable.create(new Observable.OnSubscribe<T>() {
                    @Override
                    public void call(Subscriber<? super T> s) {
                        try {
                            T body = executeBody();
                            s.onNext(body);
                        } catch (IOException e) {
                            e.printStackTrace();
                            s.onNext(null);
                        }
                        s.onCompleted();
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Response<T> execute() throws IOException {
        Response<T> response = null;
        long beginTime = System.currentTimeMillis();
        // Stays -1 when no response arrives or the HTTP status is an error; it becomes the body's
        // code for YLBaseResponse bodies and 0 for any other successful body.
        int bizCode = -1;
        boolean interrupted = false;
        try {
            response = delegate.execute();
            if (response != null) {
                if (!response.isSuccessful()) {
                    if (callback != null) {
                        callback.onHttpError(this, response.code());
                    }
                } else {
                    T body = response.body();
                    if (body != null && body instanceof YLBaseResponse) {
                        bizCode = ((YLBaseResponse) body).code;
                        if (callback != null) {
                            callback.onResponseCode(this, bizCode);
                        }
                    } else {
                        bizCode = 0;
                    }
                }
            }
            return response;
        } catch (Exception e) {
            // IOExceptions are reported to the callback and rethrown unchanged; any other
            // exception is wrapped in an IOException without a callback, so callers only ever see
            // IOException.
            if (e instanceof IOException) {
                if (e instanceof InterruptedIOException) { // 超时中断，不回调listener
                    interrupted = true;
                } else if (callback != null) {
                    callback.onException(this, e);
                }
                throw e;
            }
            throw new IOException(e);
        } finally {
            // The listener hears about successes, HTTP errors and non-interrupt failures alike,
            // with a null response on failure; for example, a 500 reply reports bizCode -1.
            if (!interrupted && listener != null) {
                long costTime = System.currentTimeMillis() - beginTime;
                listener.onCompleted(this, response, bizCode, costTime);
            }
        }
    }
}
