/*
 * Turns a response body into the expected type after screening it for a server error. The body is
 * read once into a string and optionally logged. It is then parsed as a SystemErrorResponse and,
 * if that reports no error, parsed again as the target type.
 */
package com.cyvolio.shortvideo.api.converter;

import retrofit2.Converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.cyvolio.shortvideo.common.DebugConfig;
import com.cyvolio.shortvideo.api.SystemErrorException;
import com.cyvolio.shortvideo.api.SystemErrorResponse;

import java.io.IOException;

import okhttp3.ResponseBody;
import okhttp3.internal.platform.Platform;

/**
 * Returns the parsed body; a non-IO failure is rethrown wrapped in an IOException.
 */
public class YLResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;
  private final TypeAdapter<SystemErrorResponse> sysErrorAdapter;

  YLResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, TypeAdapter<SystemErrorResponse> sysErrorAdapter) {
    this.gson = gson;
    this.adapter = adapter;
    this.sysErrorAdapter = sysErrorAdapter;
  }

  @Override
  public T convert(ResponseBody value) throws IOException {
    try {
      // The whole body is read into memory here because the same text is parsed twice below.
      String jsonData = value.string();
      if (DebugConfig.logEnabled) {
        Platform.get().log(Platform.INFO, "<-- Response Body Start ************************************************",null);
        Platform.get().log(Platform.INFO, jsonData,null);
        Platform.get().log(Platform.INFO, "--> Response Body End ***********************************************",null);
      }
      SystemErrorResponse sysError = sysErrorAdapter.fromJson(jsonData);
      // Only a code above zero counts as an error. Code 0, a negative code or a null parse result
      // all fall through, e.g. code 0 returns the parsed T, while code 3 throws with code 3 and
      // the error data.
      if (sysError != null && sysError.code > 0) {
        throw new SystemErrorException(sysError.code, sysError.data);
      } else {
        return adapter.fromJson(jsonData);
      }
    } catch (Exception e) {
      // IOExceptions reach the caller as they are. Any other exception is printed and rethrown
      // wrapped in an IOException.
      if (e instanceof IOException) {
        throw e;
      } else {
        e.printStackTrace();
        throw new IOException(e);
      }
    } finally {
      // The body is closed on every path, including after an exception.
      value.close();
    }
  }
}
