package cn.sybedor.android.app;

import cn.sybedor.android.service.ServiceProvider;

/**
 * A component that asks the service provider for work to be done once the services are ready
 * (see {@link ServiceMessages}); the provider then calls back here with the request id and its
 * arguments.
 */
public interface ServiceHost {

    void performServiceReady(ServiceProvider provider, int id, Object... args);
}
