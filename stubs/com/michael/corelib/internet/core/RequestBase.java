// Stand-in for the request library com.michael.corelib (not served): a request class names its URL
// (@RestMethodUrl), its method (@HttpMethod, GET when absent) and its parameters (@RequiredParam /
// @OptionalParam fields); execute() builds that HTTP request, sends it with okhttp and reads the JSON
// reply into T (the raw text when T is String).
package com.michael.corelib.internet.core;

import android.os.Bundle;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.StringRawResponse;
import com.michael.corelib.internet.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestBase<T> {

    private boolean ignoreResponse;

    /**
     * A request that ignores its response takes the reply as it comes: an error code in it
     * ("code" above 0) is not turned into a NetWorkException.
     */
    public void setIgnoreResponse(boolean ignoreResponse) {
        this.ignoreResponse = ignoreResponse;
    }

    public boolean isIgnoreResponse() {
        return ignoreResponse;
    }

    /** Headers sent with the request; subclasses add theirs to the base ones. */
    protected Bundle getHeaderParams() throws NetWorkException {
        return new Bundle();
    }

    /** The value of the class's @RestMethodUrl. */
    protected String getMethodUrl() throws NetWorkException {
        RestMethodUrl url = getClass().getAnnotation(RestMethodUrl.class);
        if (url == null) {
            throw new NetWorkException(getClass().getName() + " has no @RestMethodUrl");
        }
        return url.value();
    }

    protected String getHttpMethod() {
        HttpMethod method = getClass().getAnnotation(HttpMethod.class);
        return method == null ? "GET" : method.value().toUpperCase();
    }

    /** The @RequiredParam and @OptionalParam fields, base class first; a null optional one is left out. */
    protected Map<String, String> getParams() throws NetWorkException {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                RequiredParam required = field.getAnnotation(RequiredParam.class);
                OptionalParam optional = field.getAnnotation(OptionalParam.class);
                if ((required == null && optional == null) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new NetWorkException("cannot read " + field.getName(), e);
                }
                String name = required != null ? required.value() : optional.value();
                if (value == null) {
                    if (required != null) {
                        throw new NetWorkException("required parameter " + name + " of "
                                + getClass().getSimpleName() + " is not set");
                    }
                    continue;
                }
                params.put(name, String.valueOf(value));
            }
        }
        return params;
    }

    /** Builds the HTTP request from the annotations and fields. */
    public Request buildRequest() throws NetWorkException {
        HttpUrl url = HttpUrl.parse(getMethodUrl());
        if (url == null) {
            throw new NetWorkException("bad request url " + getMethodUrl());
        }
        Map<String, String> params = getParams();
        Request.Builder builder = new Request.Builder();
        Bundle headers = getHeaderParams();
        if (headers != null) {
            for (String key : headers.keySet()) {
                Object value = headers.get(key);
                if (value != null) {
                    builder.header(key, String.valueOf(value));
                }
            }
        }
        String method = getHttpMethod();
        if ("POST".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            builder.url(url).post(form.build());
        } else if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(urlBuilder.build()).get();
        } else {
            throw new NetWorkException("unsupported http method " + method);
        }
        return builder.build();
    }

    /** Sends the request and reads the reply into T. */
    public T execute(OkHttpClient client) throws NetWorkException {
        Request request = buildRequest();
        String body;
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new NetWorkException(response.code(), "http " + response.code() + " from " + request.url());
            }
            ResponseBody responseBody = response.body();
            body = responseBody == null ? "" : responseBody.string();
        } catch (IOException e) {
            throw new NetWorkException("request " + request.url() + " failed: " + e.getMessage(), e);
        }
        return parseResponse(body);
    }

    @SuppressWarnings("unchecked")
    protected T parseResponse(String body) throws NetWorkException {
        Type type = getResponseType();
        if (type == String.class || getClass().isAnnotationPresent(StringRawResponse.class)) {
            return (T) body;
        }
        if (!ignoreResponse) {
            checkErrorCode(body);
        }
        Class<?> clazz = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : null;
        if (clazz == null) {
            throw new NetWorkException("no reply type for " + getClass().getName());
        }
        Object result = JsonUtils.parse(body, clazz);
        if (result == null) {
            throw new NetWorkException("unreadable reply to " + getClass().getSimpleName() + ": " + body);
        }
        return (T) result;
    }

    private void checkErrorCode(String body) throws NetWorkException {
        JSONObject object;
        try {
            object = new JSONObject(body);
        } catch (JSONException e) {
            return;
        }
        int code = object.optInt("code", 0);
        if (code > 0) {
            String message = object.optString("msg", object.optString("data", ""));
            throw new NetWorkException(code, "server error " + code + " " + message);
        }
    }

    /** The T this request class was declared with, followed through generic base classes. */
    public Type getResponseType() {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> c = getClass();
        while (c != null && c != RequestBase.class) {
            Type superType = c.getGenericSuperclass();
            Class<?> superClass = c.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    Type arg = args[i];
                    while (arg instanceof TypeVariable && bindings.containsKey(arg)) {
                        arg = bindings.get(arg);
                    }
                    bindings.put(vars[i], arg);
                }
            }
            c = superClass;
        }
        Type type = bindings.get(RequestBase.class.getTypeParameters()[0]);
        return type instanceof TypeVariable || type == null ? Object.class : type;
    }
}
