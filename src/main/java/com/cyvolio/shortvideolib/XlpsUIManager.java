/*
 * Single static entry point that opens the DIY settings screen from a fragment.
 */
package com.cyvolio.shortvideolib;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cyvolio.shortvideolib.activity.XlpsActionDiyActivity;

public class XlpsUIManager {

    /**
     * 跳转到我就是帅设置界面
     */
    public static void gotoDIYActivityForResult(Fragment fragment, int requestCode) {
        // The result comes back to this fragment's onActivityResult with the given requestCode.
        Intent intent = new Intent(fragment.getContext(), XlpsActionDiyActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
