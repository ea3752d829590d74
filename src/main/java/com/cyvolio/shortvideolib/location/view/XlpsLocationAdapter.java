/*
 * Feeds a list view with the universities of one XlpsLocationInfo, one row per university. Each
 * row shows the university's location name, plus a check icon on the selected row. getView reuses
 * recycled rows through ViewHolder tags and then bindView fills them in. Tapping a row hands the
 * listener a clone of the location info narrowed to that one university. updateData replaces the
 * data and clears the selection. setSelectedItem marks the row whose university matches on
 * coordinates and location code.
 */
package com.cyvolio.shortvideolib.location.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.location.XlpsLocationChooseListener;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.location.XlpsUniversity;

public class XlpsLocationAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Context mContext;

    private XlpsLocationChooseListener mLocationChooseListener;
    private XlpsLocationInfo mLocationInfo;
    /**
     * -1 means no row shows the icon. Otherwise it is an index into the current university list.
     */
    private int mSelectedIndex = -1;

    public XlpsLocationAdapter(Context context, XlpsLocationInfo locations) {
        mContext = context;
        mLocationInfo = locations;
        if (mLocationInfo != null) {

        }
        mInflater = LayoutInflater.from(context);
    }

    private void bindView(ViewHolder holder, int position, View convertView) {
        final XlpsUniversity itemInfo = mLocationInfo.getUniversities().get(position);
        holder.mContentTv.setText(itemInfo.getLocationName());
        // The listener is set again on every bind, so a recycled row always reports the university
        // it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationChooseListener != null) {
                    // The listener receives the clone, with its university list cleared and then
                    // holding only the tapped item.
                    XlpsLocationInfo info = XlpsLocationInfo.clone(mLocationInfo);
                    info.getUniversities().clear();
                    info.getUniversities().add(itemInfo);
                    mLocationChooseListener.onChooseLocation(info);
                }
            }
        });
        // Both branches set the visibility because rows are recycled. Otherwise a reused row could
        // keep the icon from an earlier position.
        if (position == mSelectedIndex) {
            holder.mIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mIcon.setVisibility(View.GONE);
        }
    }

    public class ViewHolder {
        public TextView mContentTv;
        public ImageView mIcon;
    }

    private View createView(int position) {
        View convertView = mInflater.inflate(R.layout.xlps_location_item, null);
        return convertView;
    }

    private void setViewHolder(int position, ViewHolder holder, View convertView) {
        holder.mContentTv = (TextView) convertView.findViewById(R.id.xlps_location_item_tv);
        holder.mIcon = (ImageView) convertView.findViewById(R.id.xlps_location_item_icon);
        convertView.setTag(holder);
    }

    @Override
    public int getCount() {

        // A null info or a null university list both give zero rows.
        return mLocationInfo == null ? 0 : mLocationInfo.getUniversities() == null ? 0
                : mLocationInfo.getUniversities().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row gets its holder stored as the view tag, and a recycled row reads it back. So
        // setViewHolder must run before the first bind of that row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createView(position);
            setViewHolder(position, holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, position, convertView);
        return convertView;
    }

    public void updateData(XlpsLocationInfo locationInfo) {
        mLocationInfo = locationInfo;
        // The selection is cleared because the old index may point at a different university, or
        // past the end, in the new list.
        mSelectedIndex = -1;
        notifyDataSetChanged();
    }

    public void setItemChooseListener(XlpsLocationChooseListener listener) {
        mLocationChooseListener = listener;
    }

    public void setSelectedItem(XlpsUniversity selectedUniversity) {
        mSelectedIndex = -1;
        // Lists with fewer than two rows never mark a selection: with one row, or a null
        // university, the index stays -1. The first match wins, so in rows [A, B, A] selecting A
        // marks index 0.
        if (selectedUniversity != null && getCount() > 1) {
            for (int i = 0; i < getCount(); i++) {
                XlpsUniversity item = mLocationInfo.getUniversities().get(i);
                if (item != null && isSameUniversity(item, selectedUniversity)) {
                    mSelectedIndex = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Names are not compared, so two entries that differ only in name count as the same
     * university.
     */
    private boolean isSameUniversity(XlpsUniversity university1, XlpsUniversity university2) {
        if (university1 != null && university2 != null) {
            return university1.getLatitude() == university2.getLatitude()
                    && university1.getLongitude() == university2.getLongitude()
                    && university1.getLocationCode() == university2.getLocationCode();
        } else {
            return false;
        }
    }
}
