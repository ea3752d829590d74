/*
 * A fragment that only reports to VdsAgent. It builds no view of its own, and onBackPressed always
 * returns false. Its click handler and its hidden, pause, resume and visibility-hint callbacks
 * just pass the event on to VdsAgent after the superclass call.
 */
package com.cyvolio.shortvideo.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class VideoEditMVFragment extends Fragment implements View.OnClickListener, BackPressHandler {
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
