package cn.sybedor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void storesBundlesAndKeepsAccountsApart() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle b = new Bundle();
        b.putStringArray("ignore", new String[] {"a", "b"});
        b.putInt("n", 3);
        PreferenceUtils.getInstance(context, "Joe").getEditor().putBundle("data", b).commit();

        Bundle read = PreferenceUtils.getInstance(context, "joe").getBundle("data", null);
        assertEquals(3, read.getInt("n"));
        assertEquals("b", read.getStringArray("ignore")[1]);
        assertNull(PreferenceUtils.getInstance(context, "ann").getBundle("data", null));
        assertFalse(PreferenceUtils.getPreferences(context, null).contains("data"));
    }

    @Test
    public void unreadableBundleGivesTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils prefs = PreferenceUtils.getPreferences(context, "p");
        prefs.getEditor().putString("data", "not a bundle").putInt("i", 1).commit();
        Bundle def = new Bundle();
        assertEquals(def, prefs.getBundle("data", def));
        assertEquals(def, prefs.getBundle("i", def));
    }
}
