/*
 * Backs a sectioned list of upload candidates in which each AdapterItem's type chooses a row
 * builder: header rows with the group title and count, body and foot rows holding up to three
 * video tiles, and divider rows. getItemViewType returns the type ordinal, so the list recycles
 * convertView only among rows of the same type, which lets each builder cast its tag or look up
 * its tiles directly. The click listener set on the adapter is handed to every tile it binds.
 * setItems only swaps the list reference.
 */
package com.cyvolio.shortvideo.upload;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.VideoGroupTitles;

import java.util.List;

public class VideoItemAdapter extends BaseAdapter {

    /**
     * Ordinals feed getItemViewType and the constant count feeds getViewTypeCount, so both stay in
     * step when constants change.
     */
    public static enum Type {head, body, foot, divider}
    private Context context;
    private List<AdapterItem> items;
    private VideoUploadItemView.OnVideoItemClickListener clickListener;

    public VideoItemAdapter(Context context, List<AdapterItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * A recycled view gets its holder from the tag stored on first inflation. With a count of 2 or
     * 4 and up the divider line shows; with 1 or 3 it is hidden; the margin view is hidden in
     * every case.
     */
    private View getDividerView(AdapterItem adapterItem, View convertView, ViewGroup parent) {
        View v = convertView;
        DividerHolder dividerHolder = null;
        if(v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.video_upload_divider, null, false);
            dividerHolder = new DividerHolder();
            dividerHolder.marginView = v.findViewById(R.id.marign);
            dividerHolder.dividerView = v.findViewById(R.id.divider);
            v.setTag(dividerHolder);
        } else {
            dividerHolder = (DividerHolder) v.getTag();
        }
        switch (adapterItem.count) {
        case 1:
            // 当前仅仅只有一个条目
            dividerHolder.dividerView.setVisibility(View.GONE);
            dividerHolder.marginView.setVisibility(View.GONE);
            break;
        case 2:
            // 当前仅仅只有两个条目
            dividerHolder.dividerView.setVisibility(View.VISIBLE);
            dividerHolder.marginView.setVisibility(View.GONE);
            break;
        case 3:
            // 当前仅仅只有三个条目
            dividerHolder.dividerView.setVisibility(View.GONE);
            dividerHolder.marginView.setVisibility(View.GONE);
            break;
        default:
            dividerHolder.dividerView.setVisibility(View.VISIBLE);
            dividerHolder.marginView.setVisibility(View.GONE);
            break;
        }
        return v;
    }

    /**
     * Visibility, listener and clickability are set again on every bind because the tile may come
     * from a recycled row where it was hidden.
     */
    private void bindItemView(VideoUploadItemView itemView, VideoItemWrapper wrapper, int index) {
        itemView.bind(wrapper, 0, 0);

        itemView.setOnVideoItemClickListener(clickListener);
        itemView.setVisibility(View.VISIBLE);

        itemView.setClickable(true);
        itemView.setFocusable(true);
    }

