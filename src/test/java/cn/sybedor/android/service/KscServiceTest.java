package cn.sybedor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import cn.sybedor.android.service.aidl.ICallLogBackupService;
import cn.sybedor.android.service.aidl.IFileInfoService;
import cn.sybedor.android.service.aidl.IStateMonitor;

import cn.sybedor.android.MidConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KscServiceTest {

    /**
     * The product's services without the web server (KscServiceWebServerTest runs it).
     */
    public static class NoWebServerConfig extends MidConfig {
        public NoWebServerConfig(Context context) {
            super(context);
        }

        @Override
        public String[] getRequireServices() {
            ArrayList<String> names = new ArrayList<String>(Arrays.asList(super.getRequireServices()));
            names.remove("web_server");
            return names.toArray(new String[0]);
        }
    }

    private ServiceController<KscService> controller;

    private ServiceProvider bind() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("KSC_MID_CONFIG", NoWebServerConfig.class.getName());
        ReflectionHelpers.setStaticField(ConfigFactory.class, "sInstance", null);

        controller = Robolectric.buildService(KscService.class,
                new Intent("bindServiceManager")).create();
        shadowOf(Looper.getMainLooper()).idle();
        IBinder binder = controller.get().onBind(new Intent("bindServiceManager"));
        assertNotNull(binder);
        return new ServiceProvider(binder);
    }

    @Test
    public void answersBoundCallsOfItsSubServices() throws Exception {
        ServiceProvider client = bind();
        ICallLogBackupService calllog = client.getService(ICallLogBackupService.class);
        assertNotNull(calllog);
        // Settings of an account are kept by the sub-service: wifi only until set otherwise.
        assertEquals(1, calllog.getNetType("user@example.com"));
        calllog.setNetType("user@example.com", 3);
        assertEquals(3, calllog.getNetType("user@example.com"));
        assertFalse(calllog.isAutoBackup("user@example.com"));

        assertNotNull(client.getService(IFileInfoService.class));
        // While the manager is bound the service keeps running.
        assertEquals(-1L, controller.get().needKeepService());
        controller.destroy();
    }

    @Test
    public void backupOfASignedOutUserEndsWithAnErrorToItsMonitor() throws Exception {
        ICallLogBackupService calllog = bind().getService(ICallLogBackupService.class);
        final ArrayList<Bundle> states = new ArrayList<Bundle>();
        final CountDownLatch finished = new CountDownLatch(1);
        calllog.registerBackupStateMonitor("nobody@example.com", new IStateMonitor.Stub() {
            @Override
            public void onStateChanged(String id, Bundle state) {
                states.add(state);
                if ("finished".equals(state.getString("STEP"))) {
                    finished.countDown();
                }
            }
        });
        calllog.startManualBackup("nobody@example.com");
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals("started", states.get(0).getString("STEP"));
        assertNotNull(states.get(states.size() - 1).getSerializable("ERROR"));
        controller.destroy();
    }
}
