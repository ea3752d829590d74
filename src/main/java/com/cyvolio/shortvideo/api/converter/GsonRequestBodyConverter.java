package com.cyvolio.shortvideo.api.converter;

import b.e;

import com.google.gson.d;
import com.google.gson.o;
import com.google.gson.stream.b_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.aa;
import okhttp3.v;

import okio.Buffer;

/**
 * Serializes a request value into a JSON request body, encoded as UTF-8.
 */
final class GsonRequestBodyConverter<T> implements e<T, aa> {
  /**
   * The charset named here must match UTF_8, which the writer below uses.
   */
  private static final v MEDIA_TYPE = v.a("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final d gson;
  private final o<T> adapter;

  GsonRequestBodyConverter(d gson, o<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public aa convert(T value) throws IOException {
    Buffer buffer = new Buffer();
    OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    b_2 jsonWriter = gson.a(writer);
    adapter.a(jsonWriter, value);
    // OutputStreamWriter keeps encoded bytes until it is flushed, so the close must come before
    // readByteString.
    jsonWriter.close();
    return aa.create(MEDIA_TYPE, buffer.readByteString());
  }
}
