/* Stand-in for the closed Qupai video SDK (stage), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.stage.android;

/** A renderer instance with a scene. Realizing needs the native renderer, which is absent. */
public class Stage {
    private final StageHost host;
    private String content;
    private String baseUrl;
    private boolean realized;
    private boolean disposed;

    public Stage(StageHost host) {
        this.host = host;
    }

    public StageHost getHost() {
        return host;
    }

    /** Returns false: the renderer is not available. */
    public boolean realize() {
        realized = false;
        return realized;
    }

    public void unrealize() {
        realized = false;
    }

    public boolean isRealized() {
        return realized;
    }

    public void setContent(String sceneJson, String baseUrl) {
        this.content = sceneJson;
        this.baseUrl = baseUrl;
    }

    public String getContent() {
        return content;
    }

    public void dispose() {
        disposed = true;
        realized = false;
    }
}
