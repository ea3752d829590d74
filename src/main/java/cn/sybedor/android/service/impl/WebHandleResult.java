package cn.sybedor.android.service.impl;

import cn.sybedor.android.webserver.MongooseServer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The web service's answer to a request: besides the client, kind and text, the request's own
 * id, the transfer file it concerns and whether an upload has arrived. Kinds: 1 the answer to an
 * upload, 2 JSON data, 3 a download, 4 an upload in progress, other values HTTP statuses.
 */
public class WebHandleResult extends MongooseServer.HandleResult {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    public final long ip;
    public final int id;
    public int fileId = -1;
    private boolean mUploaded;

    public WebHandleResult(long ip, int type, String value) {
        this.ip = ip;
        this.type = type;
        this.value = value;
        id = sNextId.getAndIncrement();
    }

    public WebHandleResult(long ip, int type, int fileId, String value) {
        this(ip, type, value);
        this.fileId = fileId;
    }

    public boolean isUploaded() {
        return mUploaded;
    }

    public void setUploaded() {
        mUploaded = true;
    }

    @Override
    public String toString() {
        return "WebHandleResult{id=" + id + ", type=" + type + ", file=" + fileId + ", value=" + value + "}";
    }
}
