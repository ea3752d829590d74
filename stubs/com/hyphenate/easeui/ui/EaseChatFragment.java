// Stand-in for the EaseUI kit's chat screen (kit not served): there is no chat service, so it
// shows that chat is not available; Back closes the screen.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class EaseChatFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        String to = getArguments() == null ? null : getArguments().getString("yl_user_name");
        text.setText(to == null ? "Chat is not available" : "Chat with " + to + " is not available");
        return text;
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
