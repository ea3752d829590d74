package cn.sybedor.android.backup;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragment;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.sms.SmsRemoteData;

/**
 * The backed-up messages exchanged with one address ("address" argument), oldest first, each
 * with its date and whether it was received or sent.
 */
public class SmsConversationFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.fragment_backup_list, container, false);
        ListView list = (ListView) root.findViewById(android.R.id.list);
        list.setEmptyView(root.findViewById(android.R.id.empty));
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2,
                null, new String[] {SmsRemoteData.BODY, SmsRemoteData.DATE},
                new int[] {android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new MessageBinder(getActivity()));
        list.setAdapter(adapter);
        list.setStackFromBottom(true);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getArguments() == null ? null : getArguments().getString("title");
        if (title != null) {
            getActivity().setTitle(title);
        }
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String address = getArguments() == null ? null : getArguments().getString("address");
        return new MessagesLoader(getActivity(), getAccount(), address);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /** The body, and under it the date with "received" or "sent" (type 1 is received). */
    private static final class MessageBinder implements SimpleCursorAdapter.ViewBinder {
        private final Context context;

        MessageBinder(Context context) {
            this.context = context;
        }

        @Override
        public boolean setViewValue(View view, Cursor cursor, int column) {
            if (view.getId() != android.R.id.text2) {
                return false;
            }
            long date = cursor.getLong(column);
            String type = cursor.getString(cursor.getColumnIndex(SmsRemoteData.TYPE));
            ((TextView) view).setText(DateUtils.formatDateTime(context, date,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME) + "  "
                    + context.getString("1".equals(type) ? R.string.sms_received
                            : R.string.sms_sent));
            return true;
        }
    }

    /** The messages of the address not deleted from the backup, oldest first. */
    private static final class MessagesLoader extends CursorLoader {
        MessagesLoader(Context context, String account, String address) {
            super(context, SmsRemoteData.getAccountUri(account),
                    new String[] {"_id", SmsRemoteData.BODY, SmsRemoteData.DATE,
                        SmsRemoteData.TYPE},
                    SmsRemoteData.ADDRESS + "=? AND " + SmsRemoteData.DELETED + "=?",
                    new String[] {address == null ? "" : address, "0"},
                    SmsRemoteData.DATE + " ASC");
        }

        @Override
        public Cursor loadInBackground() {
            try {
                return super.loadInBackground();
            } catch (IllegalArgumentException e) {
                Logger.w("SmsConversationFragment", "message backup not readable", e);
                return null;
            }
        }
    }
}
