/* Stand-in for the closed Qupai video SDK (engine session), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.engine.session;

import android.content.Context;

/** A request for one of the session's pages; it builds the session client once, when first needed. */
public class SessionPageRequest {
    private final SessionClientFactory factory;
    private final Object httpClient;
    private VideoSessionClient client;

    public SessionPageRequest(SessionClientFactory factory, Object httpClient) {
        this.factory = factory;
        this.httpClient = httpClient;
    }

    public synchronized VideoSessionClient getVideoSessionClient(Context context) {
        if (client == null) {
            client = factory.createSessionClient(context, httpClient);
        }
        return client;
    }
}
