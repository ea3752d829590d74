/*
 * Shows a list of hot topics in a RecyclerView and tells a listener which topic the user taps.
 * onCreateViewHolder inflates one row layout per holder, HotTopicHolder looks up its four views
 * once, and onBindViewHolder fills them from the list entry at that position and attaches the
 * click handler. The list is the caller's own reference and is read on every count, bind and
 * click. The two width-conversion helpers are standalone string utilities that the binding path
 * does not call.
 */
package com.cyvolio.shortvideolib.hottopic.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

import java.util.List;

public class XlpsHotTopicAdapter extends RecyclerView.Adapter<XlpsHotTopicAdapter.HotTopicHolder> {
    private final List<XlpsHotTopic> mData;
    private final Context mContext;
    private OnChooseTopicListener mListener;

    public XlpsHotTopicAdapter(Context context, List<XlpsHotTopic> data) {
        mData = data;
        mContext = context;
    }

    @Override public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows.
        return mData == null ? 0 : mData.size();
    }

    /**
     * 半角转全角
     *
     * @param input String.
     * @return 全角字符串.
     */
    public String halfToFull(String input) {
        // Input must be non-null, as toCharArray is called on it directly; the work is done on a
        // copy of the chars, e.g. 32 becomes 12288 and 33 becomes 65281.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) { // 半角空格
                c[i] = (char) 12288;
                continue;
            } // 其他字符半角（33-126）与全角（65281-65374）的对应关系是：均相差65248
            // Character code 46 is left unchanged even though it lies inside the 33–126 range.
            if (c[i] != 46 && c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    @Override public void onBindViewHolder(final HotTopicHolder holder, final int position) {
        XlpsHotTopic hotTopic = mData.get(position);
        // The participant count is joined to the suffix, e.g. 12 shows as 12人参与.
        holder.mParticipantTv.setText(hotTopic.getParticipant() + "人参与");
        holder.mContentTv.setText(hotTopic.getContent());
        holder.mTopicTv.setText(hotTopic.getTopic());
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mListener != null) {
                    // The topic is read again from the list at click time, using the position
                    // captured when the row was bound.
                    mListener.onChoose(mData.get(position));
                }
            }
        });
    }

    @Override public HotTopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View itemView = layoutInflater.inflate(R.layout.xlps_hottopic_item, parent, false);
        return new HotTopicHolder(itemView);
    }

    public void setListener(OnChooseTopicListener listener) {
        mListener = listener;
    }

    /**
     * 全角转半角.
     *
     * @param input String.
     * @return 半角字符串
     */
    public String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) { // 全角空格
                c[i] = (char) 32;
                continue;
            }
            // The open bounds select 65281 to 65374, the reverse of the halfToFull shift, so 65281
            // becomes 33; every other character passes through unchanged.
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public interface OnChooseTopicListener {
        void onChoose(XlpsHotTopic topic);
    }

    public class HotTopicHolder extends RecyclerView.ViewHolder {
        public TextView mParticipantTv;
        public TextView mContentTv;
        public TextView mTopicTv;
        public LinearLayout mLayout;

        public HotTopicHolder(View itemView) {
            super(itemView);
            mTopicTv = (TextView) itemView.findViewById(R.id.xlps_hottopic_item_tv);
            mContentTv = (TextView) itemView.findViewById(R.id.xlps_hottopic_item_content);
            mParticipantTv = (TextView) itemView.findViewById(R.id.xlps_hottopic_item_particpant);
            mLayout = (LinearLayout) itemView.findViewById(R.id.xlps_hottopic_item_ly);
        }
    }
}
