/*
 * Plays a box-opening frame animation, then swaps in a result screen showing whether a prize was
 * won. The prize name comes from the intent extra, or from saved state after recreation. A
 * non-empty name selects the box frames and the win screen; an empty or missing name selects the
 * empty-box frames and the lose screen. close() picks the sequence, animateFrames steps through it
 * on a main-looper Handler, and after the last frame setupStatusBar replaces the layout and wires
 * the button.
 */
package com.cyvolio.shortvideo.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

public class PrizeResultActivity extends BaseActivity {

    /**
     * Bound to the main looper, so frame changes and the later setContentView run on the UI
     * thread; its queue holds the whole pending frame chain.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String prizeName;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_unpack_box_anim;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected boolean useTintStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android 5及以上的全屏设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lays content out behind the system bars; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what
            // lets the transparent bar colours set below take effect.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(uiOptions);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        // Saved state takes priority over the intent, so a recreated activity keeps the same
        // outcome. The animation still restarts from its first frame, because close() runs again.
        if (savedInstanceState != null) {
            prizeName = savedInstanceState.getString("prize_name");
        } else {
            prizeName = getIntent().getStringExtra("prize_name");
        }

        close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the intent extra and the restore in onCreate.
        outState.putString("prize_name", prizeName);
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback cuts the self-reposting frame chain, so setupStatusBar
        // cannot call setContentView after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void close() {
        ImageView frameView = (ImageView) findViewById(R.id.unpack_box_anim);

        // TextUtils.isEmpty treats null and empty alike, so a missing extra also plays the
        // empty-box animation and ends on the lose screen.
        if (!TextUtils.isEmpty(prizeName)) {
            animateFrames(frameView, boxFrameIds, 0);
        } else {
            animateFrames(frameView, emptyBoxFrameIds, 0);
        }
    }

    private void setupStatusBar() {
        // Replaces the animation layout entirely; the views looked up below exist only in this
        // second layout, so those lookups must come after this call.
        setContentView(R.layout.activity_prize_result);

        ImageView resultIcon = (ImageView) findViewById(R.id.result_icon);
        TextView prizeNameText = (TextView) findViewById(R.id.prize_name);
        ImageView boxIcon = (ImageView) findViewById(R.id.unpack_box_icon);
        TextView getPrizeBtn = (TextView) findViewById(R.id.get_prize);
        View tip1 = findViewById(R.id.tips1);
        View tip2 = findViewById(R.id.tips2);

        if (!TextUtils.isEmpty(prizeName)) {
            tip1.setVisibility(View.INVISIBLE);
            tip2.setVisibility(View.VISIBLE);
            resultIcon.setImageResource(R.drawable.win_prize);
            prizeNameText.setText(prizeName);
            // The last frame of the sequence that just played becomes the static box image, so the
            // result screen matches where the animation stopped.
            boxIcon.setImageResource(boxFrameIds[boxFrameIds.length - 1]);
            getPrizeBtn.setText(R.string.get_prize);
            getPrizeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast(R.string.prize_got);
                    // RESULT_OK tells the caller the prize was claimed; the lose branch finishes
                    // without setting a result, so the caller gets the default RESULT_CANCELED.
                    setResult(RESULT_OK);
                    finish();
                }
            });

        } else {
            tip1.setVisibility(View.INVISIBLE);
            tip2.setVisibility(View.INVISIBLE);
            resultIcon.setImageResource(R.drawable.lose_prize);
            prizeNameText.setText("");
            boxIcon.setImageResource(emptyBoxFrameIds[emptyBoxFrameIds.length - 1]);
            getPrizeBtn.setText(R.string.get_prize_again);
            getPrizeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Played in array order when a prize name is present; the last entry also serves as the static
     * box image on the win screen.
     */
    private int[] boxFrameIds = {
            R.drawable.unpack_box_frame01,
            R.drawable.unpack_box_frame02,
            R.drawable.unpack_box_frame03,
            R.drawable.unpack_box_frame04,
            R.drawable.unpack_box_frame05,
            R.drawable.unpack_box_frame06,
            R.drawable.unpack_box_frame07,
            R.drawable.unpack_box_frame08,
            R.drawable.unpack_box_frame09,
            R.drawable.unpack_box_frame10,
            R.drawable.unpack_box_frame11,
            R.drawable.unpack_box_frame12,
            R.drawable.unpack_box_frame13,
            R.drawable.unpack_box_frame14,
            R.drawable.unpack_box_frame15,
            R.drawable.unpack_box_frame16,
            R.drawable.unpack_box_frame17,
            R.drawable.unpack_box_frame18,
            R.drawable.unpack_box_frame19,
            R.drawable.unpack_box_frame20,
            R.drawable.unpack_box_frame21,
            R.drawable.unpack_box_frame22,
            R.drawable.unpack_box_frame23,
            R.drawable.unpack_box_frame24,
            R.drawable.unpack_box_frame25,
            R.drawable.unpack_box_frame26,
            R.drawable.unpack_box_frame27,
            R.drawable.unpack_box_frame28,
            R.drawable.unpack_box_frame29,
            R.drawable.unpack_box_frame30,
            R.drawable.unpack_box_frame31,
            R.drawable.unpack_box_frame32,
            R.drawable.unpack_box_frame33,
            R.drawable.unpack_box_frame34,
            R.drawable.unpack_box_frame35,
            R.drawable.unpack_box_frame36
    };