    /**
     * When the group has no title the header text is left empty instead of formatting a blank
     * title with the count.
     */
    private View getHeaderView(AdapterItem adapterItem, View convertView, ViewGroup parent) {
        String headString = VideoGroupTitles.getGroupTitle(context, adapterItem.packageName, adapterItem.time);
        String headFootString = "";
        if (TextUtils.isEmpty(headString)) {
            headFootString = "";
        } else {
            headFootString = String.format(context.getResources().getString(R.string.video_upload_item_title),
                    headString, String.valueOf(adapterItem.count));
        }
        View v = convertView;
        HeaderHolder headHolder = null;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.video_upload_header, null, false);
            headHolder = new HeaderHolder();
            headHolder.headFootText = (TextView) v.findViewById(R.id.video_head_foot);
            headHolder.hintText = (TextView) v.findViewById(R.id.video_hint);
            v.setTag(headHolder);
        } else {
            headHolder = (HeaderHolder) v.getTag();
        }
        headHolder.headFootText.setText(headFootString);

        // The hint ends up GONE for every package; for the two matched categories only its text is
        // also set.
        if (VideoCategory.com_tencent_mm.getName().equals(adapterItem.packageName)) {
            headHolder.hintText.setVisibility(View.GONE);
            headHolder.hintText.setText(R.string.video_upload_wechat_hint);
        } else if (VideoCategory.com_smile_gifmaker.getName().equals(adapterItem.packageName)) {
            headHolder.hintText.setVisibility(View.GONE);
            headHolder.hintText.setText(R.string.video_upload_kuaishou_hint);
        } else {
            headHolder.hintText.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * No holder is kept for body rows, so both branches look the three tiles up by id.
     */
    private View getBodyView(AdapterItem adapterItem, View convertView, ViewGroup parent) {
        View v = convertView;
        VideoUploadItemView leftItemView, middleItemView, rightItemView;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.layout_upload_video, null, false);
            leftItemView = (VideoUploadItemView) v.findViewById(R.id.left);
            middleItemView = (VideoUploadItemView) v.findViewById(R.id.middle);
            rightItemView = (VideoUploadItemView) v.findViewById(R.id.right);
        } else {
            leftItemView = (VideoUploadItemView) v.findViewById(R.id.left);
            middleItemView = (VideoUploadItemView) v.findViewById(R.id.middle);
            rightItemView = (VideoUploadItemView) v.findViewById(R.id.right);
        }

        // The first body row (bodyIndex 0) gets 10dp top padding, and the last (bodyIndex at least
        // bodyCount - 1) gets 17dp bottom instead of 7dp; with bodyCount 1 the single row gets
        // both 10dp top and 17dp bottom.
        int bodyItemPadding = DensityUtil.dpToPx(context, 7.0F);
        int topPadding = adapterItem.bodyIndex == 0 ? DensityUtil.dpToPx(context, 10.0F) : 0;
        bodyItemPadding = adapterItem.bodyIndex >= adapterItem.bodyCount - 1 ?
                        DensityUtil.dpToPx(context, 17.0F) : bodyItemPadding;
        v.setPadding(v.getPaddingLeft(), topPadding, v.getPaddingRight(), bodyItemPadding);
        // Unused slots are INVISIBLE rather than GONE, so they keep their layout space beside the
        // filled tiles.
        if (adapterItem.items.size() == 1) {
            leftItemView.setVisibility(View.VISIBLE);
            middleItemView.setVisibility(View.INVISIBLE);
            rightItemView.setVisibility(View.INVISIBLE);
            bindItemView(leftItemView, adapterItem.items.get(0), 0);
        } else if (adapterItem.items.size() == 2) {
            leftItemView.setVisibility(View.VISIBLE);
            middleItemView.setVisibility(View.VISIBLE);
            rightItemView.setVisibility(View.INVISIBLE);
            bindItemView(leftItemView, adapterItem.items.get(0), 0);
            bindItemView(middleItemView, adapterItem.items.get(1), 1);
        } else {
            leftItemView.setVisibility(View.VISIBLE);
            middleItemView.setVisibility(View.VISIBLE);
            rightItemView.setVisibility(View.VISIBLE);
            bindItemView(leftItemView, adapterItem.items.get(0), 0);
            bindItemView(middleItemView, adapterItem.items.get(1), 1);
            // A More wrapper in the third slot turns the right tile into a counter showing the
            // group's count with a suffix, and it keeps the wrapped video so a click still passes
            // it to the listener.
            if (adapterItem.items.get(2).getWrapperType()==
                    VideoItemWrapper.WrapperType.VideoItem) {
                rightItemView.setMode(VideoUploadItemView.MODE.videoContent);
                bindItemView(rightItemView, adapterItem.items.get(2), 2);
            } else if (adapterItem.items.get(2).getWrapperType()==
                    VideoItemWrapper.WrapperType.More) {
                rightItemView.setMode(VideoUploadItemView.MODE.more);
                rightItemView.setCount(adapterItem.count + "条", adapterItem.items.get(2).getVideoItem());
                rightItemView.setOnVideoItemClickListener(clickListener);
            }
        }
        return v;
    }

    public void setClickListener(VideoUploadItemView.OnVideoItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<AdapterItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem adapterItem = items.get(position);
        switch (adapterItem.type) {
        case body:
        case foot:
            return getBodyView(adapterItem, convertView, parent);
        case divider:
            return getDividerView(adapterItem, convertView, parent);
        case head:
            return getHeaderView(adapterItem, convertView, parent);
        }

        return convertView;
    }

    /**
     * Holders store child views in the row's tag so recycled rows skip findViewById.
     */
    static class HeaderHolder {
        public TextView headFootText;
        public TextView hintText;
    }

    static class DividerHolder {
        public View dividerView;
        public View marginView;
    }
}
