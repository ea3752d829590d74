package com.cyvolio.shortvideo.api.converter;

import b.e;
import b.m;

import com.google.gson.b.a_2;
import com.google.gson.d;
import com.google.gson.o;
import com.cyvolio.shortvideo.api.SystemErrorResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.aa;
import okhttp3.ac;

/**
 * Every converter it builds shares the one gson instance passed in at creation.
 */
public final class YLConverterFactory extends e.a_2 {
  public static YLConverterFactory create() {
    return create(new d());
  }

  public static YLConverterFactory create(d gson) {
    // Rejects null at creation rather than when the first request is converted.
    if (gson == null) throw new NullPointerException("gson == null");
    return new YLConverterFactory(gson);
  }

  private final d gson;

  private YLConverterFactory(d gson) {
    this.gson = gson;
  }

  @Override
  public e<?, aa> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, m retrofit) {
    o<?> adapter = gson.a(a_2.a(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  @Override
  public e<ac, ?> responseBodyConverter(Type type, Annotation[] annotations, m retrofit) {
    // Every response converter also gets a SystemErrorResponse reader, so the body of any endpoint
    // is checked for a server error before the typed parse.
    o<?> adapter = gson.a(a_2.a(type));
    o<SystemErrorResponse> sysErrorAdapter = gson.a(SystemErrorResponse.class);
    return new YLResponseBodyConverter<>(gson, adapter, sysErrorAdapter);
  }
}
