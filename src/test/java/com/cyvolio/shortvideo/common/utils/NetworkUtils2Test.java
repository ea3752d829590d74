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
public class NetworkUtils2Test {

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
        assertEquals(NetworkUtils2.NETWORK_WIFI, NetworkUtils2.getNetworkType(wifi));
        assertTrue(NetworkUtils2.isDownloadAllowed(wifi));
        assertFalse(NetworkUtils2.isMobileNetwork(wifi));

        Context lte = setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkUtils2.NETWORK_4G, NetworkUtils2.getNetworkType(lte));
        assertTrue(NetworkUtils2.isMobileNetwork(lte));
        assertFalse(NetworkUtils2.isDownloadAllowed(lte));

        Context edge = setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkUtils2.NETWORK_2G, NetworkUtils2.getNetworkType(edge));
    }

    @Test
    public void noActiveNetworkIsOff() {
        Context off = setNetwork(null);
        assertEquals(NetworkUtils2.NETWORK_OFF, NetworkUtils2.getNetworkType(off));
        assertFalse(NetworkUtils2.isNetworkAvailable(off));
    }
}
