/*
 * Lets Retrofit service methods return YLCallImpl. For such return types it supplies an adapter
 * that wraps each Retrofit call in a YLCallImpl carrying the listener and callback given at
 * construction; other return types are left to other factories.
 */
package com.cyvolio.shortvideo.common.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class YLCallAdapterFactory extends CallAdapter.Factory {

    private ResponseListener listener;
    private RequestCallback callback;

    YLCallAdapterFactory(ResponseListener listener, RequestCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public CallAdapter<?, ?> get(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit to try the next registered factory.
        if (getRawType(type) != YLCallImpl.class) {
            return null;
        }
        // A raw YLCallImpl without a type argument gives Retrofit no body type to convert to, so
        // it is rejected here.
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException(
                    "YLCall return type must be parameterize "
                            + "as YLCall<Foo> or YLCall<? extends Foo>");
        }
        // Uses the upper bound of the type argument, so YLCallImpl<? extends Foo> converts bodies
        // to Foo.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) type);

        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<Object> adapt(Call<Object> call) {
                return new YLCallImpl<>(call, listener, callback);
            }
        };
    }
}
