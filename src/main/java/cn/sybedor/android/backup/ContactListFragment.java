package cn.sybedor.android.backup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragment;
import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.contact.ContactRemoteData;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IContactsSyncService;
import cn.sybedor.android.service.aidl.IStateMonitor;
import cn.sybedor.android.service.impl.telephony.ContactRefreshSteps;
import cn.sybedor.android.service.impl.telephony.ContactSyncSteps;

/**
 * The account's contacts in the cloud backup, by name. The backup is refreshed from the server
 * when the list opens and a running contact sync is followed; both reload the list when they end
 * (messages 1 and 3) and report failures (messages 2 and 4, with the error code). A row opens the
 * contact.
 */
public class ContactListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, Handler.Callback {

    private static final String LOG_TAG = "ContactListFragment";
    private static final int CMD_REFRESH = 1;

    final Handler handler = new Handler(this);
    private SimpleCursorAdapter adapter;
    private final SyncStateMonitor syncMonitor = new SyncStateMonitor(this);
    private final RefreshStateMonitor refreshMonitor = new RefreshStateMonitor(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.fragment_backup_list, container, false);
        ListView list = (ListView) root.findViewById(android.R.id.list);
        list.setEmptyView(root.findViewById(android.R.id.empty));
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2,
                null, new String[] {"display_name", "summary_info"},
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

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
        case 3:
            if (isAdded()) {
                getLoaderManager().restartLoader(0, null, this);
            }
            return true;
        case 2:
        case 4:
            if (getActivity() != null) {
                Toast.makeText(getActivity(), msg.what == 2 ? R.string.refresh_fail
                        : R.string.toast_contact_sync_failed, Toast.LENGTH_SHORT).show();
            }
            return true;
        default:
            return false;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ContactsLoader(getActivity(), getAccount());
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
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra("account", getAccount());
        intent.putExtra("contact_id", id);
        startActivity(intent);
    }

    @Override
    public void onServiceCommand(ServiceProvider provider, int cmd, Object... args) {
        if (cmd != CMD_REFRESH) {
            super.onServiceCommand(provider, cmd, args);
            return;
        }
        IContactsSyncService service = service(provider);
        if (service != null) {
            try {
                service.registerSyncStateMonitor(getAccount(), syncMonitor);
                service.refreshRemoteData(getAccount(), refreshMonitor);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, "contact refresh failed", e);
            }
        }
    }

    private static IContactsSyncService service(ServiceProvider provider) {
        return provider == null ? null
                : provider.getService(IContactsSyncService.class);
    }

    @Override
    public void onDestroy() {
        SybedorApplication app = SybedorApplication.getInstance();
        IContactsSyncService service = service(app == null ? null : app.getServiceProvider());
        if (service != null) {
            try {
                service.unregisterSyncStateMonitor(getAccount(), syncMonitor);
                service.unregisterRefreshRemoteDataMonitor(getAccount(), refreshMonitor);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, "unregister monitors failed", e);
            }
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The account's visible contacts in the backup, by name. */
    private static final class ContactsLoader extends CursorLoader {
        ContactsLoader(Context context, String account) {
            super(context, ContactRemoteData.getAccountUri(account),
                    new String[] {"_id", "display_name", "summary_info"},
                    "visible=?", new String[] {"1"}, "display_name COLLATE LOCALIZED ASC");
        }

        @Override
        public Cursor loadInBackground() {
            try {
                return super.loadInBackground();
            } catch (IllegalArgumentException e) {
                Logger.w(LOG_TAG, "contact backup not readable", e);
                return null;
            }
        }
    }

    static class SyncStateMonitor extends IStateMonitor.Stub {
        final ContactListFragment owner;

        SyncStateMonitor(ContactListFragment fragment) {
            owner = fragment;
        }

        @Override
        public void onStateChanged(String id, Bundle bundle) {
            String step = bundle.getString("STEP");
            Throwable error = (Throwable) bundle
                    .getSerializable("ERROR");
            // Without an error, only the finish step ends the sync, with message 3. An error also sends 3,
            // then message 4 with the error code.
            if (error == null) {
                if (TextUtils.equals(step, ContactSyncSteps.STEP_FINISHED))
                    owner.handler.sendEmptyMessage(3);
            } else {
                owner.handler.sendEmptyMessage(3);
                Message message = Message.obtain(owner.handler, 4);
                // Errors other than ApiException send message 4 with a null obj, so the handler must accept
                // null.
                if ((error instanceof ApiException))
                    message.obj = 
                            ((ApiException) error).getErrorCode();
                else
                    message.obj = null;
                message.sendToTarget();
            }
        }
    }

    static class RefreshStateMonitor extends IStateMonitor.Stub {
        final ContactListFragment owner;

        RefreshStateMonitor(ContactListFragment fragment) {
            owner = fragment;
        }

        @Override
        public void onStateChanged(String id, Bundle bundle) {
            // Refresh counterpart of the sync callback. It sends message 1 on finish or on error, and on
            // error message 2 follows.
            String step = bundle.getString("STEP");
            Logger.debug("ContactListFragment", "refresh remote state  " + step);
            Throwable error = (Throwable) bundle
                    .getSerializable("ERROR");
            // Intermediate steps without an error are only logged and change nothing in the UI.
            if (error == null)
            {
                if (TextUtils.equals(step, ContactRefreshSteps.STEP_FINISHED))
                    owner.handler.sendEmptyMessage(1);
            } else {
                owner.handler.sendEmptyMessage(1);
                Message message = Message.obtain(owner.handler,
                        2);
                // Only an ApiException supplies an error code; any other failure leaves obj null.
                if ((error instanceof ApiException))
                    message.obj = 
                            ((ApiException) error).getErrorCode();
                else
                    message.obj = null;
                message.sendToTarget();
            }
        }
    }
}
