package com.cyvolio.shortvideo.operation;

import android.content.Context;

/**
 * Opens what a banner points at; the work is done by {@link OperationLauncher}.
 */
public class OperationJumper {

    public static void jump(Context context, int jumpType, String url, String title) {
        OperationLauncher.launch(context, jumpType, url, title);
    }
}
