package cn.sybedor.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;

/**
 * Base of the cloud-drive fragments: the account of the hosting screen, service commands run once
 * the service provider can serve them ({@link #runServiceCommand} then {@link #onServiceCommand}),
 * and the callbacks of the dialogs shown for this fragment.
 */
public abstract class BaseFragment extends Fragment implements ServiceHost,
        OnDialogClickListener, OnDialogCancelListener {

    private static final String LOG_TAG = "BaseFragment";

    /** The "account" argument, else the account of the hosting screen; "" when none is signed in. */
    public String getAccount() {
        String account = getArguments() == null ? null : getArguments().getString("account");
        if (TextUtils.isEmpty(account)) {
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) {
                account = ((BaseActivity) activity).getAccount();
            } else if (activity != null && activity.getIntent() != null) {
                account = activity.getIntent().getStringExtra("account");
            }
        }
        return account == null ? "" : account;
    }

    public void runServiceCommand(int cmd, Object... args) {
        ServiceMessages.obtain(this, cmd, args).sendToTarget();
    }

    @Override
    public void performServiceReady(ServiceProvider provider, int id, Object... args) {
        if (isAdded()) {
            onServiceCommand(provider, id, args);
        }
    }

    /** Runs the command queued with runServiceCommand; fragments handle their own ids. */
    public void onServiceCommand(ServiceProvider provider, int cmd, Object... args) {
        Logger.d(LOG_TAG, getClass().getSimpleName() + " has no handling of command " + cmd);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseFragment.this.onClick(v);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Whether the fragment may set up the action bar of its screen; a fragment that is not the
     * screen's content (the navigation drawer) answers false.
     */
    protected boolean isActionBarAvailable() {
        return true;
    }

    /** The action bar of the hosting screen, null where the fragment may not use it. */
    protected ActionBar getSupportActionBar() {
        Activity activity = getActivity();
        if (!isActionBarAvailable() || !(activity instanceof AppCompatActivity)) {
            return null;
        }
        return ((AppCompatActivity) activity).getSupportActionBar();
    }

    /** Sends clicks on the view under the id inside the parent to {@link #onClick(View)}. */
    protected View registerClickView(View parent, int id) {
        View v = parent == null ? null : parent.findViewById(id);
        if (v != null) {
            v.setOnClickListener(clickListener);
        }
        return v;
    }

    /** Clicks on the views wired with registerClickView. */
    protected void onClick(View v) {
    }

    @Override
    public void onClick(DialogFragment dialog, int which) {
    }

    @Override
    public void onCancel(DialogFragment dialog) {
    }
}
