package com.cyvolio.shortvideo.activity;

import static com.cyvolio.shortvideo.activity.AppSteps.await;
import static com.cyvolio.shortvideo.activity.AppSteps.tap;
import static com.cyvolio.shortvideo.activity.AppSteps.textedCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

/** The job "bind and unbind accounts", on the linked accounts screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        AppSteps.end();
    }

    /**
     * A user made with Weibo, with QQ bound too and no phone: QQ is unbound, the Weibo account it
     * was made with is not; a phone another user holds is refused, a free one is bound with its code.
     */
    @Test
    public void unbindsAnAccountAndBindsAPhone() throws Exception {
        Store store = server.store();
        UserInfo session = new UserInfo();
        synchronized (store) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", store.nextId("users", "uid"));
            user.addProperty("nickname", "Weibo fan");
            user.addProperty("token", Store.randomHex(16));
            user.addProperty("usk", Store.randomHex(16));
            store.table("users").add(user);
            store.table("accounts").add(account(user, "weibo", "Fan on Weibo", 1));
            store.table("accounts").add(account(user, "qq", "Fan on QQ", 0));
            JsonObject other = new JsonObject();
            other.addProperty("uid", store.nextId("users", "uid"));
            other.addProperty("nickname", "13900000104");
            other.addProperty("phone", "13900000104");
            store.table("users").add(other);
            session.setUid(user.get("uid").getAsLong());
            session.setToken(user.get("token").getAsString());
            session.setUserSecretKey(user.get("usk").getAsString());
        }
        UserSession.getInstance().login(session);
        long uid = session.getUid();

        AccountBindActivity screen = AppSteps.open(AccountBindActivity.class, null);
        TextView qqName = (TextView) screen.findViewById(R.id.tv_account_bind_qq);
        Button qq = (Button) screen.findViewById(R.id.btn_account_bind_qq);
        Button phone = (Button) screen.findViewById(R.id.btn_account_bind_phone);
        await("the bound accounts shown", () -> "Fan on QQ".contentEquals(qqName.getText()));
        assertEquals(screen.getString(R.string.unbind), qq.getText().toString());
        tap(screen.findViewById(R.id.btn_account_bind_weibo));
        assertEquals(screen.getString(R.string.register_account_unsupport_unbind), ShadowToast.getTextOfLatestToast());
        tap(qq);
        assertTrue(AppSteps.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.confirm)));
        await("QQ unbound", () -> screen.getString(R.string.bind).contentEquals(qq.getText()));
        synchronized (store) {
            assertEquals(1, store.select("accounts", row -> row.get("uid").getAsLong() == uid).size());
        }

        PhoneNumLoginActivity taken = bindScreen(screen, "13900000104");
        await("a failed bind told", () -> screen.getString(R.string.bind_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());
        PhoneNumLoginActivity free = bindScreen(screen, "13900000103");
        await("the phone bound", () -> screen.getString(R.string.unbind).contentEquals(phone.getText()));
        assertTrue(free.isFinishing());
        synchronized (store) {
            assertEquals("13900000103", store.find("users", "uid", uid).get("phone").getAsString());
        }
    }

    /** Taps "bind phone" and binds the number on the screen it opens, with the code texted to it. */
    private PhoneNumLoginActivity bindScreen(AccountBindActivity screen, String number) throws Exception {
        Thread.sleep(600); // a person's pace: the screen takes one tap of a button in 500 ms
        tap(screen.findViewById(R.id.btn_account_bind_phone));
        PhoneNumLoginActivity bind = AppSteps.open(PhoneNumLoginActivity.class, shadowOf(screen).getNextStartedActivity());
        ((EditText) bind.findViewById(R.id.phone_num_et)).setText(number);
        tap(bind.findViewById(R.id.code_get_btn));
        ((EditText) bind.findViewById(R.id.code_et)).setText(textedCode(server.store(), number));
        tap(bind.findViewById(R.id.phone_login_btn));
        return bind;
    }

    private static JsonObject account(JsonObject user, String type, String nickName, int bindType) {
        JsonObject row = new JsonObject();
        row.addProperty("uid", user.get("uid").getAsLong());
        row.addProperty("type", type);
        row.addProperty("openId", type + "-" + user.get("uid").getAsLong());
        row.addProperty("nickName", nickName);
        row.addProperty("bindType", bindType);
        return row;
    }
}
