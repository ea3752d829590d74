package shortvideoserver;

import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.ServerUrls;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;

/**
 * For tests of the app's jobs: the replacement of the short-video API server (stubs/shortvideoserver),
 * started once for the test run over a new data folder, and the app's settings (and the addresses
 * its classes keep) pointed at it before each test, as the Launcher does.
 */
public class ShortVideoServerRule extends ExternalResource {

    private static ShortVideoServer server;
    private String formerBase;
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
        formerBase = ServerUrls.getBaseUrl();
        ShadowSystemProperties.override("shortvideo.api.base", server().baseUrl());
        ShadowSystemProperties.override("shortvideo.app.id", APP_ID);
        ShadowSystemProperties.override("shortvideo.app.key", APP_KEY);
        pointApp(server().baseUrl());
        // The event buses are made anew, as in a new process: a test that ended with an event on its
        // way to the main thread left a bus's main-thread poster waiting for a message that the reset
        // main looper dropped, and no later event reached a screen on the main thread.
        ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
    }

    /** The tests after this one find the address the app's classes had before. */
    @Override
    protected void after() {
        try {
            pointApp(formerBase);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's classes live on between the tests of a sandbox: another test's app code may have read
     * the code's own address (ServerUrls) and built the HTTP client and retrofits (HttpClientManager)
     * before, without this test's signing interceptor. They are pointed at BASE, and the retrofits
     * that services were made from take a new client, as if made now.
     */
    private static void pointApp(String base) throws Exception {
        field(ServerUrls.class, "baseUrl").set(null, base);
        Object manager = field(HttpClientManager.class, "instance").get(null);
        if (manager == null) {
            return;
        }
        field(HttpClientManager.class, "okHttpClient").set(manager, null);
        String api = base + "api/";
        Retrofit fresh = ((HttpClientManager) manager).buildRetrofit(api);
        for (String name : new String[] {"defaultRetrofit", "httpsRetrofit"}) {
            Retrofit retrofit = (Retrofit) field(HttpClientManager.class, name).get(manager);
            if (retrofit != null) {
                field(Retrofit.class, "baseUrl").set(retrofit, HttpUrl.get(name.startsWith("https") ? api.replace("http", "https") : api));
                field(Retrofit.class, "callFactory").set(retrofit, fresh.callFactory());
                ((Map<?, ?>) field(Retrofit.class, "serviceMethodCache").get(retrofit)).clear();
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public ShortVideoServer get() throws Exception {
        return server();
    }

    public Store store() throws Exception {
        return server().store();
    }
}
