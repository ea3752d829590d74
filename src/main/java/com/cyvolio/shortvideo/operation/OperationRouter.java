package com.cyvolio.shortvideo.operation;

import android.content.Context;

/**
 * Opens what a video banner points at; the work is done by {@link OperationLauncher}.
 */
public class OperationRouter {

    public static void route(Context context, int jumpType, String url, String title) {
        OperationLauncher.launch(context, jumpType, url, title);
    }
}
