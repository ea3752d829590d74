/* Stand-in for the closed Qupai video SDK (assets), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.asset;

import java.util.List;

/** A page's connection to the repository; lookups work between connect and disconnect. */
public class AssetRepositoryClient {
    private final AssetRepository repository;
    private boolean connected;

    public AssetRepositoryClient(AssetRepository repository) {
        this.repository = repository;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public List<AssetInfo> find(AssetRepository.Kind kind) {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        return repository.find(kind);
    }

    public AssetRepository getRepository() {
        return repository;
    }
}
