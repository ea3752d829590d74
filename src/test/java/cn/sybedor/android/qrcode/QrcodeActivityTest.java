package cn.sybedor.android.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.DeviceCamera;
import cn.sybedor.android.R;
import cn.sybedor.android.SignedInDrive;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The QR scan screen: a sign-in code that the camera shows opens the authorisation panel and is
 * authorised on the server; other text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest {

    private static Result code(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    @Rule
    public SignedInDrive drive = new SignedInDrive();

    @Test
    public void scannedSignInCodeIsAuthorisedOnTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrcodeActivity.class)
                .putExtra("account", "joe@example.com");
        QrcodeActivity activity = Robolectric.buildActivity(QrcodeActivity.class, intent).setup().get();
        assertTrue(DeviceCamera.show(activity, "https://login.example/qr?auth_token=web-4711&account=bob"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qrcode_auth).getVisibility());
        String message = ((TextView) activity.findViewById(R.id.qrcode_auth_confirm_message)).getText().toString();
        assertTrue(message, message.contains("bob"));

        activity.findViewById(R.id.btn_qrcode_auth_confirm).performClick();
        assertTrue(CloudDrive.await(activity::isFinishing, null));
        assertEquals("Authorized", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanGoesOnAfterTheScreenPausesAndResumes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrcodeActivity.class)
                .putExtra("account", "joe@example.com");
        ActivityController<QrcodeActivity> screen = Robolectric.buildActivity(QrcodeActivity.class, intent).setup();
        DeviceCamera.makeSurfaces(screen.get());
        // a dialog-style screen briefly on top: the preview surface stays
        screen.pause().resume();
        assertTrue(DeviceCamera.show(screen.get(), "https://login.example/qr?auth_token=web-4711&account=bob"));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.qrcode_auth).getVisibility());
    }

    @Test
    public void textThatIsNoLinkIsRefused() {
        QrcodeActivity activity = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        activity.onHandleDecode(code("just some words"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dlg:qrcode_invalid"));
        assertEquals(View.GONE, activity.findViewById(R.id.qrcode_auth).getVisibility());
    }
}
