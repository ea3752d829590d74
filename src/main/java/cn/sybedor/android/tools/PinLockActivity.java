/*
 * PIN entry screen that runs one of four flows chosen by the work_mode intent extra: unlocking,
 * turning the PIN on, changing it, or turning it off. The PIN view reports each completed entry to
 * onPinInput, which checks or stores it through AccountManager and advances a step counter. Step
 * changes and error resets are posted to a Handler, so the view shows the result briefly before
 * clearing. Wrong-PIN attempts are counted in per-account preferences, loaded in onStart and
 * written in onPause, and reaching five triggers a logout through the account service. The step,
 * the first-entry PIN and the view state survive recreation through the saved-instance bundle.
 */
package cn.sybedor.android.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.app.OnDialogClickListener;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.PreferencesEditor;
import cn.sybedor.android.util.NetworkUtils;
import cn.sybedor.android.log.Logger;

public class PinLockActivity extends KpBasicActivity 
                    implements Handler.Callback, OnDialogClickListener, 
                    PinInputCallback {

    private static final String EXTRA_WORK_MODE = "work_mode";
    private static final int MODE_UNLOCK = 0;
    private static final int MODE_TURN_ON = 1;
    private static final int MODE_MODIFY = 2;
    private static final int MODE_TURN_OFF = 3;
    
    private static final int SERVICE_TASK_LOGOUT = 0;
    
    private static final int ACTION_REAL_NEXT_STEP = 1;
    private static final int ACTION_RESET = 0;
    /**
     * Delays in milliseconds: 300 ms before moving to the next step, and 1000 ms before an error
     * clears and the flow restarts.
     */
    private static final int TIME_STEP_DELAY = 300;
    private static final int TIME_RESET_DELAY = 1000;
    
    /**
     * Preference key for the wrong-PIN counter, kept in per-account preferences so the count
     * persists across launches.
     */
    private static final String KEY_INPUT_ERROR_COUNT = "PinLockActivity:input_error_count";
    private static final String KEY_MODE = "PinLockActivity:mode";
    /**
     * Saved-state keys; KEY_MODE lets onCreate ignore a bundle that was saved under a different
     * work mode.
     */
    private static final String KEY_STEP = "PinLockActivity:step";
    private static final String KEY_PASSWORD = "PinLockActivity:temp_password";
    
    private static final String TAG = "PinLockActivity";
    
    private AccountManager pinManager;
    private Handler handler;
    private PinView pinView;
    
    /**
     * Zero-based position within the current flow: turn-on uses steps 0 and 1, modify uses 0 to 2,
     * and unlock and turn-off stay at 0.
     */
    private int step = 0;
    /**
     * First entry of a new PIN, held until the confirming entry is compared against it.
     */
    private String tempPassword = null;
    
    private PreferenceUtils accountPrefs;
    /**
     * Wrong-PIN attempts for this account; showError subtracts it from 5 to get the attempts left.
     */
    private int errorCount;
    
    private int getWorkMode() {
        // A missing extra falls back to unlock mode.
        return getIntent().getIntExtra(EXTRA_WORK_MODE, MODE_UNLOCK);
    }
    
    /**
     * Runs from the handler after the delay; it clears the field and moves the prompt on to the
     * next step.
     */
    private void nextStep() {
        pinView.clearInput();
        ++step;
        updateHint();
    }
    
    /**
     * Goes back to the first step of the flow and drops any pending first entry, so a mismatched
     * confirmation restarts the whole entry.
     */
    private void reset() {
        this.tempPassword = null;
        this.step = 0;
        pinView.clearInput();
        pinView.setError(0);
        updateHint();
    }
    
    /**
     * Chooses the prompt from the mode and the step; for example, modify at step 2 asks for the
     * new PIN again, while unlock, turn-off and unknown modes show the plain enter-PIN prompt.
     */
    private void updateHint() {
        int res;
        switch (getWorkMode()) {
        case MODE_TURN_ON:
            res = step == 0 
                    ? R.string.pin_msg_enter_pin 
                        : R.string.pin_msg_enter_pin_again;
            break;
        case MODE_MODIFY:
            if (step == 0) {
                res = R.string.pin_msg_enter_old_pin;
            } else if (step == 1) {
                res = R.string.pin_msg_enter_new_pin;
            } else {
                res = R.string.pin_msg_enter_new_pin_again;
            }
            break;
        default:
            res = R.string.pin_msg_enter_pin;
            break;
        }
        pinView.setHint(res);
    }
    
    /**
     * Delaying the advance leaves the completed entry visible for 300 ms before nextStep clears
     * it.
     */
    private void nextStepWithDelay() {
        handler.sendEmptyMessageDelayed(ACTION_REAL_NEXT_STEP, 
                TIME_STEP_DELAY);
    }
    
    /**
     * The step has not advanced yet when this runs, so it still identifies the entry that failed.
     */
    private void showError() {
        int errorRes;
        switch (getWorkMode()) {
        case MODE_TURN_ON:
            // When turning on, only a mismatching confirmation at step 1 is an error; step 0
            // yields 0 and nothing is shown.
            errorRes = step == 1 ? R.string.pin_err_msg_pin_not_same : 0;
            break;
        case MODE_MODIFY:
            if (step == 0) {
                errorRes = R.string.pin_err_msg_pin_is_wrong;
            } else if (step == 2) {
                errorRes = R.string.pin_err_msg_pin_not_same;
            } else {
                // Step 1 of modify accepts any new PIN, so no error applies.
                errorRes = 0;
            }
            break;
        default:
            errorRes = R.string.pin_err_msg_pin_is_wrong;
            break;
        }
        // Returning here also skips the reset message, so the input is left as it is.
        if (0 == errorRes)
            return;
        
        if (errorRes == R.string.pin_err_msg_pin_is_wrong) {
            // Attempts left before a forced logout: with errorCount 3 the message reports 2; at 5
            // or more the user is logged out instead.
            int count = 5 - errorCount;
            if (count <= 0) {
                showProgress("logout", R.string.progress_logout);
                // onServiceReady performs the logout for SERVICE_TASK_LOGOUT; no reset is
                // scheduled on this path.
                callAfterReady(SERVICE_TASK_LOGOUT);
                return;
            }
            // The wrong-PIN string is formatted with the remaining count as its argument.
            String errorMsg = getString(errorRes, count);
            pinView.setError(errorMsg);
        } else {
            pinView.setError(errorRes);
        }
        
        // After 1000 ms handleMessage calls reset, which clears the error and returns to step 0.
        handler.sendEmptyMessageDelayed(ACTION_RESET, TIME_RESET_DELAY);
    }
    
    @Override
    public void onPinInput(String pin) {
        switch (getWorkMode()) {
        case MODE_UNLOCK:
            if (pinManager.checkPin(pin)) {
                // A correct PIN unlocks through AccountManager and clears the error counter before
                // the screen closes.
                pinManager.unlock();
                errorCount = 0;
                finish();
            } else {
                ++errorCount;
                showError();
            }
            break;
        case MODE_MODIFY:
            if (step == 0) {
                // verify old PIN
                if (pinManager.checkPin(pin)) {
                    nextStepWithDelay();
                    errorCount = 0;
                } else {
                    ++errorCount;
                    showError();
                }
            } else if (step == 1) {
                // input new PIN
                this.tempPassword = pin;
                nextStepWithDelay();
            } else {
                // input new PIN again
                if (TextUtils.equals(pin, this.tempPassword)) {
                    pinManager.setPin(pin);
                    pinManager.setEnabled(true);
                    showToast(R.string.pin_toast_pin_modified, Toast.LENGTH_SHORT);
                    finish();
                } else {
                    // A mismatch at step 2 shows the not-same error, and the delayed reset sends
                    // the flow back to the old-PIN step.
                    showError();
                }
            }
            break;
        case MODE_TURN_OFF:
            if (pinManager.checkPin(pin)) {
                // Turning the PIN off still requires the current PIN, and wrong entries count
                // toward the same five-attempt limit.
                pinManager.setEnabled(false);
                showToast(R.string.pin_toast_pin_turn_off, Toast.LENGTH_SHORT);
                errorCount = 0;
                finish();
            } else {
                ++errorCount;
                showError();
            }
            break;
        case MODE_TURN_ON:
            if (0 == step) {
                // First entry of the new PIN; any value is accepted and is confirmed at step 1.
                this.tempPassword = pin;
                nextStepWithDelay();
            } else {
                // Input pin again
                if (TextUtils.equals(pin, this.tempPassword)) {
                    pinManager.setPin(pin);
                    pinManager.setEnabled(true);
                    showToast(R.string.pin_toast_pin_turn_on, Toast.LENGTH_SHORT);
                    errorCount = 0;
                    finish();
                } else {
                    // On a mismatched confirmation, showError reports not-same and the reset
                    // restarts from the first entry.
                    showError();
                }
            }
            break;
        }
    }
    
    @Override
    protected int getContainerViewId() {
        return 0;
    }

    public String getPageName() {
        return TAG;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Receives the delayed messages posted by nextStepWithDelay and showError, on the thread
        // that created the handler in onCreate.
        switch (msg.what) {
        case ACTION_REAL_NEXT_STEP:
            nextStep();
            break;
        case ACTION_RESET:
            reset();
            // Only the reset branch reports the message as handled; the next-step branch falls
            // through to return false.
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isNeedLock() {
        // Every mode except unlock asks the base activity for lock protection; the unlock screen
        // itself returns false.
        return getWorkMode() != MODE_UNLOCK;
    }
    
    @Override
    public void onBackPressed() {
        // Only the flows other than unlock can be dismissed with back.
        if (getWorkMode() != MODE_UNLOCK) {
            super.onBackPressed();
            return;
        }
        
        // In unlock mode back never dismisses the screen; if the top activity is unknown or
        // belongs to another package, the application is asked to exit this task, and otherwise
        // nothing happens.
        ComponentName name = NetworkUtils.getTopActivity(this);
        if (null == name
                || !TextUtils.equals(name.getPackageName(), getPackageName())) {
            SybedorApplication.getInstance()
                .sendExitBroadcast(getTaskId());
        }
    }
    
    @Override
    public void onClick(DialogFragment dialog, int which) {
        // Only the positive button of the forgot-password dialog starts a logout; other buttons
        // and dialogs are ignored.
        if (which != DialogInterface.BUTTON_POSITIVE)
            return;
        
        String tag = dialog.getTag();
        if (TextUtils.equals(tag, "forgot_password")) {
            showProgress("logout", R.string.progress_logout);
            callAfterReady(SERVICE_TASK_LOGOUT);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // The handler uses this activity as its callback, so delayed messages arrive in
        // handleMessage.
        this.handler = new Handler(this);
        pinManager = AccountManager.getInstance((Context) this);
        // The listener registered here is removed again in onDestroy.
        pinManager.addListener(this);
        
        this.pinView = new PinViewImpl(this, this);
        setContentView(pinView.getView());
        
        int workMode = getWorkMode();
        // Saved state is reused only when it was stored under the same work mode, so a bundle from
        // another flow cannot carry over its step or pending PIN.
        if (icicle != null && 
                icicle.getInt(KEY_MODE, MODE_UNLOCK) ==
                        workMode) {
            step = icicle.getInt(KEY_STEP, 0);
            tempPassword = icicle.getString(KEY_PASSWORD);
            pinView.restoreState(icicle);
        } else {
            step = 0;
            tempPassword = null;
        }
        // The up arrow is shown in every mode except unlock, matching the back handling in
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(
                workMode != MODE_UNLOCK);
        
        int title;
        switch (workMode) {
        case MODE_TURN_ON:
            title = R.string.pin_title_pin_turn_on;
            break;
        case MODE_MODIFY:
            title = R.string.pin_title_pin_modify;
            break;
        case MODE_TURN_OFF:
            title = R.string.pin_title_pin_turn_off;
            break;
        case MODE_UNLOCK:
            title = R.string.app_name;
            break;
        default:
            title = 0;
            break;
        }
        if (title != 0) {
            setTitle(title);
        }
        updateHint();
        
        // Errors restored with the view are cleared before the re-check below.
        pinView.setError(0);
        String password = pinView.getInput();
        if (password != null && 
                password.length() >= pinView.getPinLength()) {
            // A complete PIN was restored from the saved state.
            showError();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        // Every mode except turn-on inflates the pinlock menu; turn-on falls back to the base
        // menu.
        if (getWorkMode() != MODE_TURN_ON) {
            getMenuInflater().inflate(R.menu.pinlock, menu);
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
            
        return result;
    }
    
    @Override
    public void onDestroy() {
        if (pinManager != null) {
            // Undoes the addListener call made in onCreate.
            pinManager.removeListener(this);
        }
        super.onDestroy();
    }
    
    @Override
    public void onLogouted() {
        // After logout the PIN lock is switched off before the base handling runs.
        pinManager.setEnabled(false);
        super.onLogouted();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_forgot_password:
            // Confirmation dialog tagged forgot_password; its positive button is handled in
            // onClick.
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(R.string.pin_dlg_title_forgot_password);
            builder.setMessage(R.string.pin_dlg_msg_forgot_password);
            builder.setPositiveButton(R.string.btn_relogin);
            builder.setNegativeButton(R.string.btn_cancel);
            DialogFragment
                .showDialog(getSupportFragmentManager(), "forgot_password", 
                        builder.build(), null);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // accountPrefs is set in onStart; saving the count here keeps it across restarts, so
        // closing the screen does not reset the five-attempt limit.
        if (accountPrefs != null){
            PreferencesEditor editor = accountPrefs.getEditor();
            editor.putInt(KEY_INPUT_ERROR_COUNT, errorCount);
            editor.commit();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (pinView != null) {
            pinView.saveState(outState);
        }
        // The mode is saved so onCreate can reject a bundle from a different flow.
        outState.putInt(KEY_MODE, getWorkMode());
        outState.putInt(KEY_STEP, step);
        outState.putString(KEY_PASSWORD, tempPassword);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onServiceReady(ServiceProvider provider, int task,
            Object... args) {
        try {
            switch (task) {
            case SERVICE_TASK_LOGOUT:
                // Logs out the current account, and errorCount is cleared once the call has been
                // issued; a RemoteException is only logged.
                provider.getService(IAccountService.class)
                        .logout(getAccount(), new LogoutCallback(this));
                errorCount = 0;
                break;
            default:
                super.onServiceReady(provider, task, args);
                break;
            }
        } catch (RemoteException e) {
            Logger.e(TAG, "Failed call logout()", e);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Loads the counter for the current account each time the activity starts.
        accountPrefs = PreferenceUtils.getInstance(this, getAccount());
        errorCount = accountPrefs.getInt(KEY_INPUT_ERROR_COUNT, 0);
    }
}
