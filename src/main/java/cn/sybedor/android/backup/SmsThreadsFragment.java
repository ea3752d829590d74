package cn.sybedor.android.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragment;
import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.sms.SmsRemoteData;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ISmsBackupService;
import cn.sybedor.android.service.aidl.IStateMonitor;
import cn.sybedor.android.service.impl.telephony.sms.SmsServiceSteps;

import java.util.LinkedHashMap;

/**
 * The account's backed-up messages by conversation: one row per address with its latest message
 * and the number of messages, newest conversation first. The backup is refreshed from the server
 * when the list opens; a row opens the conversation.
 */
public class SmsThreadsFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "SmsThreadsFragment";
    private static final int CMD_REFRESH = 1;

    private SimpleCursorAdapter adapter;
    private final RefreshStateMonitor refreshMonitor = new RefreshStateMonitor(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.fragment_backup_list, container, false);
        ListView list = (ListView) root.findViewById(android.R.id.list);
        list.setEmptyView(root.findViewById(android.R.id.empty));
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2,
                null, new String[] {"title", "body"},
                new int[] {android.R.id.text1, android.R.id.text2}, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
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

    /** Reads the conversations again. */
    final void reload() {
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ThreadsLoader(getActivity(), getAccount());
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = (Cursor) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), SmsConversationActivity.class);
        intent.putExtra("account", getAccount());
        intent.putExtra("address", c.getString(c.getColumnIndex("address")));
        intent.putExtra("title", c.getString(c.getColumnIndex("title")));
        startActivity(intent);
    }

    @Override
    public void onServiceCommand(ServiceProvider provider, int cmd, Object... args) {
        if (cmd != CMD_REFRESH) {
            super.onServiceCommand(provider, cmd, args);
            return;
        }
        ISmsBackupService service = provider == null ? null
                : provider.getService(ISmsBackupService.class);
        if (service != null) {
            try {
                service.refreshRemoteData(getAccount(), refreshMonitor);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, "message refresh failed", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        SybedorApplication app = SybedorApplication.getInstance();
        ServiceProvider provider = app == null ? null : app.getServiceProvider();
        ISmsBackupService service = provider == null ? null
                : provider.getService(ISmsBackupService.class);
        if (service != null) {
            try {
                service.unregisterRefreshRemoteDataMonitor(getAccount(), refreshMonitor);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, "unregister refresh monitor failed", e);
            }
        }
        super.onDestroy();
    }

    /** Groups the account's backed-up messages by address (newest first). */
    private static final class ThreadsLoader extends AsyncTaskLoader<Cursor> {
        private final String account;

        ThreadsLoader(Context context, String account) {
            super(context);
            this.account = account;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public Cursor loadInBackground() {
            MatrixCursor result = new MatrixCursor(
                    new String[] {"_id", "address", "title", "body", "date", "count"});
            Cursor c = null;
            try {
                c = getContext().getContentResolver().query(
                        SmsRemoteData.getAccountUri(account),
                        new String[] {SmsRemoteData.ADDRESS, SmsRemoteData.DISPLAY_NAME,
                            SmsRemoteData.BODY, SmsRemoteData.DATE},
                        SmsRemoteData.DELETED + "=?", new String[] {"0"},
                        SmsRemoteData.DATE + " DESC");
                LinkedHashMap<String, Object[]> threads = new LinkedHashMap<String, Object[]>();
                while (c != null && c.moveToNext()) {
                    String address = c.getString(0);
                    Object[] row = threads.get(address);
                    if (row == null) {
                        String name = c.getString(1);
                        threads.put(address, new Object[] {threads.size(), address,
                            TextUtils.isEmpty(name) ? address : name, c.getString(2),
                            c.getLong(3), 1});
                    } else {
                        row[5] = (Integer) row[5] + 1;
                    }
                }
                for (Object[] row : threads.values()) {
                    row[2] = row[2] + " (" + row[5] + ")";
                    result.addRow(row);
                }
            } catch (IllegalArgumentException e) {
                // No message backup for this account (yet): the list stays empty.
                Logger.w(LOG_TAG, "message backup not readable", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    static class RefreshStateMonitor extends IStateMonitor.Stub {
        final SmsThreadsFragment owner;

        RefreshStateMonitor(SmsThreadsFragment fragment) {
            owner = fragment;
        }

        @Override
        public void onStateChanged(String id, Bundle bundle) {
            String step = bundle.getString("STEP");
            // Only update and finish steps refresh the list. Errors and all other steps are ignored by
            // this monitor.
            if ((TextUtils.equals(step, SmsServiceSteps.STEP_UPDATED)) 
                    || (TextUtils.equals(step, SmsServiceSteps.STEP_FINISHED))) {
                // The refresh runs on the UI thread and is skipped when the fragment has no activity
                // attached.
                Activity activity = owner.getActivity();
                if (activity != null)
                    activity.runOnUiThread(new SmsThreadsStateUiRunnable(this));
            }
        }
    }
}
