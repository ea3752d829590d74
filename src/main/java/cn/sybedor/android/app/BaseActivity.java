package cn.sybedor.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;

/**
 * Base of the cloud-drive screens. It sets the layout named by {@link #getContainerViewId()},
 * queues service requests until the service provider can serve them ({@link #callAfterReady} then
 * {@link #onServiceReady}), shows tagged progress and argument-built dialogs, wires click listeners,
 * and finishes when the app-wide exit broadcast names its task.
 */
public abstract class BaseActivity extends ActionBarActivity implements ServiceHost,
        ServiceReadyListener, OnDialogClickListener, OnDialogCancelListener,
        DialogFragment.OnDialogItemClickListener {

    private static final String LOG_TAG = "BaseActivity";
    private static final String EXTRA_ACCOUNT = "account";

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseActivity.this.onClick(v);
        }
    };

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int taskId = intent.getIntExtra(SybedorApplication.EXTRA_TASK_ID, -1);
            if (taskId == -1 || taskId == getTaskId()) {
                finish();
            }
        }
    };

    private Handler uiHandler;
    private Toast toast;
    private String account;

    /** The layout of the screen, or 0 for a screen that sets its content itself. */
    protected int getContainerViewId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter exitFilter = new IntentFilter(SybedorApplication.ACTION_EXIT);
        if (Build.VERSION.SDK_INT >= 33) {
            // The exit broadcast is the app's own; other apps may not send it.
            registerReceiver(exitReceiver, exitFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, exitFilter);
        }
        int layout = getContainerViewId();
        if (layout != 0) {
            setContentView(layout);
        }
        // The screen's account is found from its intent (a screen may send a person without one
        // to sign in first).
        getAccount();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    /** Handler of the main thread. */
    public Handler getHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public ServiceProvider getServiceProvider() {
        Context app = getApplicationContext();
        if (app instanceof AppContext) {
            return ((AppContext) app).getServiceProvider();
        }
        SybedorApplication sa = SybedorApplication.getInstance();
        return sa == null ? null : sa.getServiceProvider();
    }

    /**
     * The account the screen works for, as {@link #getAccountFromIntent} finds it for the intent
     * the screen was started with.
     */
    public String getAccount() {
        if (TextUtils.isEmpty(account)) {
            account = getAccountFromIntent(getIntent());
        }
        return account;
    }

    /**
     * The "account" extra of the intent, else the current account of the account service (none
     * before the services are bound).
     */
    protected String getAccountFromIntent(Intent intent) {
        String result = intent == null ? null : intent.getStringExtra(EXTRA_ACCOUNT);
        if (TextUtils.isEmpty(result)) {
            try {
                ServiceProvider provider = getServiceProvider();
                IAccountService service = provider == null ? null
                        : provider.getService(IAccountService.class);
                if (service != null) {
                    result = service.getCurrentAccount();
                }
            } catch (Exception e) {
                Logger.d(LOG_TAG, "Failed to get the current account.", e);
            }
        }
        return result;
    }

    /**
     * Queues a request; {@link #onServiceReady} is called with its id and arguments once the
     * service provider can serve it.
     */
    public void callAfterReady(int id, Object... args) {
        ServiceMessages.obtain(this, id, args).sendToTarget();
    }

    @Override
    public void performServiceReady(ServiceProvider provider, int id, Object... args) {
        if (!isFinishing()) {
            onServiceReady(provider, id, args);
        }
    }

    /** Serves the request queued under the id; screens handle their own ids. */
    @Override
    public void onServiceReady(ServiceProvider provider, int id, Object... args) {
        Logger.d(LOG_TAG, getClass().getSimpleName() + " has no handling of request " + id);
    }

    public View setupOnClick(int id) {
        return setupOnClick(findViewById(id));
    }

    public View setupOnClick(View parent, int id) {
        return parent == null ? null : setupOnClick(parent.findViewById(id));
    }

    private View setupOnClick(View view) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
        return view;
    }

    /** Clicks on the views wired with setupOnClick. */
    protected void onClick(View v) {
    }

    public void showToast(int resId) {
        showToast(getText(resId), Toast.LENGTH_SHORT);
    }

    public void showToast(int resId, int duration) {
        showToast(getText(resId), duration);
    }

    public void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(CharSequence text, int duration) {
        if (!TextUtils.isEmpty(text)) {
            cancelToast();
            toast = Toast.makeText(this, text, duration);
            toast.show();
        }
    }

    /** Hides the toast this screen showed last, if still shown. */
    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void hideInputMethod() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showProgress(String tag, int resId) {
        showProgress(tag, getText(resId));
    }

    /** Shows a progress dialog under the tag, or updates the text of the one already shown. */
    public void showProgress(String tag, CharSequence message) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) f).setMessage(message);
            return;
        }
        ProgressDialogFragment.newInstance(message).showAllowingStateLoss(fm, tag);
    }

    public void dismissProgress(String tag) {
        dismissDialogFragment(tag);
    }

    /** Shows the dialog whose arguments {@link #onBuildDialogFragment} builds for the tag. */
    public void showDialogFragment(String tag) {
        showDialogFragment(tag, null);
    }

    public void showDialogFragment(String tag, Bundle extras) {
        Bundle args = onBuildDialogFragment(tag);
        if (args == null) {
            args = new Bundle();
        }
        if (extras != null) {
            args.putAll(extras);
        }
        DialogFragment.showDialog(getSupportFragmentManager(), tag, args, null);
    }

    public void dismissDialogFragment(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f instanceof android.support.v4.app.DialogFragment) {
            ((android.support.v4.app.DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    /** Arguments (see DialogBuilder) of the dialog shown under the tag. */
    protected Bundle onBuildDialogFragment(String tag) {
        return null;
    }

    @Override
    public void onClick(DialogFragment dialog, int which) {
    }

    @Override
    public void onCancel(DialogFragment dialog) {
    }

    @Override
    public void onItemClick(DialogFragment dialog, AdapterView<?> parent, View view,
            int position, long id) {
    }
}
