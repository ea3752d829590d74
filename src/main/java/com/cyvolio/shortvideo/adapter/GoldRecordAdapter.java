package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvolio.shortvideo.api.user.GoldRecord;

import java.text.SimpleDateFormat;
import java.util.List;

import cn.sybedor.android.R;

/**
 * The gold records: what changed the balance, when, by how much, and the balance after it.
 */
public class GoldRecordAdapter extends BaseAdapter {
    private List<GoldRecord> records;
    private Context context;
    private LayoutInflater inflater;

    public GoldRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    private void bindView(ViewHolder holder, int position) {
        GoldRecord record = records.get(position);
        holder.titleView.setText(record.title);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // createTime is epoch milliseconds, shown in the device's time zone.
        holder.timeView.setText(format.format(Long.valueOf(record.createTime)));
        // Zero counts as an increase; the sign comes from the string, the number is absolute.
        if (record.point >= 0L) {
            holder.pointView.setText(context.getString(R.string.increase_gold, Math.abs(record.point)));
        } else {
            holder.pointView.setText(context.getString(R.string.decrease_gold, Math.abs(record.point)));
        }
        holder.balanceView.setText(context.getString(R.string.gold_balance, record.balance));
    }

    public void setData(List<GoldRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gold_record, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView pointView;
        TextView balanceView;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            timeView = (TextView) view.findViewById(R.id.time);
            pointView = (TextView) view.findViewById(R.id.point);
            balanceView = (TextView) view.findViewById(R.id.balance);
        }
    }
}
