package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The signed-in user's points: the point record list of {@link PointRecordActivity}, opened from
 * the claim page.
 */
public class MyPointActivity extends PointRecordActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyPointActivity.class));
    }
}
