package com.cyvolio.shortvideolib.activity.music.data;

/**
 * Answer of a MusicNetManager request: the result (raw JSON text or the object parsed from
 * it), or an error. Called on the worker thread that ran the request.
 */
public abstract class ResultCallback<T> {

    public abstract void onResponse(T response);

    public abstract void onError();
}
