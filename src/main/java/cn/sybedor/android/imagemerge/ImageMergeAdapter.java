package cn.sybedor.android.imagemerge;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.sybedor.android.R;

/**
 * The groups of the same photo, one row each: its name, how many copies and their size. A tap
 * opens a row, which lists where the copies are and offers to merge them (keep the first copy,
 * remove the others); the scan of that group goes to the listener.
 */
public class ImageMergeAdapter extends BaseAdapter {

    private final Context context;
    private final String account;
    private final MergeScanListener listener;
    private final List<MergeEntry> items = new ArrayList<MergeEntry>();

    public ImageMergeAdapter(Context context, String account, MergeScanListener listener) {
        this.context = context;
        this.account = account;
        this.listener = listener;
    }

    public String getAccount() {
        return account;
    }

    public void setItems(List<MergeEntry> entries) {
        items.clear();
        if (entries != null) {
            items.addAll(entries);
        }
        notifyDataSetChanged();
    }

    public MergeEntry getEntry(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_image_merge, parent, false);
        final MergeEntry entry = getEntry(position);
        ((TextView) v.findViewById(R.id.merge_name)).setText(entry.getName());
        ((TextView) v.findViewById(R.id.merge_count)).setText(context.getString(
                R.string.merge_copies, entry.getPaths().size(),
                Formatter.formatFileSize(context, entry.getSize())));
        TextView paths = (TextView) v.findViewById(R.id.merge_paths);
        View merge = v.findViewById(R.id.merge_button);
        StringBuilder sb = new StringBuilder();
        for (String p : entry.getPaths()) {
            sb.append(sb.length() == 0 ? "" : "\n").append(p);
        }
        paths.setText(sb);
        int shown = entry.isSelected() ? View.VISIBLE : View.GONE;
        paths.setVisibility(shown);
        merge.setVisibility(shown);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entry.setSelected(!entry.isSelected());
                notifyDataSetChanged();
            }
        });
        merge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanResult result = new ScanResult();
                result.addGroup(entry.getSha1(), entry.getPaths());
                listener.onScanFinished(result);
            }
        });
        return v;
    }
}
