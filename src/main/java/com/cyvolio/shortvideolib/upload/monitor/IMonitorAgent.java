package com.cyvolio.shortvideolib.upload.monitor;

/**
 * Source of monitor content: created with the listener that gets its reports, destroyed when
 * nobody listens any more.
 */
public interface IMonitorAgent {
    void create(IMonitorListener listener);

    void destroy();
}
