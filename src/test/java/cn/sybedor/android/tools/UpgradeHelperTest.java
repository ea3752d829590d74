package cn.sybedor.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import cn.sybedor.android.sdk.model.VersionInfo;
import cn.sybedor.android.util.UpgradeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    static class Recorder implements UpgradeListener {
        VersionInfo available;
        Throwable noUpgrade;
        int calls;

        @Override
        public void onUpgradeAvailable(VersionInfo version) {
            available = version;
            calls++;
        }

        @Override
        public void onNoUpgrade(Throwable error) {
            noUpgrade = error;
            calls++;
        }
    }

    @Test
    public void checkIsSentToTheServiceAndItsAnswerReachesTheWaitingListener() {
        Context context = RuntimeEnvironment.getApplication();
        UpgradeHelper helper = UpgradeHelper.getInstance(context);
        Recorder newer = new Recorder();
        Recorder failed = new Recorder();
        helper.checkUpgrade(true, newer);
        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpgradeHelper.ACTION_CHECKING, sent.getAction());
        assertEquals("cn.sybedor.android.service.KscService", sent.getComponent().getClassName());
        helper.checkUpgrade(true, failed);
        int failedId = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getIntExtra("id", 0);

        VersionInfo version = VersionInfo.getTestObject();
        Intent answer = new Intent(UpgradeHelper.ACTION_NEW_VERSION);
        answer.putExtra("id", sent.getIntExtra("id", 0));
        answer.putExtra("data", version);
        new UpgradeReceiver().onReceive(context, answer.putExtra("package", context.getPackageName()));
        assertEquals(version.getVersionCode(), newer.available.getVersionCode());

        RuntimeException error = new RuntimeException("offline");
        Intent failure = new Intent(UpgradeHelper.ACTION_NEW_VERSION).putExtra("id", failedId)
                .putExtra("error", error).putExtra("package", context.getPackageName());
        helper.handleIntent(failure);
        assertEquals("offline", failed.noUpgrade.getMessage());
        // Each answer is given once only.
        helper.handleIntent(answer);
        assertEquals(1, newer.calls);
        assertEquals(1, failed.calls);
    }

    @Test
    public void upgradeScreenOnlyForNewerVersions() {
        UpgradeHelper helper = UpgradeHelper.getInstance(RuntimeEnvironment.getApplication());
        VersionInfo version = VersionInfo.getTestObject();
        Intent intent = helper.createUpgradeIntent(false, version);
        assertNotNull(intent);
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(helper.createUpgradeIntent(false, null));
        assertSame(null, helper.getUpgradeIntent(true, null));
    }
}
