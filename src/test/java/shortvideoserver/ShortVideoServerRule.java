package shortvideoserver;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

/**
 * For tests of the app's jobs: the replacement of the short-video API server (stubs/shortvideoserver),
 * started once for the test run over a new data folder (the app's classes keep the first address
 * they read), and the app's settings pointed at it before each test, as the Launcher does.
 */
public class ShortVideoServerRule extends ExternalResource {

    private static ShortVideoServer server;
    private static final String APP_ID = "app-test";
    private static final String APP_KEY = UUID.randomUUID().toString().replace("-", "");

    public static synchronized ShortVideoServer server() throws Exception {
        if (server == null) {
            File data = Files.createTempDirectory("shortvideo-data").toFile();
            server = ShortVideoServer.start(0, data, null, APP_ID + ":" + APP_KEY);
        }
        return server;
    }

    @Override
    protected void before() throws Exception {
        ShadowSystemProperties.override("shortvideo.api.base", server().baseUrl());
        ShadowSystemProperties.override("shortvideo.app.id", APP_ID);
        ShadowSystemProperties.override("shortvideo.app.key", APP_KEY);
    }

    public ShortVideoServer get() throws Exception {
        return server();
    }

    public Store store() throws Exception {
        return server().store();
    }
}
