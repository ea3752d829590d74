/*
 * Shows the filter items from XlpsCameraFilterManager in a horizontal RecyclerView and keeps the
 * highlighted item in step with the manager's current index in both directions. onCreate reads the
 * starting index and onCreateView copies the manager's item list into the adapter. A tap on an
 * icon stores the index locally and then pushes it to the manager. onFilterChanged redraws and
 * scrolls when the manager reports a different index. The fragment registers with the manager in
 * onAttach and unregisters in onDetach, and the host must implement OnFragmentInteractionListener,
 * which the confirm button calls.
 */
package com.sensetime.stmobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.widget.CircleImageView;
import com.sensetime.stmobile.display.XlpsCameraFilterItem;
import com.sensetime.stmobile.display.XlpsCameraFilterManager;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.view.filter.XlpsFilterDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link XlpsCameraFilterFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class XlpsCameraFilterFragment extends Fragment implements XlpsCameraFilterManager.FilterChangeListener {
	/**
	 * Set from the host in onAttach and cleared in onDetach, so onButtonPressed does nothing once
	 * the fragment is detached.
	 */
	private OnFragmentInteractionListener mListener;
	private RecyclerView mRecyclerView;
	private FilterItemViewAdapter mItemViewAdapter;
	private List<XlpsCameraFilterItem> mFilterItems;
	/**
	 * Position of the highlighted row; onBindViewHolder compares every bound position against it.
	 */
	private int mCurrSelectIndex;
	private Context mContext;
    private View mSureBtn;

	/**
	 * Icon bitmaps keyed by asset path. Worker threads write them while holding the fragment lock,
	 * and the main thread reads them under the same lock in setImageForView.
	 */
	private HashMap<String, Bitmap> mBitmapHashMap = new HashMap<>();
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs the
	 * fragment; bitmap results and delayed scrolls both go through it.
	 */
	private Handler mHandler = new Handler();
	public XlpsCameraFilterFragment() {
	}
	
	public static XlpsCameraFilterFragment newInstance() {
		XlpsCameraFilterFragment fragment = new XlpsCameraFilterFragment();
		return fragment;
	}

	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Any host that does not implement the listener fails here, so mListener is non-null for
		// the whole attached period.
		if ( context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
		XlpsCameraFilterManager.getInstance().addChangeListener(this);
	}
	
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrSelectIndex = XlpsCameraFilterManager.getInstance().getCurrentFilterIndex();
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getContext();
		View view = inflater.inflate(R.layout.fragment_xlps_camera_filter, container, false);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.xlps_filter_recyclerview);
		// A new list holding the manager's items, so later adds or removals in the manager's own
		// list do not reach this adapter until the view is created again.
		mFilterItems = new ArrayList<>();
		mFilterItems.addAll(XlpsCameraFilterManager.getInstance().getFilterItems());
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		RecyclerView.ItemDecoration decoration = new XlpsFilterDivider();
		mRecyclerView.addItemDecoration(decoration);
		mItemViewAdapter = new FilterItemViewAdapter();
		mRecyclerView.setAdapter(mItemViewAdapter);
        mSureBtn = view.findViewById(R.id.xlps_sure_filter);
		mSureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The confirm button reports to the host with a null Uri.
                XlpsCameraFilterFragment.this.onButtonPressed(null);
			}
		});
		return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		XlpsCameraFilterManager.getInstance().removeFilterChangeListener(this);
	}
	
	@Override public void onFilterChanged(int currentIndex, int previousIndex) {
		DebugLog.i("wang.log.filter", "  current:   "+currentIndex + "   mCurrentSele "+mCurrSelectIndex);
		// When a tap in this list has already set the index, the values match and no second redraw
		// or scroll happens.
		if ( mCurrSelectIndex != currentIndex ) {
			mCurrSelectIndex = currentIndex;
			mItemViewAdapter.notifyDataSetChanged();
			scrollToCurrentSelectedIndex();
		}
	}
	

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
	
	/**
	 * Holds the icon, its selection background and the name label for one row; the icon's border
	 * is set to zero width once, when the holder is created.
	 */
	class FilterItemHolder extends RecyclerView.ViewHolder {
		public CircleImageView mIcon;
        public ImageView mIconBg;
		public TextView mNameTv;
		public FilterItemHolder(View itemView) {
			super(itemView);
			mIcon = (CircleImageView) itemView.findViewById(R.id.xlps_filter_item_icon);
            mIconBg = (ImageView) itemView.findViewById(R.id.xlps_filter_item_bg);
			mNameTv = (TextView) itemView.findViewById(R.id.xlps_filter_item_tv);
			mIcon.setBorderWidth(0);
		}
	}
	
	private class FilterItemViewAdapter extends RecyclerView.Adapter<FilterItemHolder> {
		
		@Override public int getItemCount() {
			return null == mFilterItems ? 0 : mFilterItems.size();
		}
		
		@Override public void onBindViewHolder(final FilterItemHolder holder, final int position) {
			final XlpsCameraFilterItem filterItem = mFilterItems.get(position);
			// Row 0 always shows the built-in drawable instead of loading an icon from assets;
			// every other row loads its icon by path.
			if ( position == 0 ) {
				holder.mIcon.setImageResource(R.drawable.xlps_filter_none_ic);
				holder.mNameTv.setText(filterItem.getFilterName());
			} else {
                String name = "原片";
                if ( filterItem != null ) {
                    name = filterItem.getFilterName();
                }
				holder.mNameTv.setText(name);
                setImageForView(holder.mIcon, filterItem.getIconPath());
                DebugLog.i("wang.log.icon", " icon: " + filterItem.getIconPath());
			}
			
			holder.mIcon.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The local index is set before the manager is told, so if the manager calls
					// onFilterChanged with this position, the equality check there skips the extra
					// refresh.
					mCurrSelectIndex = position;
					DebugLog.i("wang.log.icon", " select: " +mCurrSelectIndex) ;
					notifyItemChanged(position);
					// A full rebind is needed because the previously highlighted row must also be
					// redrawn without its background.
					notifyDataSetChanged();
					XlpsCameraFilterManager.getInstance().setCurrentFilterIndex(position);
				}
			});

			DebugLog.i("wang.log.icon", " currentIndex "+ mCurrSelectIndex + "   position: " + position);
			// Both branches set the background and the text colour, because recycled holders keep
			// whatever the last binding left.
			if ( mCurrSelectIndex != position ) {
                holder.mIconBg.setVisibility(View.GONE);
				holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.xlps_filter_normal_tv));
			} else {
				holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.xlps_filter_selected_name_tv));
                holder.mIconBg.setVisibility(View.VISIBLE);
			}
		}
		
		@Override public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.xlps_filter_item, parent, false);
			
			return new FilterItemHolder(view);
		}
	}
	
	@Override public void onResume() {
		super.onResume();
		// Brings the selected filter back into view each time the fragment resumes.
		scrollToCurrentSelectedIndex();
	}
	
	private void scrollToCurrentSelectedIndex() {
		mHandler.postDelayed(new Runnable() {
			@Override public void run() {
				// mCurrSelectIndex is read when the runnable runs, not when it is posted, so
				// queued scrolls all go to the latest selection.
				mRecyclerView.smoothScrollToPosition(mCurrSelectIndex);
			}
		}, 10);
	}
	
	/**
	 * Shows a cached bitmap at once if there is one, but still reloads from assets. The tag
	 * records the path this view wants now. If a recycled view is rebound before its load starts
	 * or before its bitmap is set, the old path fails the tag check and is skipped.
	 */
	public void setImageForView(final ImageView imageView, final String path) {
		// The lock is held only for the lookup, so a cached icon appears before the asset load
		// below runs again.
		synchronized ( this ) {
			if ( mBitmapHashMap.containsKey(path) ) {
				imageView.setImageBitmap(mBitmapHashMap.get(path));
			}
		}
		// The tag must be set before the work is queued, so the worker's check compares against
		// this request.
		imageView.setTag(path);
		CustomThreadPool.asyncWork(new Runnable() {
			@Override public void run() {
				synchronized ( XlpsCameraFilterFragment.this ) {
					if ( path.equals(imageView.getTag()) ) {
						// Decoding happens inside the fragment lock, so loads run one at a time,
						// and a main-thread cache lookup waits for any decode in progress.
						final Bitmap bitmap = BitmapUtils.getImageFromAssetsFile(path, mContext);
						mBitmapHashMap.put(path,bitmap);
						mHandler.post(new Runnable() {
							@Override public void run() {
								// The tag is checked again on the main thread, because the view
								// may have been rebound while the post was pending.
								if ( path.equals(imageView.getTag()) ) {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
			}
		});
	}
}
