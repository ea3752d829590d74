/*
 * Supplies Retrofit with Gson-based converters. Request bodies go through
 * GsonRequestBodyConverter. Response bodies go through YLResponseBodyConverter, which also gets an
 * adapter for SystemErrorResponse so each reply can be checked for a server error before it is
 * parsed as the expected type.
 */
package com.cyvolio.shortvideo.api.converter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.cyvolio.shortvideo.api.SystemErrorResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class YLConverterFactory extends Converter.Factory {
  public static YLConverterFactory create() {
    // Uses a Gson with default settings.
    return create(new Gson());
  }

  public static YLConverterFactory create(Gson gson) {
    // A null Gson fails here at construction rather than at the first converted call.
    if (gson == null) throw new NullPointerException("gson == null");
    return new YLConverterFactory(gson);
  }

  private final Gson gson;

  private YLConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    // Taken from the same Gson, so any adapters registered on it also apply when reading error
    // replies.
    TypeAdapter<SystemErrorResponse> sysErrorAdapter = gson.getAdapter(SystemErrorResponse.class);
    return new YLResponseBodyConverter<>(gson, adapter, sysErrorAdapter);
  }
}
