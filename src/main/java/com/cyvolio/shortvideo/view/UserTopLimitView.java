/*
 * Lays out up to three ranked-user item views directly as children of this LinearLayout, creating
 * them in the constructor so the adapter exists as soon as the view is built. setList stores the
 * list and binds each adapter position to the child whose holder tag carries that position.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvolio.shortvideo.user.UserRankInfo;

import java.util.List;

public class UserTopLimitView extends LinearLayout {

	private UserTopLimitAdapter adapter;
	List<UserRankInfo> userList;
	static int slotCount = 3;

	public UserTopLimitView(Context context) {
		this(context, null);
	}

	public UserTopLimitView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserTopLimitView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The other two constructors delegate here, so every construction path creates the items.
		initViews();
	}

	private void initViews() {
		adapter = new UserTopLimitAdapter(this);
		for (int i = 0; i < slotCount; i++) {
			View itemView = adapter.createItemView(i);
			// A null item view is skipped, so the layout can end up with fewer than slotCount
			// children.
			if (itemView == null)
				continue;
			addView(itemView);
		}
	}

	/**
	 * according to a item's position in data list, return the target item view
	 * associated with it.
	 * 
	 * @param position item's position in data list.
	 * @return associated item view with the specified position .
	 */
	private View findChildByPosition(int position) {
		View child = null;
		UserTopViewHolder viewHolder = null;
		// Scans every child in order, skipping untagged ones; null comes back when no holder has
		// the requested position.
		for (int i = 0; i < getChildCount(); i++) {
			child = getChildAt(i);
			viewHolder = (UserTopViewHolder) child.getTag();
			if (null == viewHolder)
				continue;
			if (viewHolder.position == position) {
				return child;
			}
		}
		return null;
	}

	public void setList(List<UserRankInfo> list) {
		// A null or empty list leaves the earlier list and the bound children unchanged.
		if (null == list || list.isEmpty())
			return;
		userList = list;
		// The loop runs to adapter.getCount(), not the list size, and a position with no matching
		// child is passed to bindView as null.
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = findChildByPosition(i);
			adapter.bindView(i, view);
		}
	}
}
