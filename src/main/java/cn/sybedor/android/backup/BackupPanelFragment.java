package cn.sybedor.android.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragment;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.BackupState;
import cn.sybedor.android.util.TimeFormatter;

/**
 * The panel of a backup (photos, files, messages, call log, contacts) as a feature of the home
 * screen: when it was last backed up, the progress of the backup running, start and stop, the
 * automatic backup switch and the backed-up list. The states the service reports through the
 * state monitors arrive on {@link #handler} as messages carrying their Bundle ("STEP", "ERROR",
 * "CURRENT", "TOTAL"); subclasses make the service calls.
 */
abstract class BackupPanelFragment extends BaseFragment implements Handler.Callback {

    static final int CMD_LOAD = 1;
    static final int CMD_START = 2;
    static final int CMD_STOP = 3;
    static final int CMD_AUTO = 4;
    static final int CMD_UNREGISTER = 5;

    final Handler handler = new Handler(this);

    private TextView latestView;
    private TextView progressView;
    private Button actionButton;
    private CompoundButton autoSwitch;
    private boolean running;

    /** The states a file backup broadcasts, shown while the panel is. */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(getBackupTag(), intent.getStringExtra("IFileBackupService.TAG"))
                    && TextUtils.equals(getAccount(), intent.getStringExtra("account"))) {
                showProgress((BackupState) intent.getParcelableExtra("IFileBackupService.STATE"));
            }
        }
    };

    /** The title of the panel. */
    protected abstract int getTitle();

    /** The class name of the screen listing what was backed up. */
    protected abstract String getListActivity();

    /** Reads the state of the backup (latest time, automatic) and registers the monitors. */
    protected abstract void load(ServiceProvider provider) throws Exception;

    protected abstract void start(ServiceProvider provider) throws Exception;

    protected abstract void stop(ServiceProvider provider) throws Exception;

    protected abstract void setAuto(ServiceProvider provider, boolean auto) throws Exception;

    protected abstract void unregister(ServiceProvider provider) throws Exception;

    /** The tag of the file backup whose state broadcasts the panel follows; null for none. */
    protected String getBackupTag() {
        return null;
    }

    /** The folder of the drive the backed-up list opens at; null for the drive's root. */
    protected String getBackupRoot() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.backup_title)).setText(getTitle());
        latestView = (TextView) view.findViewById(R.id.backup_latest);
        progressView = (TextView) view.findViewById(R.id.backup_progress);
        actionButton = (Button) registerClickView(view, R.id.backup_action);
        autoSwitch = (CompoundButton) registerClickView(view, R.id.backup_auto);
        registerClickView(view, R.id.backup_list);
        runServiceCommand(CMD_LOAD);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getTitle());
        if (getBackupTag() != null) {
            getActivity().registerReceiver(stateReceiver, new IntentFilter(
                    ConfigFactory.getConfig(getActivity()).getAction("BACKUP_STATE_CHANGED")));
        }
    }

    @Override
    public void onPause() {
        if (getBackupTag() != null) {
            getActivity().unregisterReceiver(stateReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        runServiceCommand(CMD_UNREGISTER);
        super.onDestroyView();
    }

    @Override
    protected void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backup_action) {
            runServiceCommand(running ? CMD_STOP : CMD_START);
        } else if (id == R.id.backup_auto) {
            runServiceCommand(CMD_AUTO, autoSwitch.isChecked());
        } else if (id == R.id.backup_list) {
            Intent intent = new Intent();
            intent.setClassName(getActivity(), getListActivity());
            intent.putExtra("account", getAccount());
            intent.putExtra("path", getBackupRoot());
            startActivity(intent);
        }
    }

    @Override
    public void onServiceCommand(ServiceProvider provider, int cmd, Object... args) {
        try {
            switch (cmd) {
            case CMD_LOAD:
                load(provider);
                break;
            case CMD_START:
                start(provider);
                setRunning(true);
                break;
            case CMD_STOP:
                stop(provider);
                setRunning(false);
                break;
            case CMD_AUTO:
                setAuto(provider, (Boolean) args[0]);
                break;
            case CMD_UNREGISTER:
                unregister(provider);
                break;
            default:
                super.onServiceCommand(provider, cmd, args);
                break;
            }
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), "service command " + cmd + " meet error!", e);
        }
    }

    /** Shows the state read from the service. */
    void showState(long latest, boolean auto) {
        if (latestView == null) {
            return;
        }
        latestView.setText(latest > 0 ? getString(R.string.backup_latest_time,
                TimeFormatter.format(latest)) : getString(R.string.backup_never));
        autoSwitch.setChecked(auto);
    }

    private void setRunning(boolean running) {
        this.running = running;
        if (actionButton != null) {
            actionButton.setText(running ? R.string.backup_stop : R.string.backup_start);
        }
    }

    /**
     * A state of the backup (message 1): the progress while it runs; at its end the error, or
     * the new latest time.
     */
    /** For the panels whose service answers a BackupState: shows the state read and the progress of the backup, if one ran. */
    void postState(final long latest, final boolean auto, final BackupState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showState(latest, auto);
                showProgress(state);
            }
        });
    }

    void showProgress(BackupState state) {
        if (state == null || !isAdded()) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("STEP", state.getRemaining() > 0 ? "updated" : "finished");
        b.putInt("CURRENT", state.getCompleted());
        b.putInt("TOTAL", state.getCompleted() + state.getRemaining());
        if (state.getRemaining() <= 0 && state.getErrored() > 0) {
            b.putSerializable("ERROR", state.getErrored() + " / " + state.getCompleted());
        }
        onBackupState(b);
    }

    void onBackupState(Bundle state) {
        if (progressView == null || state == null) {
            return;
        }
        String step = state.getString("STEP");
        Object error = state.getSerializable("ERROR");
        if (TextUtils.equals(step, "finished")) {
            setRunning(false);
            if (error != null) {
                progressView.setText(getString(R.string.backup_failed, String.valueOf(error)));
            } else {
                progressView.setText(R.string.backup_done);
                runServiceCommand(CMD_LOAD);
            }
        } else {
            setRunning(true);
            progressView.setText(getString(R.string.backup_progress,
                    state.getInt("CURRENT"), state.getInt("TOTAL")));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return true;
        }
        if (msg.what == 1) {
            onBackupState(msg.getData());
            return true;
        }
        return false;
    }
}
