package com.cyvolio.shortvideolib.upload.monitor;

/**
 * Receives what an agent reports, on the agent's thread.
 */
public interface IMonitorListener {
    void handle(IMonitorContent content);
}
