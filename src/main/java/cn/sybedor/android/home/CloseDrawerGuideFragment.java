package cn.sybedor.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragment;

/**
 * The guide laid over the whole screen while the drawer is open for the first time, telling how
 * to close it. A tap anywhere removes the guide.
 */
public class CloseDrawerGuideFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_close_drawer_guide, container, false);
        registerClickView(v, R.id.close_drawer_guide);
        return v;
    }

    @Override
    protected void onClick(View v) {
        if (v.getId() == R.id.close_drawer_guide && isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    protected boolean isActionBarAvailable() {
        return false;
    }
}
