/*
 * A pull-to-refresh container that hands the decision of whether a pull may start to a pluggable
 * PullDownJudge and relays list scroll callbacks to an optional listener. The judge and the
 * listener are independent: the judge only affects isPullDownReady, and the listener only receives
 * forwarded scroll events.
 */
package cn.sybedor.android.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public class PullToRefreshMaster extends PullToRefreshBase
	implements OnScrollListener {
    /**
     * Optional downstream listener; while it is null, scroll events reaching this class are
     * dropped.
     */
    private OnScrollListener scrollListener;
    private PullDownJudge pullDownJudge;
    public PullToRefreshMaster(Context context) {
    	super(context);
    }

    public PullToRefreshMaster(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    public PullToRefreshMaster(Context context, AttributeSet attrs,
    		int defStyle) {
    	super(context, attrs, defStyle);
    }

	// Pulling is only allowed when a judge is set and it approves the current view.
	@Override
	protected boolean isPullDownReady() {
		return pullDownJudge == null ? false : pullDownJudge.canPullDown(refreshableView);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem,
				visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	/**
	 * Replacing the listener affects only later events, and passing null stops forwarding.
	 */
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void setPullDownJudge(PullDownJudge pullDownJudge) {
		this.pullDownJudge = pullDownJudge;
	}

}
