/* Stand-in for the closed Qupai video SDK (stage), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.stage;

/** Builds the renderer's scene description (JSON) for a project, with its client's help. */
public class SceneFactory {

    private final Client client;

    public SceneFactory(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }

    /** What a scene is built for: its size, flags and watermark. */
    public static class SceneOptions {
        public int width;
        public int height;
        public int flags;
        public int frameCount;
        public String watermarkPath;
        public int watermarkPostion;
        public int watermarkOffsetWidth;
        public int watermarkOffsetHeight;
        public int watermarkWidth;
        public int watermarkHeight;
        public int rotation;
    }

    /** Supplies the scene's external parts (MV shaders, overlays). */
    public interface Client {
        /** The MV template in a folder (its config.json), or null when it cannot be read. */
        com.duanqu.qupai.stage.resource.MVTemplate readShaderMV(String path);

        /** The url of an asset's content ("file://..."), or null when it is not available. */
        String resolveAsset(com.duanqu.qupai.asset.AssetID id);

        /** The animation description of an overlay resource, or null when it cannot be read. */
        com.duanqu.qupai.bean.DynamicImage readDIYAnimation(String uri);
    }
}
