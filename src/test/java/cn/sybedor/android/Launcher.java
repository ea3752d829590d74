package cn.sybedor.android;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in Robolectric, its host here (not part of the plain test run):
 * {@code mvn test -Dtest=Launcher [-Dlaunch=ACTIVITY_CLASS_OR_INTENT_ACTION]}. Starts the manifest's
 * launcher activity (or the one named), runs the main looper, follows each activity that a screen
 * starts (the manifest's permissions granted, as by a person who allows them), prints each screen's class and visible texts and saves a PNG of it under target/screens/.
 * Extras that a screen's caller hands it are given as {@code -Dextra.NAME=VALUE}: VALUE is text, or
 * {@code int:}, {@code long:}, {@code boolean:}, {@code uri:}, {@code list:} (text list, comma separated)
 * followed by the value, or {@code CLASS:JSON} for a Parcelable or Serializable object made from JSON;
 * {@code -Ddata=URI} and {@code -Dtype=MIME} set the intent's data and type; {@code -Dsignin=UID} starts
 * with that user signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Frames wait for the clock, as on a device (a screen that asks for a layout on every
        // layout would otherwise be laid out without end).
        ShadowChoreographer.setPaused(true);
        // The person starting the app allows what the manifest asks for.
        String[] permissions = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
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
        // As on a device, a screen's bindService reaches the service itself: the service that the
        // app binds (SybedorApplication: KscService with the action "bindServiceManager") is created
        // first and the binder its onBind answers is handed to the bindService calls for it.
        Intent binding = new Intent("bindServiceManager").setClassName(context, "cn.sybedor.android.service.KscService");
        Service service = Robolectric.buildService(Class.forName(binding.getComponent().getClassName())
                .asSubclass(Service.class), binding).create().get();
        IBinder binder = service.onBind(binding);
        if (binder != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(binding.getComponent(), binder);
        }
        // -Dsignin=UID: a person who signed in earlier, as the app's login leaves its session.
        if (System.getProperty("signin") != null) {
            UserInfo user = new UserInfo();
            user.setUid(Long.parseLong(System.getProperty("signin")));
            UserSession.getInstance().login(user);
        }
        Intent intent = firstIntent(context, System.getProperty("launch", ""));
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
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            StringBuilder texts = new StringBuilder();
            View root = activity.getWindow().getDecorView();
            collectTexts(root, texts);
            System.out.println("SCREEN " + n + ": " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
            System.out.println("  texts:" + texts);
            File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
            save(root, png);
            System.out.println("  picture: " + png.getPath());
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                intent = resolve(context, intent);
            }
        }
    }

    private static Intent firstIntent(Context context, String name) {
        if (name.isEmpty()) {
            return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        try {
            Class.forName(name);
            return new Intent().setComponent(new ComponentName(context, name));
        } catch (ClassNotFoundException e) {
            return resolve(context, new Intent(name));
        }
    }

    private static void putExtras(Intent intent) throws ClassNotFoundException {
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
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
