/*
 * Shows ranked users in three fixed slots whose placeholder containers come from the inflated
 * layout. Once inflation finishes, each slot receives an item view from the adapter. setList then
 * stores the list and asks the adapter to bind each position to the view whose holder tag carries
 * that position. The adapter is created only in onFinishInflate, so setList must not be called
 * before that. The click and follow listeners are only stored here.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyvolio.shortvideo.user.UserRankInfo;

import java.util.List;

public class UserRankHeaderView extends FrameLayout {

	private UserRankHeaderAdapter adapter;
	List<UserRankInfo> userList;
	/**
	 * Static, so this slot count is shared by every header instance.
	 */
	static int slotCount = 3;
	UserRankItemClickListener itemClickListener;

	public UserRankHeaderView(Context context) {
		this(context, null);
	}

	public UserRankHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserRankHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setItemClickListener(UserRankItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Creates one item view per slot and adds it to the slot's placeholder
	 * container.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		adapter = new UserRankHeaderAdapter(this);
		for (int i = 0; i < slotCount; i++) {
			View itemView = adapter.createItemView(i);
			// When a slot's container is missing from the layout or the adapter returns no view,
			// that slot is skipped and stays empty.
			ViewGroup p = (ViewGroup) findViewById(adapter.getContainerId(i));
			if (p != null && itemView != null) {
				p.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * according to a item's position in data list, return the target item view
	 * associated with it.
	 * 
	 * @param position item's position in data list.
	 * @return associated item view with the specified position .
	 */
	private View findItemViewByPosition(int position) {
		// The search is limited to the container for this position. A child matches only when its
		// tagged holder has the same position. Null comes back when there is no container or no
		// child matches, for example for a slot skipped during inflation.
		ViewGroup p = (ViewGroup) findViewById(adapter.getContainerId(position));
		View itemView = null;
		UserRankViewHolder viewHolder = null;
		if (p != null) {
			for (int i = 0; i < p.getChildCount(); i++) {
				itemView = p.getChildAt(i);
				viewHolder = (UserRankViewHolder) itemView.getTag();
				if (viewHolder != null) {
					if (viewHolder.position == position) {
						return itemView;
					}
				}
			}
		}
		return null;
	}

	public void setList(List<UserRankInfo> list) {
		// A null or empty list leaves the earlier list and the bound views unchanged.
		if (null == list || list.isEmpty())
			return;
		userList = list;
		// The loop runs to adapter.getCount(), not the list size, and a position with no matching
		// view is passed to bindView as null.
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = findItemViewByPosition(i);
			adapter.bindView(i, view);
		}
	}

	UserFollowListener userFollowListener;
	
	public void setUserFollowListener(UserFollowListener userFollowListener) {
		this.userFollowListener = userFollowListener;
	}
}
