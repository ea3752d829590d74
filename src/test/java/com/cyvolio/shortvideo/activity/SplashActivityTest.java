package com.cyvolio.shortvideo.activity;

import static com.cyvolio.shortvideo.activity.AppSteps.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.sybedor.android.CloudDrive;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.operation.open.Opening;
import com.cyvolio.shortvideo.operation.open.OpeningManager;
import com.cyvolio.shortvideo.service.FileDownloadService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

/** The job "start": the splash, the main screen and the opening, from what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void end() {
        AppSteps.end();
    }

    /**
     * Three starts on Wi-Fi, as a person opens the app: the first goes on to the main screen, which
     * takes the server's configuration, and keeps the server's openings; the second fetches the
     * opening's picture; the third shows it.
     */
    @Test
    public void startsWithTheServersConfigurationAndOpening() throws Exception {
        Store store = server.store();
        long now = System.currentTimeMillis();
        String id;
        synchronized (store) {
            JsonObject config = new JsonObject();
            config.addProperty("updateTime", now);
            config.addProperty("predownload_num", 7);
            store.table("configure").add(config);
            JsonObject opening = new JsonObject();
            opening.addProperty("id", store.nextId("openings", "id"));
            opening.addProperty("sourceType", "img");
            opening.addProperty("image", store.putFile(new File("src/test/resources/shortvideoserver/cat.jpg")));
            opening.addProperty("startMethod", 1);
            opening.addProperty("showTime", 3);
            opening.addProperty("validStartTime", now - 1000);
            opening.addProperty("validEndTime", now + 86400000L);
            store.table("openings").add(opening);
            id = opening.get("id").getAsString();
        }
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        CloudDrive.connect(ConnectivityManager.TYPE_WIFI);

        Intent main = start();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        AppSteps.open(MainActivity.class, main);
        await("the server's configuration taken", () -> ConfigureManager.getPredownloadNum(app) == 7);
        OpeningManager openings = OpeningManager.getInstance(app);
        await("the server's opening kept", () -> openings.hasOpening(id));

        start();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (FileDownloadService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
            }
        }
        await("the opening's picture fetched", () -> {
            for (Opening opening : openings.getSortedOpenings()) {
                if (opening.id.equals(id)) {
                    return opening.isDownloaded();
                }
            }
            return false;
        });

        Intent shown = start();
        assertEquals(OpeningActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(id, ((Opening) shown.getSerializableExtra("opening")).id);
    }

    /** Starts the app from its icon; answers the screen the splash goes on to. */
    private Intent start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = AppSteps.open(SplashActivity.class, launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }
}
