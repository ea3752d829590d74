/*
 * Adapts a flat list of VideoShowItem rows of four kinds (divider, head, body and foot) for an
 * AdapterView. getItemViewType returns the row type's ordinal, so recycled views are only reused
 * for rows of the same kind, and getViewTypeCount covers all Type constants. Body rows fill up to
 * three VideoUploadItemView slots from their wrappers, and the third slot can become a "more"
 * tile. Header titles are resolved from a locale-keyed name string by getNameByLocale, and the
 * click listener set through setItemClickListener is attached to every bound cell.
 */
package com.cyvolio.shortvideolib.upload;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoItemAdapter extends BaseAdapter {
    /**
     * This gives "zh_cn", which getNameByLocale uses as the last fallback key.
     */
    private static final String DEFAULT_LANGUAGE = Locale.CHINA.toString().toLowerCase();

    private Context mContext;
    private List<VideoShowItem> mDataList;
    private VideoUploadItemView.OnVideoItemClickListener mListener;

    public VideoItemAdapter(Context context, List<VideoShowItem> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    /**
     * Each cell is bound with zero arguments after the wrapper, given the current listener, and
     * made visible, clickable and focusable.
     */
    private void bindView(VideoUploadItemView itemView, VideoItemWrapper item, int index) {
        itemView.bindView(item, 0, 0);
        itemView.setOnVideoItemClickListener(mListener);
        itemView.setVisibility(View.VISIBLE);
        itemView.setClickable(true);
        itemView.setFocusable(true);
    }

    /**
     * The result depends only on nameArray, which is resolved through getNameByLocale.
     */
    public static String getAppName(Context context, String packegeName, String nameArray) {
        String name = getNameByLocale(nameArray);

        return name;
    }

    /**
     * No view holder is stored in the row's tag, so the three slots are looked up with
     * findViewById on every call.
     */
    private View getBodyView(VideoShowItem item, View convertView, ViewGroup parent) {
        View converView = convertView;
        VideoUploadItemView leftItemVideo;
        VideoUploadItemView middleItemVideo;
        VideoUploadItemView rightItemVideo;

        if(converView == null) {
            converView = LayoutInflater.from(mContext).inflate(R.layout.xlps_sdk_layout_upload_video, null, false);
            leftItemVideo = (VideoUploadItemView) converView.findViewById(R.id.left);
            middleItemVideo = (VideoUploadItemView) converView.findViewById(R.id.middle);
            rightItemVideo = (VideoUploadItemView) converView.findViewById(R.id.right);
        } else {
            leftItemVideo = (VideoUploadItemView) converView.findViewById(R.id.left);
            middleItemVideo = (VideoUploadItemView) converView.findViewById(R.id.middle);
            rightItemVideo = (VideoUploadItemView) converView.findViewById(R.id.right);
        }

        // Rows before the last get 4 px of bottom padding, and the last row gets 17 dp converted
        // to pixels. For example, with rows 3, rowNum 2 gets 17 dp while rowNum 0 and 1 get 4 px.
        int padding = item.rowNum < item.rows-1 ? 4 : AppUtils.dpToPx(mContext, 17);
        converView.setPadding(converView.getPaddingLeft(), 0, converView.getPaddingRight(), padding);

        // Unused slots are made INVISIBLE rather than GONE, so they still take space and the
        // filled cells keep their column widths.
        if(item.items.size() == 1) {
            leftItemVideo.setVisibility(View.VISIBLE);
            middleItemVideo.setVisibility(View.INVISIBLE);
            rightItemVideo.setVisibility(View.INVISIBLE);
            bindView(leftItemVideo, item.items.get(0), 0);
        } else if (item.items.size() == 2) {
            leftItemVideo.setVisibility(View.VISIBLE);
            middleItemVideo.setVisibility(View.VISIBLE);
            rightItemVideo.setVisibility(View.INVISIBLE);
            bindView(leftItemVideo, item.items.get(0), 0);
            bindView(middleItemVideo, item.items.get(1), 1);
        } else {
            leftItemVideo.setVisibility(View.VISIBLE);
            middleItemVideo.setVisibility(View.VISIBLE);
            rightItemVideo.setVisibility(View.VISIBLE);
            bindView(leftItemVideo, item.items.get(0), 0);
            bindView(middleItemVideo, item.items.get(1), 1);
            // The right slot's mode is set again on every bind, because a recycled row may have
            // left it in the other mode.
            if(item.items.get(2).getType() == VideoItemWrapper.WrapperType.VideoItem) {
                rightItemVideo.switchView(VideoUploadItemView.MODE.videoContent);
                bindView(rightItemVideo, item.items.get(2), 2);
            } else if(item.items.get(2).getType() == VideoItemWrapper.WrapperType.More) {
                rightItemVideo.switchView(VideoUploadItemView.MODE.more);
                // The "more" tile shows the row's extra count followed by a counter suffix, with
                // the third wrapper's video item.
                rightItemVideo.setMoreInfo(item.extra + "条", item.items.get(2).getVideoItem());
                rightItemVideo.setOnVideoItemClickListener(mListener);
            }
        }

        return converView;
    }

    /**
     * extra selects what is visible: values 2 and anything outside 1..3 show the divider line,
     * while 1 and 3 hide it. The margin view is hidden in every case.
     */
    private View getDividerView(VideoShowItem item, View converView, ViewGroup parent) {
        View convertView = converView;
        DividerHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.xlps_video_upload_divider, null, false);
            holder = new DividerHolder();
            holder.margin = convertView.findViewById(R.id.marign);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (DividerHolder) convertView.getTag();
        }

        switch (item.extra) {
            case 1 :
                holder.divider.setVisibility(View.GONE);
                holder.margin.setVisibility(View.GONE);
                break;
            case 2 :
                holder.divider.setVisibility(View.VISIBLE);
                holder.margin.setVisibility(View.GONE);
                break;
            case 3 :
                holder.divider.setVisibility(View.GONE);
                holder.margin.setVisibility(View.GONE);
                break;
            default:
                holder.divider.setVisibility(View.VISIBLE);
                holder.margin.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    private View getFootView(VideoShowItem item, View converView) {
        // The footer text is the more-items string formatted with the row's extra count.
        String text = String.format(mContext.getResources().getString(R.string.xlps_video_upload_item_more), String.valueOf(item.extra));

        View convertView = converView;
        ViewHolderHeadOrFoot holder;
        if (converView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.xlps_video_upload_footer, null, false);
            holder = new ViewHolderHeadOrFoot();
            holder.textView = (TextView) convertView.findViewById(R.id.video_head_foot);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHeadOrFoot) convertView.getTag();
        }
        holder.textView.setText(text);
        return convertView;
    }

    private View getHeadView(VideoShowItem item, View convertView, ViewGroup parent) {
        String name = getAppName(mContext, item.packageName, item.appName);
        // A name that resolves to empty gives an empty title; otherwise the title string is
        // formatted with the name and the extra count.
        String text = TextUtils.isEmpty(name) ? ""
                : String.format(mContext.getResources().getString(R.string.xlps_video_upload_item_title),
                name, String.valueOf(item.extra));

        View converView = convertView;
        ViewHolderHeadOrFoot holder;
        if (convertView == null) {
            converView = LayoutInflater.from(mContext).inflate(R.layout.xlps_video_upload_header, null, false);
            holder = new ViewHolderHeadOrFoot();
            holder.textView = (TextView) converView.findViewById(R.id.video_head_foot);

            converView.setTag(holder);
        } else {
            holder = (ViewHolderHeadOrFoot) converView.getTag();
        }
        holder.textView.setText(text);
        return converView;
    }

    /**
     * The text is split on "&" into key=value pairs. A pair with an empty key sets the fallback
     * name, and any other pair maps a lowercased locale string to a name. A segment that does not
     * split into exactly two parts on "=" is skipped, for example "a=" or "a=b=c". Lookup order is
     * the current locale, then the empty-key fallback, then zh_cn. For example,
     * "=A&zh_cn=B&en_us=C" gives C under en_US and A under fr_FR, while "zh_cn=B" alone gives B
     * under fr_FR. A null input gives an empty result.
     */
    public static String getNameByLocale(String text) {
        String name;
        if(text == null) {
            name = "";
        } else {
            name = "";

            String[] array = text.split("&");
            Map<String, String> map = new HashMap<>();

            for(String value : array) {
                String[] v = value.split("=");
                if(v.length == 2) {
                    if(TextUtils.isEmpty(v[0])) {
                        name = v[1];
                    } else {
                        map.put(v[0], v[1]);
                    }
                }
            }

            String local = Locale.getDefault().toString().toLowerCase();
            if(map.containsKey(local)) {
                name = map.get(local);
            }

            if(TextUtils.isEmpty(name) && map.containsKey(DEFAULT_LANGUAGE)) {
                name = map.get(DEFAULT_LANGUAGE);
            }
        }

        return name;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The returned ordinal must stay below getViewTypeCount, which holds as long as both are
     * derived from the same Type enum.
     */
    @Override
    public int getItemViewType(int position) {
        VideoShowItem item = mDataList.get(position);
        return item.type.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoShowItem item = mDataList.get(position);

        View view = convertView;
        switch (item.type) {
            // Each builder gets the recycled view for this row kind, thanks to getItemViewType. A
            // type that is not handled returns convertView unchanged.
            case divider:
                view = getDividerView(item, convertView, parent);
                break;
            case head:
                view = getHeadView(item, convertView, parent);
                break;
            case body:
                view = getBodyView(item, convertView, parent);
                break;
            // Foot rows are rendered with the foot layout.
            case foot:
                view = getFootView(item, convertView);
                break;
            default:
                break;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return Type.values().length;
    }

    /**
     * Only the list reference is replaced; notifyDataSetChanged is not called here.
     */
    public void resetData(List<VideoShowItem> list) {
        mDataList = list;
    }

    public void setItemClickListener(VideoUploadItemView.OnVideoItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Cached in the divider view's tag, so that recycled divider rows skip findViewById.
     */
    static class DividerHolder {
        public View margin;
        public View divider;
    }

    static class ViewHolderHeadOrFoot {
        public TextView textView;
    }
}
