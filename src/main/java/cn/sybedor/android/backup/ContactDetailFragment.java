package cn.sybedor.android.backup;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragment;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.contact.ContactRemoteData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One contact of the cloud backup ("contact_id" argument): its name, summary and the details the
 * backup keeps for it (the fields of its JSON record, one per line).
 */
public class ContactDetailFragment extends BaseFragment {

    private TextView nameView;
    private TextView detailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        nameView = (TextView) root.findViewById(R.id.contact_name);
        detailView = (TextView) root.findViewById(R.id.contact_details);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long id = getArguments() == null ? -1 : getArguments().getLong("contact_id", -1);
        new DetailTask(this, getAccount(), id).execute();
    }

    final void show(String name, String details) {
        if (nameView != null) {
            nameView.setText(name);
            detailView.setText(details);
        }
    }

    /** Lists a JSON record's fields, nested ones indented. */
    static void appendFields(StringBuilder out, Object value, String indent) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object child = obj.get(key);
                if (child instanceof JSONObject || child instanceof JSONArray) {
                    out.append(indent).append(key).append(":\n");
                    appendFields(out, child, indent + "  ");
                } else {
                    out.append(indent).append(key).append(": ").append(child).append('\n');
                }
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                appendFields(out, array.get(i), indent);
            }
        } else if (value != null) {
            out.append(indent).append(value).append('\n');
        }
    }

    /** Reads the contact's row off the main thread. */
    private static final class DetailTask extends AsyncTask<Void, Void, String[]> {
        private final ContactDetailFragment fragment;
        private final String account;
        private final long id;

        DetailTask(ContactDetailFragment fragment, String account, long id) {
            this.fragment = fragment;
            this.account = account;
            this.id = id;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            if (id < 0 || fragment.getActivity() == null) {
                return null;
            }
            Cursor c = null;
            try {
                c = fragment.getActivity().getContentResolver().query(
                        ContentUris.withAppendedId(ContactRemoteData.getAccountUri(account), id),
                        new String[] {"display_name", "summary_info", "json"}, null, null, null);
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                StringBuilder details = new StringBuilder();
                if (c.getString(1) != null) {
                    details.append(c.getString(1)).append("\n\n");
                }
                String json = c.getString(2);
                if (json != null) {
                    appendFields(details, new JSONObject(json), "");
                }
                return new String[] {c.getString(0), details.toString()};
            } catch (JSONException e) {
                Logger.w("ContactDetailFragment", "bad contact record", e);
                return null;
            } catch (IllegalArgumentException e) {
                Logger.w("ContactDetailFragment", "contact backup not readable", e);
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result != null && fragment.isAdded()) {
                fragment.show(result[0], result[1]);
            }
        }
    }
}
