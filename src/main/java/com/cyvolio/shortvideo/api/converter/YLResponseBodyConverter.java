package com.cyvolio.shortvideo.api.converter;

import b.e;

import com.google.gson.d;
import com.google.gson.o;
import com.cyvolio.shortvideo.api.SystemErrorException;
import com.cyvolio.shortvideo.api.SystemErrorResponse;

import java.io.IOException;

import okhttp3.ac;

/**
 * Returns the parsed body, or null when a non-IO failure is swallowed below.
 */
public class YLResponseBodyConverter<T> implements e<ac, T> {
  private final d gson;
  private final o<T> adapter;
  private final o<SystemErrorResponse> sysErrorAdapter;

  YLResponseBodyConverter(d gson, o<T> adapter, o<SystemErrorResponse> sysErrorAdapter) {
    this.gson = gson;
    this.adapter = adapter;
    this.sysErrorAdapter = sysErrorAdapter;
  }

  @Override
  public T convert(ac value) throws IOException {
    try {
      // The body text is read into a string once, because it is parsed twice from that same string
      // below.
      String jsonData = value.f();
      if (com.cyvolio.shortvideo.a_2.a) {
        okhttp3.internal.e.e.b().a(4, "<-- Response Body Start ************************************************",null);
        okhttp3.internal.e.e.b().a(4, jsonData,null);
        okhttp3.internal.e.e.b().a(4, "--> Response Body End ***********************************************",null);
      }
      SystemErrorResponse sysError = sysErrorAdapter.a(jsonData);
      // Only a positive code counts as an error. Zero, a negative code or a null parse falls
      // through to the typed parse.
      if (sysError != null && sysError.code > 0) {
        throw new SystemErrorException(sysError.code, sysError.data);
      } else {
        return adapter.a(jsonData);
      }
    } catch (Exception e) {
      // Only IOExceptions reach the caller. Any other exception is printed and null is returned.
      if (e instanceof IOException) {
        throw e;
      } else {
        e.printStackTrace();
      }
    } finally {
      // The body is closed on every path, including the rethrow.
      value.close();
    }
    return null;
  }
}
