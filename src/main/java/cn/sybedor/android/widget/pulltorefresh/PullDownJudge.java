package cn.sybedor.android.widget.pulltorefresh;

import android.view.View;

/** Tells whether the refreshable view is at its top, so a pull down starts a refresh. */
public interface PullDownJudge {

    boolean canPullDown(View refreshableView);
}
