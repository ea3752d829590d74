package cn.sybedor.android.app;

import cn.sybedor.android.service.ServiceProvider;

/**
 * Receives the requests queued with callAfterReady once the service provider can serve them. The
 * id tells which request it is; the arguments are those given with it.
 */
public interface ServiceReadyListener {

    void onServiceReady(ServiceProvider provider, int id, Object... args);
}
