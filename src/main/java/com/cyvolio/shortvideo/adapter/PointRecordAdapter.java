/*
 * List adapter for point records. setData stores a list reference, and getView inflates or reuses
 * an item view, keeping a ViewHolder in the view's tag. bindView writes the title, formatted time,
 * signed point change and an optional expiry line. With no data set, getCount reports zero.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.prize.PointRecord;

import java.text.SimpleDateFormat;
import java.util.List;

public class PointRecordAdapter extends BaseAdapter {
    private List<PointRecord> records;
    private Context context;
    private LayoutInflater inflater;

    public PointRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    private void bindView(ViewHolder holder, int position) {
        PointRecord record = records.get(position);
        holder.titleView.setText(record.title);
        // createTime and expireTime are passed as Long, which SimpleDateFormat treats as epoch
        // milliseconds in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(Long.valueOf(record.createTime));
        holder.timeView.setText(time);
        // Zero counts as an increase. The sign comes from the chosen string, and the number is
        // always the absolute value, so -30 is shown through decrease_point with 30.
        if (record.point >= 0L) {
            holder.pointView.setText(context.getString(R.string.increase_point, Long.valueOf(Math.abs(record.point))));
        } else {
            holder.pointView.setText(context.getString(R.string.decrease_point, Long.valueOf(Math.abs(record.point))));
        }
        // Records with expireTime of zero or less hide the expiry line. Because item views are
        // reused, the else branch must reset the visibility.
        if (record.expireTime > 0L) {
            holder.expireTimeView.setVisibility(View.VISIBLE);
            holder.expireTimeView.setText(context.getString(R.string.point_expire, format.format(Long.valueOf(record.expireTime))));
        } else {
            holder.expireTimeView.setVisibility(View.GONE);
        }
    }

    public void setData(List<PointRecord> records) {
        // Stores the reference without notifying. A list already on screen redraws only after
        // notifyDataSetChanged.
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
        // The position doubles as the id, so ids do not follow a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled view is available. A new one is inflated and its
        // TextView lookups are cached in the tag, so later reuses skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_point_record, null);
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
        TextView expireTimeView;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            timeView = (TextView) view.findViewById(R.id.time);
            pointView = (TextView) view.findViewById(R.id.point);
            expireTimeView = (TextView) view.findViewById(R.id.expire_time);
        }
    }
}
