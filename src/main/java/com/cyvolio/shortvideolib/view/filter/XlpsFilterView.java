/*
 * Shows a horizontal strip of filter choices and passes taps on to a caller's listener. Every
 * constructor calls init, which inflates the layout into this view and sets up a horizontal
 * RecyclerView with a divider. It also builds the adapter over a list that starts with one null
 * entry. Callers add assets with addDataList, which refreshes the whole list.
 */
package com.cyvolio.shortvideolib.view.filter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.duanqu.qupai.asset.AssetInfo;
import com.cyvolio.shortvideolib.R;

import java.util.ArrayList;
import java.util.List;

public class XlpsFilterView extends LinearLayout {
    private View mRootView;
    private XlpsFilterViewAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private XlpsFilterDivider mDivider;
    private List<AssetInfo> mDataList;
    private XlpsFilterViewAdapter.OnClickItemListener mListener;

    public XlpsFilterView(Context context) {
        super(context);
        init(context);
    }

    public XlpsFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XlpsFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * New assets go after the leading null and any earlier items; mDataList is non-null once any
     * constructor has run init.
     */
    public void addDataList(List<? extends AssetInfo> dataList) {
        if (mDataList != null) {
            mDataList.addAll(dataList);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void init(Context context) {
        // With attachToRoot true, the inflated children are added to this LinearLayout.
        mRootView = LayoutInflater.from(context).inflate(R.layout.xlps_filter_ly, this, true);
        mRecyclerView = mRootView.findViewById(R.id.xlps_filter_rv);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mDivider = new XlpsFilterDivider();
        mRecyclerView.addItemDecoration(mDivider);

        // This list is handed to the adapter, and addDataList edits it before notifying.
        mDataList = new ArrayList<AssetInfo>();
        // origin null data
        mDataList.add(null);
        // The wrapper reads mListener at tap time, so a listener set after init is still reached,
        // and taps are dropped while it is null.
        mAdapter = new XlpsFilterViewAdapter(getContext(), mDataList, new XlpsFilterViewAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(int position, AssetInfo assetInfo) {
                if (mListener != null) {
                    mListener.onClickItem(position, assetInfo);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);


    }

    /**
     * Told of each tapped filter (position in the list, the original video's null entry at 0).
     */
    public void setOnClickItemListener(XlpsFilterViewAdapter.OnClickItemListener listener) {
        mListener = listener;
    }

    /**
     * Redraws every item, for callers that changed item state outside addDataList.
     */
    public void notifyDataSetChange() {
        mAdapter.notifyDataSetChanged();
    }

}
