/*
 * Fragment whose view is inflated from the xlps_fragment_fake_black layout, passing a null parent
 * so the inflater does not attach the layout to the container.
 */
package com.sensetime.stmobile.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.shortvideolib.R;

public class FakeBlackFragment  extends Fragment{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xlps_fragment_fake_black, null);

    }
}
