package com.cyvolio.shortvideo.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityUtilsTest {

    private Context setNetwork(NetworkInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        return context;
    }

    @Test
    public void typesFollowTheActiveNetwork() {
        Context wifi = setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityUtils.NETWORK_WIFI, ConnectivityUtils.getNetworkType(wifi));
        assertTrue(ConnectivityUtils.isDownloadAllowed(wifi));
        assertFalse(ConnectivityUtils.isMobileNetwork(wifi));

        Context lte = setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityUtils.NETWORK_4G, ConnectivityUtils.getNetworkType(lte));
        assertTrue(ConnectivityUtils.isMobileNetwork(lte));
        assertFalse(ConnectivityUtils.isDownloadAllowed(lte));

        Context edge = setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityUtils.NETWORK_2G, ConnectivityUtils.getNetworkType(edge));
    }

    @Test
    public void noActiveNetworkIsOff() {
        Context off = setNetwork(null);
        assertEquals(ConnectivityUtils.NETWORK_OFF, ConnectivityUtils.getNetworkType(off));
        assertFalse(ConnectivityUtils.isNetworkAvailable(off));
    }
}
