package cn.sybedor.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.service.impl.backup.file.FilesBackupService;

import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.api.user.GetPhoneCodeRequest;
import com.cyvolio.shortvideo.helper.DeviceContactsProvider;
import com.cyvolio.shortvideolib.ShootSteps;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushMessage;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import clouddriveserver.CloudDriveServer;
import shortvideoserver.ShortVideoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in Robolectric, its host here (not part of the plain test run):
 * {@code mvn test -Dtest=Launcher [-Dlaunch=ACTIVITY_CLASS_OR_INTENT_ACTION]}. Starts the manifest's
 * launcher activity (or the one named), runs the main looper, follows each activity that a screen
 * starts (the manifest's permissions granted, as by a person who allows them), prints each screen's class and visible texts and saves a PNG of it under target/screens/.
 * Extras that a screen's caller hands it are given as {@code -Dextra.NAME=VALUE}: VALUE is text, or
 * {@code int:}, {@code long:}, {@code boolean:}, {@code uri:}, {@code list:} (text list, comma separated),
 * {@code served:} (a file, as the address at which the server holds it), {@code requested:} (a request
 * token the cloud drive's server made for that consumer key, as another app gets one) followed by the value, or {@code CLASS:JSON} for a Parcelable or Serializable object made from JSON;
 * {@code -Ddata=URI} and {@code -Dtype=MIME} set the intent's data and type; {@code -Dsignin=UID} starts
 * with that user signed in; {@code -Dnetwork=mobile} puts the phone on mobile data (not Wi-Fi); {@code -Dcontacts=NAME=NUMBER,...} puts contacts in the device's phone
 * book. {@code -Dsteps=STEP;STEP...} does what a person does (see {@link #perform}), each step
 * followed by the screen it leaves. {@code -Dlaunch} naming an action that a receiver of the app takes
 * sends it as another app's broadcast (see {@link #broadcast}). {@code -Dlaunch} naming an app-widget provider makes this host the
 * home screen: the widget is placed and printed, and steps while no screen is open are taps on it
 * (see {@link #placeWidget}). The replacement of the app's API server is started
 * first (see {@link #startShortVideoServer}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = {DeviceDownloadManager.class, DeviceGl.class})
public class Launcher {

    private static final int MAX_SCREENS = 6;

    private static final Duration START_CLOCK = Duration.ofSeconds(5);

    private final Context context = RuntimeEnvironment.getApplication();
    /** The started screens, the top one last, with the request code each was started for. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The app's services that are running, by class. */
    private final Map<String, Service> services = new HashMap<>();
    /** The last activity of another app that a screen started, for its result. */
    private ShadowActivity.IntentForResult outside;
    private int screens;
    private int toasts;
    /** The notifications printed already. */
    private final Set<Notification> notified = new HashSet<>();
    private ShortVideoServer server;
    /** The widget placed on the home screen (-Dlaunch names its provider), 0 when none, and its provider. */
    private int widgetId;
    private ActivityInfo widgetProvider;
    /** The factory of the widget list's rows, from the app's RemoteViewsService. */
    private RemoteViewsService.RemoteViewsFactory listFactory;

    @Test
    public void start() throws Exception {
        server = startShortVideoServer();
        CloudDriveServer cloudDrive = startCloudDriveServer();
        try {
            run();
        } finally {
            if (server != null) {
                server.stop();
            }
            if (cloudDrive != null) {
                cloudDrive.stop();
            }
        }
    }

    /**
     * Unless the setting "sybedor.api.base" names a server, starts the replacement of the cloud
     * drive's server (stubs/clouddriveserver) over a new target/clouddrive-data (-Dsybedor.data keeps
     * a folder, filled from -Dsybedor.seed) and points the settings of the API, feedback and report
     * addresses at it. The phone's number (-Dphone) is the sender of the texts the app sends.
     */
    private static CloudDriveServer startCloudDriveServer() throws Exception {
        if (System.getProperty("phone") == null) {
            System.setProperty("phone", "139" + (10000000 + new java.util.Random().nextInt(90000000)));
        }
        if (System.getProperty("sybedor.api.base") != null) {
            CloudDrive.settings();
            return null;
        }
        File data = new File(System.getProperty("sybedor.data", "target/clouddrive-data"));
        if (System.getProperty("sybedor.data") == null) {
            deleteAll(data);
        }
        String seed = System.getProperty("sybedor.seed");
        CloudDriveServer server = CloudDrive.serve(data, seed == null ? null : new File(seed));
        System.out.println("cloud drive server: " + server.baseUrl() + " (data " + data + ", phone " + System.getProperty("phone") + ")");
        return server;
    }

    /**
     * Unless the setting "shortvideo.api.base" names a server, starts the replacement of the app's API
     * server (stubs/shortvideoserver) on 127.0.0.1 over a new data folder (-Dshortvideo.data, filled
     * from -Dshortvideo.seed) and points the setting at it; the app's id and key (settings
     * "shortvideo.app.id", "shortvideo.app.key") are made for this run and handed to it.
     */
    private static ShortVideoServer startShortVideoServer() throws Exception {
        if (System.getProperty("shortvideo.app.id") == null) {
            System.setProperty("shortvideo.app.id", "app-" + UUID.randomUUID().toString().substring(0, 8));
            System.setProperty("shortvideo.app.key", UUID.randomUUID().toString().replace("-", ""));
        }
        setting("shortvideo.app.id");
        setting("shortvideo.app.key");
        if (System.getProperty("shortvideo.api.base") != null) {
            setting("shortvideo.api.base");
            return null;
        }
        File data = new File(System.getProperty("shortvideo.data", "target/shortvideo-data"));
        if (System.getProperty("shortvideo.data") == null) {
            deleteAll(data);
        }
        String seed = System.getProperty("shortvideo.seed");
        ShortVideoServer server = ShortVideoServer.start(0, data, seed == null ? null : new File(seed),
                System.getProperty("shortvideo.app.id") + ":" + System.getProperty("shortvideo.app.key"));
        System.setProperty("shortvideo.api.base", server.baseUrl());
        setting("shortvideo.api.base");
        System.out.println("short-video server: " + server.baseUrl() + " (data " + data + ")");
        return server;
    }

    /** The device setting (a system property, as "adb shell setprop" sets it) of the -D value. */
    private static void setting(String name) {
        ShadowSystemProperties.override(name, System.getProperty(name));
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    private void run() throws Exception {
        // Frames wait for the clock, as on a device (a screen that asks for a layout on every
        // layout would otherwise be laid out without end).
        ShadowChoreographer.setPaused(true);
        // The person starting the app allows what the manifest asks for.
        String[] permissions = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        // The app runs in the process named after its package, as on a device (Robolectric leaves the
        // name unset; the app's chat tells its main process by it).
        context.getApplicationInfo().processName = context.getPackageName();
        // The phone: its message store, its storage card, its Wi-Fi.
        CloudDrive.phone();
        // -Ddevice=FILE: the contacts, call log and messages a person's phone holds (see DevicePhone).
        if (System.getProperty("device") != null) {
            DevicePhone.fill(context, new File(System.getProperty("device")));
        }
        // The device is on this machine's network (Wi-Fi; -Dnetwork=mobile: mobile data) and its storage has this machine's room.
        CloudDrive.connect("mobile".equals(System.getProperty("network")) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI);
        File disk = new File("/");
        ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / 4096), (int) (disk.getFreeSpace() / 4096),
                (int) (disk.getUsableSpace() / 4096));
        // -Dsdcard=DIR: the device's storage (the files a person has on it, what it receives) is that folder.
        if (System.getProperty("sdcard") != null) {
            Path sdcard = new File(System.getProperty("sdcard")).getAbsoluteFile().toPath();
            ShadowEnvironment.setExternalStorageDirectory(sdcard);
            ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        }
        // The device holds the app signed with the app's key (made at build time).
        DeviceDownloadManager.installApp(new File("target/update/app.p12"), "app");
        // The device's cameras, back and front.
        DeviceCamera.install();
        // The device's media player plays what it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // As at a process start, the manifest's providers are created on the main thread first.
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (int i = 0; providers != null && i < providers.length; i++) {
            ContentProviderClient client = context.getContentResolver()
                    .acquireContentProviderClient(providers[i].authority.split(";")[0]);
            if (client != null) {
                client.close();
            }
        }
        // -Dbackup.files=FOLDER,...: the phone's folders the person chose earlier for the file backup
        // of the account of -Dsybedor.signin (the configuration the file backup reads; no screen of
        // this version writes it).
        if (System.getProperty("backup.files") != null) {
            StringBuilder entries = new StringBuilder();
            for (String folder : System.getProperty("backup.files").split(",")) {
                entries.append(entries.length() == 0 ? "" : ",").append("{\"name\":\"").append(new File(folder).getName())
                        .append("\",\"path\":\"").append(folder).append("\",\"depth\":3}");
            }
            String account = System.getProperty("sybedor.signin").split(":")[0];
            Files.write(FilesBackupService.getConfigFile(context, account).toPath(),
                    ("{\"entries\":[" + entries + "]}").getBytes("UTF-8"));
        }
        // -Dpin=PIN: the person turned the PIN lock on earlier with this PIN (the store of tools.AccountManager).
        if (System.getProperty("pin") != null) {
            context.getSharedPreferences("pin_lock", Context.MODE_PRIVATE).edit()
                    .putString("pin", System.getProperty("pin")).putBoolean("enabled", true).commit();
        }
        // -Dcontacts=NAME=NUMBER,...: the phone book of the device holds these contacts.
        if (System.getProperty("contacts") != null) {
            DeviceContactsProvider.install(System.getProperty("contacts").split(","));
        }
        // As on a device, a screen's bindService reaches the service itself: the service that the
        // app binds (SybedorApplication: KscService with the action "bindServiceManager") is created
        // first and the binder its onBind answers is handed to the bindService calls for it.
        Intent binding = new Intent("bindServiceManager").setClassName(context, "cn.sybedor.android.service.KscService");
        Service service = Robolectric.buildService(Class.forName(binding.getComponent().getClassName())
                .asSubclass(Service.class), binding).create().get();
        services.put(service.getClass().getName(), service);
        IBinder binder = service.onBind(binding);
        if (binder != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(binding.getComponent(), binder);
        }
        // As on a device, the app's process has bound it (SybedorApplication) before a person taps.
        ((cn.sybedor.android.app.AppContext) context).getServiceProvider();
        // -Dsybedor.signin=ACCOUNT:PASSWORD: a person who signed in to the cloud drive earlier.
        if (System.getProperty("sybedor.signin") != null) {
            CloudDrive.signIn(binder, System.getProperty("sybedor.signin"));
        }
        // The platform's media player plays any video it is given, for 15 s (Robolectric's knows none).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 200));
        // -Dsignin=UID: a person who signed in earlier: the app's phone sign-in of that user of the
        // server, with the code the server texted.
        if (System.getProperty("signin") != null) {
            String phone = server.store().find("users", "uid", System.getProperty("signin")).get("phone").getAsString();
            LoginApi.getInstance().sendVerificationCode(phone, GetPhoneCodeRequest.TYPE_LOGIN_BY_MOBILE);
            LoginApi.getInstance().loginByMobile(phone, textedCode());
        }
        // -Dgps=LAT,LNG: where the device's GPS last found it.
        if (System.getProperty("gps") != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(System.getProperty("gps").split(",")[0]));
            fix.setLongitude(Double.parseDouble(System.getProperty("gps").split(",")[1]));
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        // -Dmedia=FILE[:MILLIS],...: files on the device, as its camera leaves them (see DeviceMedia).
        for (String media : System.getProperty("media", "").split(",")) {
            if (!media.isEmpty()) {
                String[] file = media.split(":");
                DeviceMedia.add(context, new File(file[0]), file.length > 1 ? Long.parseLong(file[1]) : 0);
            }
        }
        widgetProvider = widgetProvider(System.getProperty("launch", ""));
        // An action that a receiver of the manifest takes: another app's broadcast (the run's extras), and what the app answers.
        if (!context.getPackageManager().queryBroadcastReceivers(new Intent(System.getProperty("launch", ""))
                .setPackage(context.getPackageName()), 0).isEmpty()) {
            broadcast(new Intent(System.getProperty("launch")));
            return;
        }
        Intent intent = widgetProvider != null ? null : firstIntent(context, System.getProperty("launch", ""));
        if (intent != null) {
            putExtras(intent);
            if (System.getProperty("data") != null) {
                intent.setData(Uri.parse(System.getProperty("data")));
            }
            if (System.getProperty("type") != null) {
                intent.setDataAndType(intent.getData(), System.getProperty("type"));
            }
        }
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        // An app-widget provider named by -Dlaunch: this host is the home screen the widget is placed on.
        if (widgetProvider != null) {
            placeWidget();
            print(dir, "WIDGET");
        }
        // A service named by -Dlaunch is started as its callers start it; what it opens is told.
        if (intent != null && context.getPackageManager().resolveService(intent, 0) != null) {
            context.startService(intent);
            runStartedServices();
            settle();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("SERVICE " + intent.getComponent().getShortClassName() + ": "
                    + (opened == null ? "opened no screen" : "opened " + opened.getAction() + " " + opened.getData() + " " + opened.getType()));
            return;
        }
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            if (n == 1) {
                // the screens after the first were opened by nextStarted, with their request codes
                open(intent, -1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(START_CLOCK);
            settle();
            print(dir, "SCREEN " + n);
            closeFinished();
            intent = nextStarted();
        }
        // -Dsteps=: what a person does, each step followed by the screen it leaves.
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            if (stack.isEmpty() && widgetId != 0) {
                // no screen is open: the step is done on the home screen's widget
                tapWidget(step.trim());
            } else if (stack.isEmpty() && !step.startsWith("launch:")) {
                System.out.println("STEP " + step + ": no screen is open");
                break;
            } else {
                perform(step.trim());
            }
            settle();
            closeFinished();
            if (runStartedServices()) {
                // what the started services do (a screen they open) is done before the screen is read
                settle();
            }
            for (Intent next = nextStarted(); next != null; next = nextStarted()) {
                settle();
                closeFinished();
            }
            print(dir, "STEP " + step.trim());
        }
        // What the app goes on with in the background (a transfer ...) ends before the run does.
        runStartedServices();
        settle();
    }

    /** Starts the activity of the intent on top of the others; the one below pauses and stops. */
    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        if (!stack.isEmpty()) {
            Activity below = top();
            if (!below.isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
        }
        // An alias of the manifest runs its target activity (which reads the name it was started under).
        String name = intent.getComponent().getClassName();
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            name = info.targetActivity != null ? info.targetActivity : name;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: its class is started as it is
        }
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    /** The next activity a screen started, opened; and the next service, run. Null when none. */
    private Intent nextStarted() throws Exception {
        runStartedServices();
        // The device's record of started activities, the first one first: of several started at once
        // (startActivities) the last ends on top (Robolectric's getNextStartedActivityForResult takes the last).
        List<ShadowActivity.IntentForResult> record = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedActivitiesForResults");
        ShadowActivity.IntentForResult started = record.isEmpty() ? null : record.remove(0);
        Intent intent = started == null ? null : started.intent;
        if (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(context.getPackageName()))) {
            outside = started;
            intent = resolve(context, intent);
        }
        if (intent != null) {
            open(intent, started.requestCode);
        }
        return intent;
    }

    /** Runs the app's services that were started, as the system does; true when one was. */
    private boolean runStartedServices() throws Exception {
        boolean ran = false;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
                if (found.isEmpty()) {
                    continue;
                }
                intent = new Intent(intent).setClassName(context, found.get(0).serviceInfo.name);
            }
            Service service = services.get(intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().get();
                services.put(service.getClass().getName(), service);
            }
            System.out.println("  service started: " + intent.getComponent().getShortClassName());
            service.onStartCommand(intent, 0, services.size());
            ran = true;
        }
        return ran;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Sends the broadcast as another app does, with the run's extras; prints the broadcasts the app sends while it works on it. */
    private void broadcast(Intent intent) throws Exception {
        putExtras(intent);
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        context.sendBroadcast(intent);
        settle();
        runStartedServices();
        settle();
        List<Intent> sent = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
        System.out.println("BROADCAST " + intent.getAction() + " " + intent.getExtras());
        for (Intent answer : sent.subList(before + 1, sent.size())) {
            StringBuilder extras = new StringBuilder();
            for (String key : answer.getExtras() == null ? new HashSet<String>() : answer.getExtras().keySet()) {
                extras.append(' ').append(key).append('=').append(new Gson().toJson(answer.getExtras().get(key)));
            }
            System.out.println("  the app sent: " + answer.getAction() + extras);
        }
    }

    /** The manifest's app-widget provider of that name (a receiver of APPWIDGET_UPDATE with provider info), or null. */
    private ActivityInfo widgetProvider(String name) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(new Intent(
                AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()), PackageManager.GET_META_DATA);
        for (ResolveInfo found : receivers) {
            if (found.activityInfo.name.equals(name) && found.activityInfo.metaData != null
                    && found.activityInfo.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
                return found.activityInfo;
            }
        }
        return null;
    }

    /**
     * Places the widget as a person does: made with the initial layout of its provider info and
     * updated by its provider, whose started services run; then its list is filled as a host fills
     * it: the app's RemoteViewsService (the service bound with BIND_REMOTEVIEWS; the one running, if
     * started) makes the rows' factory, which is asked for them until the app has loaded them (the
     * clock running, ten times -Dwait at most). Robolectric's list of this SDK keeps no remote
     * adapter that would name the service.
     */
    private void placeWidget() throws Exception {
        XmlResourceParser info = widgetProvider.loadXmlMetaData(context.getPackageManager(),
                AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (info.next() != XmlPullParser.START_TAG) {
            // to the appwidget-provider element
        }
        int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(
                Class.forName(widgetProvider.name).asSubclass(AppWidgetProvider.class), layout);
        runStartedServices();
        settle();
        Intent intent = null;
        for (ServiceInfo found : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            if (Manifest.permission.BIND_REMOTEVIEWS.equals(found.permission)) {
                intent = new Intent().setClassName(context, found.name);
            }
        }
        Service service = services.get(intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class), intent).create().get();
            services.put(service.getClass().getName(), service);
        }
        listFactory = ((RemoteViewsService) service).onGetViewFactory(intent);
        listFactory.onCreate();
        listFactory.onDataSetChanged();
        for (int i = 0; i < 10 && listFactory.getCount() == 0; i++) {
            settle();
            listFactory.onDataSetChanged();
        }
    }

    private View widgetView() {
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
    }

    /** The widget's list, showing the factory's rows (each marked as a list item, whose fill-in intent a tap sends). */
    private AbsListView widgetList(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (listFactory != null && !(list.getAdapter() instanceof RowsAdapter)) {
                list.setAdapter(new RowsAdapter());
            }
            return list;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView list = widgetList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private class RowsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listFactory.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return listFactory.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemoteViews row = listFactory.getViewAt(position);
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            return row.apply(context, parent);
        }
    }

    /** {@code tap:NAME} on the widget (its view whose id name or text is NAME; a row of its list). */
    private void tapWidget(String step) {
        List<View> found = new ArrayList<>();
        if (step.startsWith("tap:")) {
            collect(widgetView(), step.substring("tap:".length()), false, found);
        }
        if (found.isEmpty()) {
            System.out.println("STEP " + step + ": nothing on the widget is " + step.substring(step.indexOf(':') + 1));
            return;
        }
        tap(found.get(0));
    }

    /** Prints the widget's provider class and texts (its list's rows read again), new toasts and notifications; saves its PNG. */
    private void printWidget(File dir, String title) throws Exception {
        View view = widgetView();
        listFactory.onDataSetChanged();
        ((BaseAdapter) widgetList(view).getAdapter()).notifyDataSetChanged();
        File png = new File(dir, ++screens + "-" + widgetProvider.name.substring(widgetProvider.name.lastIndexOf('.') + 1) + ".png");
        save(view, png);
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        System.out.println(title + ": " + widgetProvider.name);
        System.out.println("  texts:" + texts);
        printShown();
        System.out.println("  picture: " + png.getPath());
    }

    /**
     * Lets the app work: the main looper runs (its clock going on) while the app's requests come
     * back from the network, for -Dwait milliseconds (2000).
     */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("wait", 2000);
        while (System.currentTimeMillis() < end) {
            if (!stack.isEmpty()) {
                // the device shows the top screen: its surface views get their surfaces
                DeviceCamera.makeSurfaces(top());
            }
            CloudDrive.deliverTexts(System.getProperty("phone"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Screens that finished are closed, handing their result to the one below, which comes back. */
    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            ShadowActivity shadow = shadowOf(activity);
            stack.remove(i).pause().stop().destroy();
            int requestCode = requestCodes.remove(i);
            if (i > 0 && i == stack.size()) {
                Activity below = stack.get(i - 1).get();
                if (requestCode >= 0) {
                    shadowOf(below).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                stack.get(i - 1).restart().resume();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The code the server texted last (its table "mobileCodes"), as the person reads it on the phone. */
    private String textedCode() {
        List<JsonObject> codes = server.store().table("mobileCodes");
        return codes.get(codes.size() - 1).get("code").getAsString();
    }

    /**
     * One step: {@code tap:NAME} (the view whose id name, shown text or description is NAME; a
     * menu item of that title), {@code longtap:NAME}, {@code type:NAME=TEXT} (into the text field
     * of that id name or hint; TEXT {@code {sms}} is the code the server texted last, {@code {server}}
     * in it the server's address, as a link from it holds it), {@code key:NAME}
     * (the keyboard's action key in that field, e.g. search), {@code back},
     * {@code wait:MS}, {@code start} (the app started again from its icon), {@code scroll:NAME} (a
     * list to its end, a pager to its next page), {@code swipe:NAME} (a finger drawn leftwards across
     * the view), {@code refresh:NAME} (a pull-to-refresh view's
     * own refresh), {@code push:CONTENT} (a push message whose content is CONTENT, as the push
     * service delivers it), {@code alarm} (a day passes: the alarms the app set go off),
     * {@code notification} (the newest notification tapped), {@code wifi} (the phone, on mobile data
     * by -Dnetwork=mobile, joins Wi-Fi: the connectivity broadcast is sent), {@code sync} (the system syncs the app's
     * sync accounts), {@code launch:ACTIVITY} (a screen
     * opened with the run's extras), {@code pick:URI} (another app that the screen started, as a
     * gallery, hands back URI), {@code scan:TEXT} (the camera held over a QR code of TEXT). {@code NAME@K} takes the K-th match.
     */
    private void perform(String step) throws Exception {
        if (!stack.isEmpty()) {
            unanimate(top().getWindow().getDecorView());
        }
        int colon = step.indexOf(':');
        String action = colon < 0 ? step : step.substring(0, colon);
        String name = colon < 0 ? "" : step.substring(colon + 1);
        String text = null;
        if (action.equals("type")) {
            text = name.substring(name.indexOf('=') + 1);
            text = text.equals("{sms}") ? textedCode() : text.replace("{server}", System.getProperty("shortvideo.api.base"));
            name = name.substring(0, name.indexOf('='));
        }
        int index = 1;
        if (name.matches(".*@\\d+")) {
            index = Integer.parseInt(name.substring(name.lastIndexOf('@') + 1));
            name = name.substring(0, name.lastIndexOf('@'));
        }
        if (action.equals("back")) {
            Dialog dialog = showingDialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
            return;
        }
        if (action.equals("wait")) {
            Thread.sleep(Long.parseLong(name));
            return;
        }
        if (action.equals("start")) {
            open(firstIntent(context, ""), -1);
            return;
        }
        if (action.equals("launch")) {
            // A screen that no menu of this version opens, opened as its callers open it (the run's extras).
            Intent intent = firstIntent(context, name);
            putExtras(intent);
            open(intent, -1);
            return;
        }
        if (action.equals("sync")) {
            for (String account : CloudDrive.sync()) {
                System.out.println("  sync: " + account);
            }
            return;
        }
        if (action.equals("alarm")) {
            // A day passes: the alarms the app set go off.
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                System.out.println("  alarm: " + shadowOf(alarm.operation).getSavedIntent().getAction());
                alarm.operation.send();
            }
            return;
        }
        if (action.equals("wifi")) {
            // The phone joins Wi-Fi: its active network changes and the system tells the apps.
            CloudDrive.connect(ConnectivityManager.TYPE_WIFI);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return;
        }
        if (action.equals("notification")) {
            // The person taps the newest notification.
            List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
            shown.get(shown.size() - 1).contentIntent.send();
            return;
        }
        if (action.equals("push")) {
            // As the push service hands a pass-through message (its content NAME) to the app's receivers.
            context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                    .putExtra("mipush_message", new MiPushMessage(null, null, name, 1)));
            return;
        }
        if (action.equals("scan")) {
            // The phone's camera (a stand-in) is held over a QR code of the text NAME.
            if (!DeviceCamera.show(top(), name)) {
                System.out.println("STEP " + step + ": the screen opened no camera");
            }
            return;
        }
        if (action.equals("pick")) {
            // The outside app that the screen started (a gallery) hands back the item NAME.
            shadowOf(top()).receiveResult(outside.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(name)));
            return;
        }
        View view = find(name, index, action.equals("type") || action.equals("key"));
        if (view == null) {
            if (action.equals("tap") && tapMenuItem(name)) {
                return;
            }
            System.out.println("STEP " + step + ": nothing on the screen is " + name);
            return;
        }
        if (action.equals("type")) {
            view.requestFocus();
            ((TextView) view).setText(text);
        } else if (action.equals("key")) {
            ((TextView) view).onEditorAction(((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION);
        } else if (action.equals("longtap")) {
            longTap(view);
        } else if (action.equals("scroll") && view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + 1, false);
        } else if (action.equals("scroll") && view instanceof RecyclerView) {
            ((RecyclerView) view).smoothScrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        } else if (action.equals("scroll")) {
            ((AbsListView) view).smoothScrollToPosition(((AbsListView) view).getCount() - 1);
        } else if (action.equals("swipe")) {
            ShootSteps.swipe(view);
        } else if (action.equals("refresh") && view instanceof PtrFrameLayout) {
            ((PtrFrameLayout) view).autoRefresh(true, 0);
        } else if (action.equals("refresh")) {
            view.getClass().getMethod("startRefresh").invoke(view);
        } else if (!tap(view)) {
            System.out.println("STEP " + step + ": " + name + " is disabled (the tap does nothing)");
        }
    }

    /**
     * Pull-to-refresh views unanimated (a refresh, or a tab tapped again, scrolls them): their
     * scroller posts itself again until the clock moves, which here it does not.
     */
    private static void unanimate(View view) {
        if (view instanceof PtrFrameLayout) {
            ((PtrFrameLayout) view).setDurationToClose(0);
            ((PtrFrameLayout) view).setDurationToCloseHeader(0);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            unanimate(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * A tap reaches the view or the nearest clickable view holding it, or the list item it stands in;
     * a disabled view takes it and does nothing, as on a device: false then.
     */
    private static boolean tap(View view) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof AdapterView && !at.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                return true;
            }
            if (at.isClickable()) {
                return click(at);
            }
        }
        // A view that takes no tap passes it to the one inside that does (a search bar's field).
        View inside = view;
        while (inside instanceof ViewGroup && ((ViewGroup) inside).getChildCount() > 0 && !inside.isClickable()) {
            inside = ((ViewGroup) inside).getChildAt(0);
        }
        return click(inside.isClickable() ? inside : view);
    }

    private static boolean click(View view) {
        boolean enabled = view.isEnabled();
        if (enabled) {
            view.performClick();
        }
        return enabled;
    }

    /** A long press reaches the nearest view holding it that takes it, or the list item it stands in. */
    private static void longTap(View view) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isLongClickable() && at.performLongClick()) {
                return;
            }
            if (at.getParent() instanceof AdapterView && ((AdapterView<?>) at.getParent()).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.getOnItemLongClickListener().onItemLongClick(list, at, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    private boolean tapMenuItem(String title) {
        Menu menu = shadowOf(top()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.contentEquals(String.valueOf(item.getTitle()))) {
                top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return true;
            }
        }
        return false;
    }

    /** The K-th shown view called NAME, in the showing dialog or pop-up menu first, then on the top screen. */
    private View find(String name, int index, boolean field) {
        List<View> found = new ArrayList<>();
        Dialog dialog = showingDialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), name, field, found);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            collect(popup.getContentView(), name, field, found);
        }
        if (found.size() < index) {
            collect(top().getWindow().getDecorView(), name, field, found);
        }
        return found.size() < index ? null : found.get(index - 1);
    }

    /** The dialog that the top screen shows, or null. */
    private Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && owner != top()) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == top() ? dialog : null;
    }

    private void collect(View view, String name, boolean field, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean named = view.getId() != View.NO_ID && name.equals(entryName(view.getId()));
        if (!named && view instanceof TextView) {
            TextView textView = (TextView) view;
            named = name.contentEquals(String.valueOf(field ? textView.getHint() : textView.getText()).trim());
        }
        if (!named && view.getContentDescription() != null) {
            named = name.contentEquals(view.getContentDescription());
        }
        if (named && (!field || view instanceof EditText)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), name, field, out);
            }
        }
    }

    private String entryName(int id) {
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Prints the top screen's class and texts, a showing dialog's or pop-up's texts, new toasts and
     * new notifications; saves its PNG.
     */
    private void print(File dir, String title) throws Exception {
        if (stack.isEmpty() && widgetId != 0) {
            printWidget(dir, title);
            return;
        }
        if (stack.isEmpty()) {
            System.out.println(title + ": no screen is open");
            printShown();
            return;
        }
        Activity activity = top();
        StringBuilder texts = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        // The picture first: its layout pass makes the items of lists the answers filled.
        File png = new File(dir, ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        save(root, png);
        collectTexts(root, texts);
        System.out.println(title + ": " + activity.getClass().getName());
        System.out.println("  texts:" + texts);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            StringBuilder dialogTexts = new StringBuilder();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog:" + dialogTexts);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StringBuilder popupTexts = new StringBuilder();
        if (popup != null && popup.isShowing()) {
            collectTexts(popup.getContentView(), popupTexts);
        }
        if (popupTexts.length() > 0) {
            System.out.println("  pop-up:" + popupTexts);
        }
        printShown();
        System.out.println("  picture: " + png.getPath());
    }

    /** A new toast and new notifications (they stay on the device after their screen closed). */
    private void printShown() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts < shown.size()) {
            toasts = shown.size();
            Toast toast = shown.get(toasts - 1);
            StringBuilder toastTexts = new StringBuilder();
            if (toast.getView() != null) {
                collectTexts(toast.getView(), toastTexts);
            }
            System.out.println("  toast: " + (toastTexts.length() > 0 ? toastTexts : ShadowToast.getTextOfLatestToast()));
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (notified.add(notification)) {
                System.out.println("  notification: [" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "] [" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "]");
            }
        }
    }

    private static Intent firstIntent(Context context, String name) {
        if (name.isEmpty()) {
            return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        try {
            // An activity (or an alias of one) or a service of the manifest, else an action.
            try {
                context.getPackageManager().getActivityInfo(new ComponentName(context, name), 0);
            } catch (PackageManager.NameNotFoundException e) {
                context.getPackageManager().getServiceInfo(new ComponentName(context, name), 0);
            }
            return new Intent().setComponent(new ComponentName(context, name));
        } catch (PackageManager.NameNotFoundException e) {
            return resolve(context, new Intent(name));
        }
    }

    private void putExtras(Intent intent) throws Exception {
        for (String key : System.getProperties().stringPropertyNames()) {
            if (!key.startsWith("extra.")) {
                continue;
            }
            String name = key.substring("extra.".length());
            String value = System.getProperty(key);
            int colon = value.indexOf(':');
            String kind = colon < 0 ? "" : value.substring(0, colon);
            String rest = value.substring(colon + 1);
            if (kind.equals("int")) {
                intent.putExtra(name, Integer.parseInt(rest));
            } else if (kind.equals("long")) {
                intent.putExtra(name, Long.parseLong(rest));
            } else if (kind.equals("boolean")) {
                intent.putExtra(name, Boolean.parseBoolean(rest));
            } else if (kind.equals("served")) {
                intent.putExtra(name, server.fileUrl(server.store().putFile(new File(rest))));
            } else if (kind.equals("requested")) {
                intent.putExtra(name, CloudDrive.requestToken(rest));
            } else if (kind.equals("uri")) {
                intent.putExtra(name, Uri.parse(rest));
            } else if (kind.equals("list")) {
                intent.putStringArrayListExtra(name, new ArrayList<>(Arrays.asList(rest.split(","))));
            } else if (kind.contains(".")) {
                Object object = new Gson().fromJson(rest, Class.forName(kind));
                if (object instanceof Parcelable) {
                    intent.putExtra(name, (Parcelable) object);
                } else {
                    intent.putExtra(name, (Serializable) object);
                }
            } else {
                intent.putExtra(name, value);
            }
        }
    }

    private static Intent resolve(Context context, Intent intent) {
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            System.out.println("  started, not in this app: " + intent);
            return null;
        }
        return new Intent(intent).setClassName(context, found.get(0).activityInfo.name);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(" [").append(text).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        int width = 480, height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The first frame starts what a device's next frames run on (a picture's fade-in, 300 ms in
        // Fresco's drawees); the PNG is the frame after it.
        root.draw(new Canvas(bitmap));
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        bitmap.eraseColor(Color.TRANSPARENT);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
