/* Stand-in for the closed Qupai video SDK (engine session), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.engine.session;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/** A request for one of the session's pages; it builds the session client once, when first needed. */
public class SessionPageRequest {
    private static final String EXTRA_ARGUMENT = "qupai.session.argument";
    private final SessionClientFactory factory;
    private Object httpClient;
    private VideoSessionClient client;

    public SessionPageRequest(SessionClientFactory factory, Object httpClient) {
        this.factory = factory;
        this.httpClient = httpClient;
    }

    /** A request for another page of the same session: same factory, client and argument. */
    public SessionPageRequest(SessionPageRequest req) {
        this.factory = req.factory;
        this.httpClient = req.httpClient;
        this.client = req.client;
    }

    /** Writes the request's argument into the intent that opens the page. */
    protected void marshall(Intent in) {
        if (httpClient instanceof Serializable) {
            in.putExtra(EXTRA_ARGUMENT, (Serializable) httpClient);
        }
    }

    /** Reads back what marshall wrote. */
    protected void unmarshall(Intent out) {
        if (out.hasExtra(EXTRA_ARGUMENT)) {
            httpClient = out.getSerializableExtra(EXTRA_ARGUMENT);
        }
    }

    public synchronized VideoSessionClient getVideoSessionClient(Context context) {
        if (client == null) {
            client = factory.createSessionClient(context, httpClient);
        }
        return client;
    }
}
