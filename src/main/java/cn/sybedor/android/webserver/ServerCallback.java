package cn.sybedor.android.webserver;

import org.apache.http.Header;

/**
 * The handler of the web server's requests: answers a request, is told of a file a request
 * uploaded, and when a request has completed (with its HTTP status).
 */
public interface ServerCallback<T extends MongooseServer.HandleResult> {
    T onRequest(String method, String uri, String queryString, long remoteIp, Header[] headers);

    void onFileUploaded(T data, String path);

    T onRequestCompleted(T data, int statusCode);
}
