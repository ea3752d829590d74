/*
 * Screen that changes the account password and then logs the user out so they sign in again. The
 * submit button and the done key both go through submitPasswordChange, which checks the passwords
 * and the account before requesting service access with code 2017. onServiceReady then calls the
 * account service, and ChangePasswordCallback routes the outcome to onPasswordChanged or
 * showChangePasswordError. A success posts PASSWORD_CHANGED to the handler, which shows a relogin
 * dialog that cannot be cancelled. The dialog's positive button starts the logout with code 2007,
 * which ends in onLogoutSuccess or onLogoutError through LogoutCallback.
 */
package cn.sybedor.android.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.util.AccountCheckHelper;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

public class ChangePasswordActivity extends KpBasicActivity implements
        TextView.OnEditorActionListener, Handler.Callback {
    /**
     * handleMessage, onBuildDialogFragment and the dialog onClick all key on this same string, so
     * the relogin dialog is built and answered only if all three match.
     */
    private static final String DLG_RELOGIN_CONFIRM = "dlg:relogin_confirm";
    private static final String TAG = "ChangePasswordActivity";
    /**
     * Only handleMessage reads this code; any other what is reported back as unhandled.
     */
    private static final int PASSWORD_CHANGED = 1008;

    View clearNewButton, clearReenterButton, clearOldButton;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText reenterPasswordInput;

    /**
     * Built while the activity is constructed, so its messages run on that thread's looper rather
     * than on the thread a service callback arrives on.
     */
    private Handler handler = new Handler(this);
    /**
     * Every changePassword request reuses this one callback, which holds a reference back to this
     * activity.
     */
    private ICallback callback = new ChangePasswordCallback(this);

    private ICallback.Stub logoutCallback = new LogoutCallback(this);

    /**
     * Each password field gets a text watcher and this activity as its editor-action listener, so
     * the next and done keys run the checks in onEditorAction.
     */
    private void initViews() {
        setupOnClick(R.id.btn_change_pwd);
        setupOnClick(R.id.btn_forget_pwd);

        oldPasswordInput = (EditText) findViewById(R.id.edit_old_password);
        newPasswordInput = (EditText) findViewById(R.id.edit_new_password);
        reenterPasswordInput = (EditText)findViewById(R.id.edit_reenter_new_password);

        clearOldButton = setupOnClick(R.id.btn_clear_old_password);
        clearNewButton = setupOnClick(R.id.btn_clear_new_password);
        clearReenterButton = setupOnClick(R.id.btn_clear_reenter_new_password);

        oldPasswordInput.addTextChangedListener(new OldPasswordWatcher(this));
        oldPasswordInput.setOnEditorActionListener(this);

        newPasswordInput.addTextChangedListener(new NewPasswordWatcher(this));
        newPasswordInput.setOnEditorActionListener(this);

        reenterPasswordInput.addTextChangedListener(new ReenterPasswordWatcher(this));
        reenterPasswordInput.setOnEditorActionListener(this);
    }

    /**
     * Focus moves to the field before it is emptied. A null field is ignored.
     */
    private void clearText(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            editText.setText("");
        }
    }

    /**
     * A null service does nothing, and a thrown remote exception is logged and reported as a
     * failed change. Otherwise the outcome arrives through callback.
     */
    private void changePassword(
            IAccountService service, String account, String oldPasswd, String newPasswd) {
        try {
            if (service != null)
                service.changePassword(account, oldPasswd, newPasswd, callback);
        } catch (Exception e) {
            // The catch takes every Exception, so an unchecked error from the service call is
            // reported the same way as a checked one.
            Logger.e(TAG, "doChangePassword", e);
            showChangePasswordError(e);
        }
    }

    // After a successful change the user is asked to log in again.
    private void onPasswordChanged(Result result) {
        // The tag must match the one shown in submitPasswordChange, or the progress indicator is
        // not dismissed.
        dismissProgress("prgs:change_password");
        // The dialog is shown from the handler instead of here, so it appears on the handler's
        // looper thread.
        handler.obtainMessage(PASSWORD_CHANGED).sendToTarget();
    }

    /**
     * An exception while getting the service or sending the request goes to onLogoutError, which
     * dismisses the logout progress.
     */
    private void logout(ServiceProvider provider) {
        try {
            IAccountService service = provider.getService(IAccountService.class);
            if (service != null)
                service.logout(getAccount(), logoutCallback);

        } catch (Exception e) {
            onLogoutError(e);
        }
    }

    // Used by ChangePasswordCallback to reach the private handlers.
    static void deliverPasswordChanged(ChangePasswordActivity activity, Result result) {
        activity.onPasswordChanged(result);
    }

    /**
     * Error counterpart of deliverPasswordChanged. e is null when the callback received no Result.
     */
    static void deliverChangePasswordError(ChangePasswordActivity activity, Throwable e) {
        activity.showChangePasswordError(e);
    }

    /**
     * The change-password progress is dismissed first. An ApiException with code 220203 shows the
     * password-error toast, any other ApiException shows its own reason text, and anything else,
     * including null, shows the generic failure toast.
     */
    private void showChangePasswordError(Throwable e) {
        dismissProgress("prgs:change_password");
        if (e instanceof ApiException) {
            ApiException exception = (ApiException) e;
            switch (exception.getErrorCode()) {
            case 220203:
                showToast(R.string.toast_password_error);
                break;
            default:
                showToast(exception.getReason(getResources()));
            }
        } else {
            showToast(R.string.change_password_failed);
        }
    }

    /**
     * Returns false and shows one toast for an empty password or one shorter than 6 characters.
     * For example, "abc12" has length 5 and gets the too-short toast, while "abc123" passes.
     */
    private boolean isPasswordValid(String password) {
        boolean result = false;
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.msg_password_empty);

        } else if (password.length() < 6) {
            showToast(R.string.msg_password_too_short);

        } else {
            result = true;
        }
        return result;
    }

    /**
     * The reentered value is not checked here, so callers compare it with the new password first.
     * Because && short-circuits, the old password is checked first, and when both are bad only the
     * old one's toast appears.
     */
    private void submitPasswordChange() {
        String newPassword = newPasswordInput.getText().toString();
        String oldPassword = oldPasswordInput.getText().toString();
        if (isPasswordValid(oldPassword) && isPasswordValid(newPassword)) {
            // A failed account check returns before any progress is shown, so there is nothing to
            // dismiss.
            if (!AccountCheckHelper.check(this,
                    getSupportFragmentManager(), getAccount()))
                return;

            hideInputMethod();
            showProgress("prgs:change_password", R.string.changing_password);
            // The order account, old, new must match the casts in the 2017 case of onServiceReady.
            callAfterReady(2017, getAccount(), oldPassword, newPassword);
        }
    }

    /**
     * Called from LogoutCallback and from the catch in logout. A null or non-API error gets the
     * generic logout-failed toast.
     */
    final void onLogoutError(Throwable e) {
        dismissProgress("prgs:logout");
        if (e == null || !(e instanceof ApiException)) {
            showToast(R.string.logout_failed);
        } else {
            showToast(((ApiException)e).getReason(getResources()));
        }
    }

    /**
     * The new-task flag lets the page open in its own task. If no activity can handle the intent,
     * startActivity throws and the browser-failure toast is shown instead.
     */
    private void openResetPasswordPage() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("http://www.cloudbox.example/user/resetPassword");
            i.setData(url);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            showToast(R.string.msg_failed_open_browser);
        }
    }

    /**
     * onLogouted runs only after the progress is dismissed and the success toast is shown.
     */
    final void onLogoutSuccess() {
        dismissProgress("prgs:logout");
        showToast(R.string.logout_success);
        onLogouted();
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_change_password;
    }

    /**
     * Returning false for unknown codes lets the Handler fall back to its own handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
        case PASSWORD_CHANGED:
            showDialogFragment(DLG_RELOGIN_CONFIRM);
            break;
        default:
            result = false;
        }
        return result;
    }

    /**
     * Returns null for any tag other than the relogin dialog. Because the dialog is not
     * cancelable, the user can leave it only through the relogin button.
     */
    @Override
    protected Bundle onBuildDialogFragment(String tag) {
        DialogBuilder builder = new DialogBuilder(this);
        Bundle result = null;
        if (TextUtils.equals(tag, DLG_RELOGIN_CONFIRM)) {
            result = builder
                    .setTitle(R.string.dlg_title_change_password)
                    .setMessage(R.string.dlg_msg_change_password)
                    .setPositiveButton(R.string.btn_relogin)
                    .setCancelable(false).build();
        }
        return result;
    }

    /**
     * The change button submits only when the new and reentered fields are exactly equal, case and
     * spaces included. For example, "Abc123" against "abc123" shows the reenter-failed toast.
     */
    @Override
    protected void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_clear_old_password:
            clearText(this.oldPasswordInput);
            break;
        case R.id.btn_clear_new_password:
            clearText(this.newPasswordInput);
            break;
        case R.id.btn_clear_reenter_new_password:
            clearText(this.reenterPasswordInput);
            break;
        case R.id.btn_change_pwd:
            String newPwd = newPasswordInput.getText().toString();
            String reenterPwd = reenterPasswordInput.getText().toString();
            if(newPwd.equals(reenterPwd)) {
                submitPasswordChange();
            } else {
                showToast(R.string.msg_password_reenter_failed);
            }
            break;
        case R.id.btn_forget_pwd:
            openResetPasswordPage();
            break;
        default:
            break;
        }
    }

    /**
     * Only the positive button of the relogin dialog starts the logout; 2007 is the code that
     * onServiceReady maps to logout.
     */
    @Override
    public void onClick(DialogFragment dialog, int which) {
        if (TextUtils.equals(dialog.getTag(), DLG_RELOGIN_CONFIRM)
                && which == DialogInterface.BUTTON_POSITIVE) {
            showProgress("prgs:logout", R.string.logout_waiting);
            callAfterReady(2007);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs after super.onCreate because its findViewById lookups need the layout in
        // place.
        initViews();
    }

    /**
     * Returning true consumes the key. On next from the old or new field, an invalid password
     * shows its toast and keeps focus there, while a valid one returns false so the default focus
     * move happens. Done on the reenter field is always consumed, and it submits only when that
     * field matches the new password.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        if (v == oldPasswordInput && EditorInfo.IME_ACTION_NEXT == actionId
                && !isPasswordValid(oldPasswordInput.getText().toString())) {
            result = true;
        }
        if (v == newPasswordInput && EditorInfo.IME_ACTION_NEXT == actionId
                && !isPasswordValid(newPasswordInput.getText().toString())) {
            result = true;
        }

        if (v == reenterPasswordInput
                && EditorInfo.IME_ACTION_DONE == actionId) {
            if(newPasswordInput.getText().toString().equals(reenterPasswordInput.getText().toString())) {
                submitPasswordChange();
            } else {
                showToast(R.string.msg_password_reenter_failed);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onServiceReady(ServiceProvider provider,
            int what, Object... args) {
        // The account service is looked up for every code. The 2007 case ignores it and passes the
        // provider to logout, which looks the service up again.
        IAccountService service = provider
                .getService(IAccountService.class);
        switch (what) {
        case 2017:
            changePassword(service, (String)args[0], (String)args[1], (String)args[2]);
            break;
        case 2007:
            logout(provider);
            break;
        default:
            break;
        }
    }

    /**
     * Counts a non-null Result with no error as success. Otherwise the error goes to
     * showChangePasswordError, or null when no Result arrived.
     */
    static class ChangePasswordCallback extends ICallback.Stub
    {
        final ChangePasswordActivity activity;

        ChangePasswordCallback(ChangePasswordActivity activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void done(Result result)
        {
            if (result != null && result.getError() == null)
                ChangePasswordActivity.deliverPasswordChanged(activity, result);
            else
                ChangePasswordActivity.deliverChangePasswordError(activity, result == null ? null : result.getError());
        }
    }

    /**
     * Uses the same success rule as ChangePasswordCallback, applied to logout, and calls the
     * package-visible logout handlers directly.
     */
    static class LogoutCallback extends ICallback.Stub
    {
        final ChangePasswordActivity activity;

        LogoutCallback(ChangePasswordActivity activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void done(Result result)
        {
            if (result != null && result.getError() == null)
                activity.onLogoutSuccess();
            else
                activity.onLogoutError(result == null ? null : result.getError());
        }
    }
}
