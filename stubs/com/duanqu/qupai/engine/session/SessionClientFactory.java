/* Stand-in for the closed Qupai video SDK (engine session), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.engine.session;

import android.content.Context;

/** Makes the session client of the app. */
public interface SessionClientFactory {
    VideoSessionClient createSessionClient(Context context, Object httpClient);
}
