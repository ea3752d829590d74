package cn.sybedor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.service.aidl.IWebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** The web server sub-service (KscWebService over mongoose-jni, on civetweb) as a computer on this machine meets it. */
@RunWith(RobolectricTestRunner.class)
public class KscServiceWebServerTest {

    private ServiceController<KscService> controller;

    /**
     * KscService with the product's configuration (web_server included) created and bound, the
     * phone on Wi-Fi and its storage with room, as on a device.
     */
    public static ServiceController<KscService> startOnWifi() {
        CloudDrive.connect(ConnectivityManager.TYPE_WIFI);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        ReflectionHelpers.setStaticField(ConfigFactory.class, "sInstance", null);
        Intent binding = new Intent("bindServiceManager").setClassName(RuntimeEnvironment.getApplication(), KscService.class.getName());
        ServiceController<KscService> controller = Robolectric.buildService(KscService.class, binding).create();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                binding.getComponent(), controller.get().onBind(binding));
        return controller;
    }

    /** The web service of the started KscService. */
    public static IWebService webService(ServiceController<KscService> controller) {
        return new ServiceProvider(controller.get().onBind(new Intent("bindServiceManager")))
                .getService(IWebService.class);
    }

    /** The port of an address the web service shows ("ip:port"). */
    public static int port(String address) {
        return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }

    /** A GET from that local address to the server; the whole answer. */
    static String get(String from, int port, String path) throws Exception {
        return request(from, port, "GET " + path + " HTTP/1.0\r\n\r\n");
    }

    /** A request written as it goes, from that local address to the server; the whole answer. */
    static String request(String from, int port, String text) throws Exception {
        try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName(from), 0)) {
            socket.getOutputStream().write(text.getBytes(StandardCharsets.US_ASCII));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    static int status(String answer) {
        return Integer.parseInt(answer.split(" ", 3)[1]);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            webService(controller).stopService();
            controller.destroy();
        }
    }

    @Test
    public void answersOnlyWhatItHoldsToTheOneComputerItServes() throws Exception {
        controller = startOnWifi();
        IWebService web = webService(controller);
        assertTrue(web.startService());
        assertTrue(web.isRunning());
        int port = port(web.getAddress());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        web.send(Collections.singletonList(photo.getPath()));

        // the first computer is served; what the phone does not hold is not found
        assertTrue(get("127.0.0.1", port, "/ping").contains("\"act\":\"normal\""));
        String missing = get("127.0.0.1", port, "/download/999");
        assertEquals(404, status(missing));
        assertTrue(missing, missing.endsWith("File not found."));
        assertEquals(403, status(get("127.0.0.1", port, "/upload")));
        String unsized = request("127.0.0.1", port,
                "POST /upload HTTP/1.1\r\nHost: 127.0.0.1\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n0\r\n\r\n");
        assertEquals(unsized, 404, status(unsized));

        // a second computer (another address of this machine) is told the phone is in use
        assertTrue(get("127.0.0.2", port, "/ping").contains("\"act\":\"inuse\""));
        assertEquals(403, status(get("127.0.0.2", port, "/download/1")));

        web.stopService();
        assertFalse(web.isRunning());
        try {
            get("127.0.0.1", port, "/ping");
            throw new AssertionError("still listening on " + port);
        } catch (ConnectException expected) {
            assertEquals(null, web.getAddress());
        }
    }
}
