package cn.sybedor.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sybedor.android.app.AppContext;
import cn.sybedor.android.provider.KssFolder;
import cn.sybedor.android.provider.KssShareFolder;
import cn.sybedor.android.provider.KssShareUser;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.sync.SyncService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import clouddriveserver.CloudDriveServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud drive's server (stubs/clouddriveserver) for a run or a test, the phone as a person has
 * it (its radio for texts, its message store, storage card and Wi-Fi), and the app's service.
 */
public final class CloudDrive {

    private static ServiceController<KscService> appService;
    private static IBinder appBinder;

    private CloudDrive() {
    }

    /** Starts the server over the data folder (filled from the seed) and points the app's settings at it. */
    public static CloudDriveServer serve(File data, File seed) throws IOException {
        CloudDriveServer server = CloudDriveServer.start(0, data, seed);
        System.setProperty("sybedor.api.base", server.baseUrl());
        System.setProperty("sybedor.feedback.url", server.baseUrl() + "feedback");
        System.setProperty("sybedor.report.url", server.baseUrl() + "report");
        settings();
        return server;
    }

    /**
     * Signs in ACCOUNT:PASSWORD through the app's account service (the binder of KscService), as
     * a person who signed in earlier; waits for the server's answer and throws when it refuses.
     */
    public static void signIn(IBinder kscService, String accountAndPassword) throws Exception {
        int colon = accountAndPassword.indexOf(':');
        final Result[] answer = new Result[1];
        new ServiceProvider(kscService).getService(IAccountService.class).login(accountAndPassword.substring(0, colon),
                accountAndPassword.substring(colon + 1), true, new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                        answer[0] = result;
                    }
                });
        for (int i = 0; answer[0] == null && i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (answer[0] == null || answer[0].getError() != null) {
            throw new IllegalStateException("Sign-in refused", answer[0] == null ? null : answer[0].getError());
        }
    }

    /**
     * The app's service (KscService) created as at the process start, its binder handed to the
     * screens that bind it, and bound by the app (SybedorApplication); the binder.
     */
    public static IBinder startAppService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent binding = new Intent("bindServiceManager").setClass(app, KscService.class);
        appService = Robolectric.buildService(KscService.class, binding).create();
        appBinder = appService.get().onBind(binding);
        shadowOf(app).setComponentNameAndServiceForBindService(binding.getComponent(), appBinder);
        ((AppContext) app).getServiceProvider();
        return appBinder;
    }

    /**
     * Signs the accounts out and ends the app's service, so that none of its work goes on talking
     * to the server of the next test.
     */
    public static void stopAppService() throws Exception {
        if (appService != null) {
            IAccountService accounts = new ServiceProvider(appBinder).getService(IAccountService.class);
            for (String account : accounts.getLoginedAccounts(false)) {
                accounts.logout(account, null);
            }
            appService.destroy();
            appService = null;
        }
    }

    /**
     * Lets the app work (its main looper, the phone's radio and the requests started of its
     * service running) until the condition holds, 30 s at most (of the looper's clock, and of this
     * host's on a slow one, where the app's threads lag behind the looper).
     */
    public static boolean await(BooleanSupplier condition, String phone) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0; (i < 300 || System.currentTimeMillis() < end) && !condition.getAsBoolean(); i++) {
            if (phone != null) {
                deliverTexts(phone);
            }
            for (Intent started; appService != null
                    && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                appService.get().onStartCommand(started, 0, i);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Waits until the phone holds the drive's COUNT files (KpDataProvider, as the file list reads them). */
    public static boolean filesSynced(int count) throws Exception {
        final Uri files = Uri.parse("content://cn.sybedor.android.data/path?depth_from=1&depth_to=127&category=FILE&refresh=AUTO");
        return await(() -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(files, null, null, null, null)) {
                return c != null && c.getCount() == count;
            }
        }, null);
    }

    /** Whether a shown view under the root shows the text. */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The phone as a person has it: its own message store, its storage card in (4 GB free), on Wi-Fi. */
    public static void phone() {
        // a new process: the folder maps that the app's provider keeps for the process start empty
        for (Class<?> cached : new Class<?>[] {KssFolder.class, KssShareFolder.class, KssShareUser.class}) {
            ReflectionHelpers.setStaticField(cached, "sMap", null);
        }
        Robolectric.setupContentProvider(PhoneMessages.class, "sms");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 1 << 20, 1 << 20);
        connect(ConnectivityManager.TYPE_WIFI);
    }

    /** The phone's active network is a connected one of that type (ConnectivityManager.TYPE_...). */
    public static void connect(int type) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The device settings (system properties, as "adb shell setprop" sets them) of the -D values. */
    public static void settings() {
        for (String name : new String[] {"sybedor.api.base", "sybedor.feedback.url", "sybedor.report.url"}) {
            if (System.getProperty(name) != null) {
                ShadowSystemProperties.override(name, System.getProperty(name));
            }
        }
    }

    /**
     * The phone's radio: the text the app sent last goes out (kept in the sent box; its sent report
     * answers RESULT_OK) and the network hands it to the cloud drive's SMS gateway, from the phone's
     * number; the texts the gateway sent to that number come into the inbox.
     */
    public static void deliverTexts(String phone) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams text = radio.getLastSentTextMessageParams();
        if (text != null) {
            radio.clearLastSentTextMessageParams();
            post("sms/receive", "from=" + encode(phone) + "&to=" + encode(text.getDestinationAddress())
                    + "&text=" + encode(text.getText()));
            resolver.insert(Uri.parse("content://sms/sent"), message(text.getDestinationAddress(), text.getText()));
            if (text.getSentIntent() != null) {
                text.getSentIntent().send(Activity.RESULT_OK);
            }
        }
        JSONArray texts = new JSONObject(post("sms/deliver", "to=" + encode(phone))).getJSONArray("texts");
        for (int i = 0; i < texts.length(); i++) {
            JSONObject t = texts.getJSONObject(i);
            resolver.insert(Uri.parse("content://sms/inbox"), message(t.getString("from"), t.getString("text")));
        }
    }

    private static ContentValues message(String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", System.currentTimeMillis());
        return values;
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Posts the form to the cloud drive server; its answer. */
    /**
     * The system syncs the contacts of the app's sync accounts: it binds the sync service (the
     * manifest's android.content.SyncAdapter) and, as the system, starts its adapter for each
     * account; the accounts.
     */
    public static List<String> sync() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent binding = new Intent("android.content.SyncAdapter").setClass(context, SyncService.class);
        SyncService service = Robolectric.buildService(SyncService.class, binding).create().get();
        Object adapter = Class.forName("android.content.ISyncAdapter$Stub").getMethod("asInterface", IBinder.class)
                .invoke(null, service.onBind(binding));
        List<String> synced = new ArrayList<String>();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            for (Account account : AccountManager.get(context).getAccountsByType("cn.ksc.telephony")) {
                adapter.getClass().getMethod("startSync", Class.forName("android.content.ISyncContext"), String.class,
                        Account.class, Bundle.class).invoke(adapter, null, ContactsContract.AUTHORITY, account, new Bundle());
                synced.add(account.name);
            }
        } finally {
            ShadowBinder.setCallingUid(Process.myUid());
        }
        return synced;
    }

    /** A request token that another app (its consumer key) got from the server, to be authorized by a person. */
    public static String requestToken(String consumer) throws Exception {
        return new JSONObject(post("1/oauth/request_token", "", "OAuth oauth_consumer_key=\"" + consumer + "\""))
                .getString("oauth_token");
    }

    private static String post(String path, String form) throws IOException {
        return post(path, form, null);
    }

    private static String post(String path, String form, String authorization) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("sybedor.api.base") + path).openConnection();
        conn.setDoOutput(true);
        if (authorization != null) {
            conn.setRequestProperty("Authorization", authorization);
        }
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } finally {
            conn.disconnect();
        }
    }
}
