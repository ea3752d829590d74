package cn.sybedor.android.account;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down of the sign-in name field. Its rows are the suggestions the sign-in screen puts
 * together (saved accounts, the typed phone number, mail-domain completions), so they are shown
 * as they are instead of being filtered again by the typed prefix.
 */
class AccountAdapter extends ArrayAdapter<Object> {

    private final LoginActivity owner;
    private final Filter passThrough = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Object> rows = new ArrayList<Object>();
            for (int i = 0; i < getCount(); i++) {
                rows.add(getItem(i));
            }
            results.values = rows;
            results.count = rows.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (owner.isFinishing()) {
                return;
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    AccountAdapter(Context context, LoginActivity owner, int resource, List<Object> rows) {
        super(context, resource, rows);
        this.owner = owner;
    }

    @Override
    public Filter getFilter() {
        return passThrough;
    }
}
