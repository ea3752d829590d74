package com.cyvolio.shortvideolib.upload.monitor;

/**
 * Something a monitor reports; handlers registered under its key receive it.
 */
public interface IMonitorContent<T> {
    T getKey();
}
