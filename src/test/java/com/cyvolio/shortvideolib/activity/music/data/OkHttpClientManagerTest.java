package com.cyvolio.shortvideolib.activity.music.data;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Music is downloaded into the music folder and the screen is told on its own thread. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio.mp3", exchange -> {
            byte[] body = "ID3-music-bytes".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.createContext("/missing.mp3", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadSavesTheFileAndAnswersItsPath() throws Exception {
        final AtomicReference<String> path = new AtomicReference<>();
        File dir = new File(tmp.getRoot(), "music/12");
        MusicNetManagerDownload.download(base + "/audio.mp3", dir.getPath(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                path.set("error " + e);
            }

            @Override
            public void onResponse(String response) {
                path.set(response);
            }
        });
        waitFor(path);
        assertEquals(new File(dir, "audio.mp3").getAbsolutePath(), path.get());
        assertEquals("ID3-music-bytes", new String(Files.readAllBytes(new File(path.get()).toPath())));
    }

    @Test
    public void aServerErrorIsReportedAndLeavesNoFile() throws Exception {
        final AtomicReference<Exception> error = new AtomicReference<>();
        File dir = tmp.newFolder("music");
        MusicNetManagerDownload.download(base + "/missing.mp3", dir.getPath(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                error.set(e);
            }

            @Override
            public void onResponse(String response) {
            }
        });
        waitFor(error);
        assertNotNull(error.get());
        assertFalse(new File(dir, "audio.mp3").exists());
    }

    /** The call MusicNetManager.downLoadMusic makes. */
    private static class MusicNetManagerDownload {
        static void download(String url, String dir, OkHttpClientManager.ResultCallback<String> callback) {
            OkHttpClientManager.downloadAsyn(url, dir, "audio.mp3", callback);
        }
    }
}
