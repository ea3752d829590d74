package com.duanqu.qupai.effect;

/** Renders frames of the project at given times, asynchronously. */
public interface ThumbnailFetcher {

    /** Returns the request id, or a negative number when it cannot be requested. */
    int requestThumbnailImage(float time, OnThumbnailCompletion completion);

    boolean cancelThumbnailRequest(int requestId);
}
