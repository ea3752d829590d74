package cn.sybedor.android.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QR scan screen: a sign-in code opens the authorisation panel, other text is refused. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest {

    private static Result code(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    @Test
    public void signInCodeAsksForAuthorisation() {
        QrcodeActivity activity = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        View panel = activity.findViewById(R.id.qrcode_auth);
        assertEquals(View.GONE, panel.getVisibility());

        assertTrue(activity.onHandleDecode(
                code("https://www.cloudbox.example/qr?auth_token=t0k&account=bob"), null));
        assertEquals(View.VISIBLE, panel.getVisibility());
        String message = ((TextView) activity.findViewById(R.id.qrcode_auth_confirm_message))
                .getText().toString();
        assertTrue(message, message.contains("bob"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dlg:qrcode_invalid"));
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
