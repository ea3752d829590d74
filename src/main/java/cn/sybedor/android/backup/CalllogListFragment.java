package cn.sybedor.android.backup;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragment;
import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.calllog.CallLogData;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallLogBackupService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IStateMonitor;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.impl.telephony.calllog.CalllogServiceSteps;

/**
 * The account's backed-up call log, newest first, as the call log backup provider holds it. The
 * list is refreshed from the server when it opens and reloads when the refresh reports progress;
 * a long press deletes a call from the backup.
 */
public class CalllogListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemLongClickListener {

    private static final String LOG_TAG = "CalllogListFragment";
    private static final int CMD_REFRESH = 1;
    private static final int CMD_DELETE = 2;

    final Handler handler = new Handler();
    private SimpleCursorAdapter adapter;
    private final RefreshStateMonitor refreshMonitor = new RefreshStateMonitor(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.fragment_backup_list, container, false);
        ListView list = (ListView) root.findViewById(android.R.id.list);
        list.setEmptyView(root.findViewById(android.R.id.empty));
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2,
                null, new String[] {"name", "date"},
                new int[] {android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new CallBinder());
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
        if (savedInstanceState == null) {
            runServiceCommand(CMD_REFRESH);
        }
    }

    /** Reads the list again. */
    final void reload() {
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    final void showToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CallLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        runServiceCommand(CMD_DELETE, String.valueOf(id));
        return true;
    }

    @Override
    public void onServiceCommand(ServiceProvider provider, int cmd, Object... args) {
        ICallLogBackupService service = provider == null ? null
                : provider.getService(ICallLogBackupService.class);
        if (service == null) {
            return;
        }
        try {
            switch (cmd) {
            case CMD_REFRESH:
                service.refreshRemoteData(getAccount(), refreshMonitor);
                break;
            case CMD_DELETE:
                service.delete(getAccount(), new String[] {(String) args[0]},
                        new DeleteCallback(this));
                break;
            default:
                super.onServiceCommand(provider, cmd, args);
                break;
            }
        } catch (RemoteException e) {
            Logger.e(LOG_TAG, "call log service failed", e);
        }
    }

    @Override
    public void onDestroy() {
        // The refresh monitor must not outlive the screen.
        SybedorApplication app = SybedorApplication.getInstance();
        ServiceProvider provider = app == null ? null : app.getServiceProvider();
        ICallLogBackupService service = provider == null ? null
                : provider.getService(ICallLogBackupService.class);
        if (service != null) {
            try {
                service.unregisterRefreshRemoteDataMonitor(getAccount(), refreshMonitor);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, "unregister refresh monitor failed", e);
            }
        }
        super.onDestroy();
    }

    /** Name (or number) over date, time and duration of a call. */
    private final class CallBinder implements SimpleCursorAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int column) {
            TextView text = (TextView) view;
            if (view.getId() == android.R.id.text1) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                text.setText(TextUtils.isEmpty(name)
                        ? cursor.getString(cursor.getColumnIndex("number")) : name);
            } else {
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                text.setText(DateUtils.formatDateTime(getActivity(), date,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)
                        + "  " + DateUtils.formatElapsedTime(duration));
            }
            return true;
        }
    }

    /** The account's calls not deleted from the backup, newest first. */
    private static final class CallLoader extends CursorLoader {
        CallLoader(CalllogListFragment fragment) {
            super(fragment.getActivity(), CallLogData.getAccountUri(fragment.getAccount()),
                    new String[] {"_id", "name", "number", "date", "duration", "type"},
                    "is_deleted=?", new String[] {"0"}, "date DESC");
        }

        @Override
        public Cursor loadInBackground() {
            try {
                return super.loadInBackground();
            } catch (IllegalArgumentException e) {
                // No call log backup for this account (yet): the list stays empty.
                Logger.w(LOG_TAG, "call log backup not readable", e);
                return null;
            }
        }
    }

    static class DeleteCallback extends ICallback.Stub {
        final CalllogListFragment owner;

        DeleteCallback(CalllogListFragment fragment) {
            owner = fragment;
        }

        @Override
        public void done(Result result) {
            if (result.getError() != null)
            {
                owner.showToast(R.string.toast_delete_failed);
            }
        }
    }

    static class RefreshStateMonitor extends IStateMonitor.Stub {
        final CalllogListFragment owner;

        RefreshStateMonitor(CalllogListFragment fragment) {
            owner = fragment;
        }

        @Override
        public void onStateChanged(String id, Bundle bundle) {
            Throwable error = (Throwable) bundle
                    .getSerializable("ERROR");
            String step = bundle.getString("STEP");
            // The UI refreshes only on an error, an update step or a finish step; all other steps are
            // dropped.
            if ((error != null)
                    || (TextUtils.equals(step, 
                            CalllogServiceSteps.STEP_UPDATED)) 
                    || (TextUtils.equals(step, 
                            CalllogServiceSteps.STEP_FINISHED))) {
                // A fragment detached from its activity skips the refresh, because there is no activity to
                // run it on.
                Activity activity = owner.getActivity();
                if (activity != null)
                    activity.runOnUiThread(new CalllogStateUiRunnable(this));
            }
        }
    }
}
