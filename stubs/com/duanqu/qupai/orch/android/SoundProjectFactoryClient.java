/* Stand-in for the closed Qupai video SDK (orchestration), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.orch.android;

import com.duanqu.qupai.asset.AssetRepository;

/** The sound factory's client: where music assets are found. */
public class SoundProjectFactoryClient {
    private final AssetRepository repository;

    public SoundProjectFactoryClient(AssetRepository repository) {
        this.repository = repository;
    }

    public AssetRepository getRepository() {
        return repository;
    }
}
