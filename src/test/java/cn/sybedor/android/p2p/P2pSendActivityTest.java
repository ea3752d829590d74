package cn.sybedor.android.p2p;

import static cn.sybedor.android.service.KscServiceWebServerTest.port;
import static cn.sybedor.android.service.KscServiceWebServerTest.startOnWifi;
import static cn.sybedor.android.service.KscServiceWebServerTest.webService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.LoadingActivity;
import cn.sybedor.android.external.ExternalProxyActivity;
import cn.sybedor.android.external.SendToPCActivity;
import cn.sybedor.android.picker.FilePickerActivity;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.tools.AccountHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Sending files to a computer: from another app's share ("Send to PC") and from the app's own
 * entrance (P2P send). The computer is an HTTP client on this machine (127.0.0.1) that opens the
 * send screen's web server at the address the connection page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pSendActivityTest {

    private final OkHttpClient computer = new OkHttpClient();
    private ServiceController<KscService> service;

    @After
    public void tearDown() throws Exception {
        webService(service).stopService();
        service.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the activity that the screen starts (after its background work), then starts it. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws Exception {
        for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    private String get(String url) throws Exception {
        try (Response response = computer.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, response.code());
            return response.body().string();
        }
    }

    /**
     * The send screen has no computer yet and opens the connection page; the computer opens the
     * address shown there (its first request connects it); the page returns to the send screen,
     * which resumes. The computer's base URL.
     */
    private String connect(ActivityController<P2pSendActivity> send, String firstPath) throws Exception {
        Intent page = shadowOf(send.get()).getNextStartedActivityForResult().intent;
        assertEquals(P2pConnectionActivity.class.getName(), page.getComponent().getClassName());
        P2pConnectionActivity connection = Robolectric.buildActivity(P2pConnectionActivity.class, page).setup().get();
        idle();
        String address = ((TextView) connection.findViewById(R.id.p2p_address)).getText().toString();
        String base = "http://127.0.0.1:" + port(address);
        get(base + firstPath);
        idle();
        assertTrue(connection.isFinishing());
        shadowOf(send.get()).receiveResult(page, shadowOf(connection).getResultCode(), shadowOf(connection).getResultIntent());
        send.pause().resume();
        idle();
        return base;
    }

    /** The view's text once it is EXPECTED (the server tells a request's end after its answer), or after 5 s. */
    private static String text(Activity activity, int id, String expected) throws InterruptedException {
        for (int i = 0; i < 250 && !expected.equals(((TextView) activity.findViewById(id)).getText().toString()); i++) {
            Thread.sleep(20);
            idle();
        }
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sendToPcFromAnotherAppsShare() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        service = startOnWifi();
        // the cloud-drive account signed in earlier, which the share entry asks for
        AccountHelper.getInstance(app).setCurrentAccount("joe@example.com");
        File report = new File(app.getFilesDir(), "report.txt");
        Files.write(report.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report))
                .setComponent(new ComponentName(app, "cn.sybedor.android.external.entry.SendToPCActivity"));
        Activity proxy = Robolectric.buildActivity(ExternalProxyActivity.class, share).setup().get();
        Activity loading = follow(proxy, LoadingActivity.class).get();
        Activity sharing = follow(loading, SendToPCActivity.class).get();
        ActivityController<P2pSendActivity> send = follow(sharing, P2pSendActivity.class);
        idle();
        String base = connect(send, "/");

        // the page of document_root, the list KscWebService answers, the file, an upload
        assertTrue(get(base + "/").contains("Files from the phone"));
        JSONArray files = new JSONObject(get(base + "/ping")).getJSONArray("files");
        assertEquals("report.txt", files.getJSONObject(0).getString("name"));
        assertEquals("quarterly numbers", get(base + files.getJSONObject(0).getString("url")));
        idle();
        assertEquals("1 files sent", text(send.get(), R.id.progress_text, "1 files sent"));

        RequestBody upload = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "notes.txt", RequestBody.create(MediaType.parse("text/plain"), "from the computer"))
                .build();
        try (Response response = computer.newCall(new Request.Builder().url(base + "/upload").post(upload).build()).execute()) {
            assertEquals("1", response.body().string());
        }
        idle();
        File received = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        assertEquals("from the computer", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        assertEquals("1 files received in the background", text(send.get(), R.id.tips, "1 files received in the background"));
    }

    @Test
    public void p2pSendFromTheEntrance() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        service = startOnWifi();
        File a = new File(app.getFilesDir(), "a.txt");
        File b = new File(app.getFilesDir(), "b.txt");
        Files.write(a.toPath(), "first".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "second".getBytes(StandardCharsets.UTF_8));

        Activity entrance = Robolectric.buildActivity(P2pEntranceActivity.class).setup().get();
        ActivityController<P2pSendActivity> send = follow(entrance, P2pSendActivity.class);
        idle();
        assertTrue(webService(service).isRunning());
        // the picker it opens gives back the chosen files
        Intent picker = shadowOf(send.get()).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(send.get()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SELECTED", new String[] {a.getPath(), b.getPath()}));
        send.pause().resume();
        idle();
        String base = connect(send, "/ping");

        JSONArray files = new JSONObject(get(base + "/ping")).getJSONArray("files");
        assertEquals(2, files.length());
        assertEquals("first", get(base + files.getJSONObject(0).getString("url")));
        assertEquals("second", get(base + files.getJSONObject(1).getString("url")));
        idle();
        assertEquals("2 files sent", text(send.get(), R.id.progress_text, "2 files sent"));
        assertEquals(Arrays.asList(a.getPath(), b.getPath()),
                webService(service).getDownloadInfo().getStringArrayList("downloaded"));
        assertEquals(0, new JSONObject(get(base + "/ping")).getJSONArray("files").length());
    }
}
