/*
 * Reads the whole HTTP body as one string, logs it when debug logging is on, and decodes it with
 * the Gson adapter. When the result is a YLBaseResponse, it also stores the raw JSON text on that
 * object, so the unparsed payload stays available beside the parsed fields.
 */
package com.cyvolio.shortvideo.common.http.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.cyvolio.shortvideo.common.DebugConfig;
import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.IOException;

import okhttp3.ResponseBody;
import okhttp3.internal.platform.Platform;

import retrofit2.Converter;

/**
 * 使用Gson解析响应体，并把原始JSON保存到YLBaseResponse中
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        T t = null;
        try {
            // string() buffers the entire body in memory and decodes it by the charset the
            // response declares. A body can be read only once, so this one string is used for
            // logging, parsing and setJson.
            String json = responseBody.string();
            // Output goes through OkHttp's Platform logger, at INFO level, and only when
            // DebugConfig.logEnabled is set.
            if (DebugConfig.logEnabled) {
                Platform.get().log(Platform.INFO, "<-- Response Body Start ************************************************", null);
                Platform.get().log(Platform.INFO, json, null);
                Platform.get().log(Platform.INFO, "--> Response Body End ***********************************************", null);
            }
            // fromJson may return null, for example for a literal null body. In that case the
            // YLBaseResponse step is skipped and null is returned to Retrofit.
            t = adapter.fromJson(json);
            if (t != null) {
                if (t instanceof YLBaseResponse) {
                    YLBaseResponse ylBaseResponse = (YLBaseResponse) t;
                    ylBaseResponse.setJson(json);
                }
            }
        } catch (Exception exception) {
            // I/O errors propagate to Retrofit. Any other exception, such as a parse error, is
            // printed and also propagates to Retrofit.
            if (!(exception instanceof IOException)) {
                exception.printStackTrace();
            }
            throw exception;
        } finally {
            // The body is closed on every path, including when an exception is thrown.
            responseBody.close();
        }
        return t;
    }
}
