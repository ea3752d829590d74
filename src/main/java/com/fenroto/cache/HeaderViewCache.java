/*
 * Builds, measures and lays out sticky header views once per header id and keeps them in a
 * LongSparseArray for reuse. On a cache miss the adapter creates a holder and binds it for the
 * requested position. Later positions that share that id get the same view without being bound
 * again, so changed header content shows only after clear().
 */
package com.fenroto.cache;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenroto.sticky.HeaderAdapter;
import com.fenroto.orientation.OrientationProvider;

public class HeaderViewCache implements HeaderViewProvider {

	private final HeaderAdapter adapter;
	private final OrientationProvider orientation;
	private final LongSparseArray<View> viewCache = new LongSparseArray<>();

	public HeaderViewCache(HeaderAdapter adapter, OrientationProvider orientation) {
		this.adapter = adapter;
		this.orientation = orientation;
	}

	@Override
	public View getHeaderView(RecyclerView parent, int position) {
		long headerId = adapter.getHeaderId(position);
		// Lookup is by header id, not position, so many rows can share one cached view.
		View header = viewCache.get(headerId);
		if (header == null) {
			RecyclerView.ViewHolder holder = adapter.createHeaderViewHolder(parent);
			adapter.bindHeaderViewHolder(holder, position);
			header = holder.itemView;

			ViewGroup.LayoutParams layoutParams = header.getLayoutParams();

			// A new holder view may have no layout params. WRAP_CONTENT in both directions is
			// assumed so that getChildMeasureSpec below has sizes to read.
			if (layoutParams == null) {
				layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				header.setLayoutParams(layoutParams);
			}

			int headerWidthSpec;
			int headerHeightSpec;
			// Vertical lists fix the header width to the parent's and leave its height unbounded;
			// horizontal lists do the reverse. Example: in a vertical list 1080 px wide with 16 px
			// padding on the left and right, a MATCH_PARENT header measures exactly 1048 px wide.
			if (orientation.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
				headerWidthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
				headerHeightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
			} else {
				headerWidthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
				headerHeightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
			}

			//measure & layout the header
			final int childWidth = ViewGroup.getChildMeasureSpec(headerWidthSpec,
					parent.getPaddingLeft() + parent.getPaddingRight(),
					layoutParams.width);
			final int childHeight = ViewGroup.getChildMeasureSpec(headerHeightSpec,
					parent.getPaddingTop() + parent.getPaddingBottom(),
					layoutParams.height);

			header.measure(childWidth, childHeight);
			// Laid out at the origin. HeaderDecorationDrawer positions it later by translating the
			// canvas.
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

			viewCache.put(headerId, header);
		}

		return header;
	}

	@Override
	public void clear() {
		viewCache.clear();
	}
}
