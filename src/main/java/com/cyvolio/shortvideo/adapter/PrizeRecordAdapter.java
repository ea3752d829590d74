/*
 * Lists prize records in a ListView-style adapter. setPrizes stores the list, getCount sizes it
 * and treats null as empty, and getView reuses or inflates a row before bindRecord fills in the
 * date and prize name.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.prize.PrizeLog;

import java.text.SimpleDateFormat;
import java.util.List;

public class PrizeRecordAdapter extends BaseAdapter {
    private Context context;
    private List<PrizeLog> prizes;

    public PrizeRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only the reference is replaced. This method doesn't refresh the list view.
     */
    public void setPrizes(List<PrizeLog> prizes) {
        this.prizes = prizes;
    }

    @Override
    public int getCount() {
        return prizes != null ? prizes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // getItem and bindRecord index the list directly. They rely on getCount, which is 0 while
        // no list is set, to keep positions in range.
        return prizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrizeViewHolder holder;
        // A new row keeps its holder in the view tag, so a recycled row gets it back without
        // looking up its child views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_prize_record, null);
            holder = new PrizeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PrizeViewHolder) convertView.getTag();
        }
        bindRecord(holder, position);
        return convertView;
    }

    private void bindRecord(PrizeViewHolder holder, int position) {
        PrizeLog prizeLog = prizes.get(position);
        // The date is written as year-month-day in the default time zone. DateFormat.format
        // accepts a Date or a millisecond Number and throws for any other type.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String text = dateFormat.format(prizeLog.prizeTime);
        holder.timeText.setText(text);
        holder.prizeNameText.setText(prizeLog.prizeName);
    }

    static class PrizeViewHolder {
        TextView timeText;
        TextView prizeNameText;

        public PrizeViewHolder(View itemView) {
            timeText = (TextView) itemView.findViewById(R.id.time);
            prizeNameText = (TextView) itemView.findViewById(R.id.prize_name);
        }
    }
}