    /**
     * Played in array order when the prize name is empty; the last entry also serves as the static
     * box image on the lose screen.
     */
    private int[] emptyBoxFrameIds = {R.drawable.unpack_box_empty_frame01, R.drawable.unpack_box_empty_frame02,
            R.drawable.unpack_box_empty_frame03, R.drawable.unpack_box_empty_frame04,
            R.drawable.unpack_box_empty_frame05, R.drawable.unpack_box_empty_frame06,
            R.drawable.unpack_box_empty_frame07, R.drawable.unpack_box_empty_frame08,
            R.drawable.unpack_box_empty_frame09, R.drawable.unpack_box_empty_frame10,
            R.drawable.unpack_box_empty_frame11, R.drawable.unpack_box_empty_frame12,
            R.drawable.unpack_box_empty_frame13, R.drawable.unpack_box_empty_frame14,
            R.drawable.unpack_box_empty_frame15, R.drawable.unpack_box_empty_frame16,
            R.drawable.unpack_box_empty_frame17, R.drawable.unpack_box_empty_frame18,
            R.drawable.unpack_box_empty_frame19, R.drawable.unpack_box_empty_frame20,
            R.drawable.unpack_box_empty_frame21, R.drawable.unpack_box_empty_frame22,
            R.drawable.unpack_box_empty_frame23, R.drawable.unpack_box_empty_frame24,
            R.drawable.unpack_box_empty_frame25, R.drawable.unpack_box_empty_frame26,
            R.drawable.unpack_box_empty_frame27, R.drawable.unpack_box_empty_frame28,
            R.drawable.unpack_box_empty_frame29, R.drawable.unpack_box_empty_frame30,
            R.drawable.unpack_box_empty_frame31, R.drawable.unpack_box_empty_frame32,
            R.drawable.unpack_box_empty_frame33, R.drawable.unpack_box_empty_frame34,
            R.drawable.unpack_box_empty_frame35, R.drawable.unpack_box_empty_frame36
    };

    /**
     * Each call posts one delayed step: it shows frames[index] and schedules index + 1, or, once
     * index passes the end, builds the result screen. Example: with 36 frames, images change at
     * 60, 120 and so on up to 2160 ms, and the result layout appears at 2220 ms, after 37 posts of
     * 60 ms each. An empty array would go straight to the result after 60 ms.
     */
    private void animateFrames(final ImageView imageView, final int[] frames, final int index) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index < frames.length) {
                    imageView.setImageResource(frames[index]);
                    animateFrames(imageView, frames, index + 1);
                } else {
                    setupStatusBar();
                }
            }
        }, 60);
    }

}
