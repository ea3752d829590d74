package cn.sybedor.android.service.impl;

import cn.sybedor.android.service.aidl.ICallback;

/** A request for the SHA-1 of a local file, carried to the local index service's thread. */
class Sha1Request {

    final LocalIndexService service;
    final String account;
    final String path;
    final ICallback callback;

    Sha1Request(LocalIndexService service, String account, String path, ICallback callback) {
        this.service = service;
        this.account = account;
        this.path = path;
        this.callback = callback;
    }
}
