package cn.sybedor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import cn.sybedor.android.service.aidl.IStateMonitor;
import cn.sybedor.android.service.aidl.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceProviderTest {

    static class Monitor extends IStateMonitor.Stub {
        String state;

        @Override
        public void onStateChanged(String id, Bundle bundle) {
            state = id + ":" + bundle.getInt("n");
        }
    }

    @Test
    public void handsOutARegisteredServiceByItsInterface() throws RemoteException {
        ServiceProvider provider = new ServiceProvider(RuntimeEnvironment.getApplication());
        Monitor monitor = new Monitor();
        provider.addBinder(monitor);
        assertSame(monitor, provider.getService(IStateMonitor.class));

        ServiceProvider client = new ServiceProvider(provider.getService().asBinder());
        IStateMonitor found = client.getService(IStateMonitor.class);
        Bundle b = new Bundle();
        b.putInt("n", 2);
        found.onStateChanged("done", b);
        assertEquals("done:2", monitor.state);

        provider.release();
        assertNull(provider.getService(IStateMonitor.class));
    }

    @Test
    public void userInfoSurvivesTheParcel() {
        UserInfo info = new UserInfo(7, "joe", 10, 100, 40, 1, "138", "joe@x.cn", "http://p");
        android.os.Parcel p = android.os.Parcel.obtain();
        info.writeToParcel(p, 0);
        p.setDataPosition(0);
        UserInfo read = UserInfo.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(40, read.getUsedSpace());
        assertEquals("138", read.getAccountName());
        assertEquals("joe", read.getNickname());
    }
}
