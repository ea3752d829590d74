package cn.sybedor.android.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import cn.sybedor.android.service.aidl.IWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KscServiceWebServerTest {

    @Test
    public void createsWithTheProductServicesAndItsWebServerIsNotRunning() throws Exception {
        // The product's configuration (MidConfig), web_server included.
        ReflectionHelpers.setStaticField(ConfigFactory.class, "sInstance", null);
        ServiceController<KscService> controller = Robolectric.buildService(KscService.class,
                new Intent("bindServiceManager")).create();
        shadowOf(Looper.getMainLooper()).idle();
        IBinder binder = controller.get().onBind(new Intent("bindServiceManager"));
        IWebService web = new ServiceProvider(binder).getService(IWebService.class);
        assertNotNull(web);
        assertFalse(web.isRunning());
        controller.destroy();
    }
}
