/*
 * Marker subtype of Retrofit's Call that adds no members of its own.
 */
package com.cyvolio.shortvideo.common.http;

import retrofit2.Call;

public interface YLCall<T> extends Call<T> {

}
