/*
 * Shows the current user's profile summary: avatar, registration date, days since registering,
 * video and play counts, and fan count. It also offers a close button and a join-group button,
 * each of which sends a report event on tap. View references are looked up in onCreate before
 * fillUserInfo reads them, and a follow refresh is started when the screen opens.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvolio.shortvideo.report.ApiReporter;
import com.cyvolio.shortvideo.report.event.CloseEvent;
import com.cyvolio.shortvideo.report.event.QqGroupJoinEvent;
import com.cyvolio.shortvideo.user.FollowManager;
import com.cyvolio.shortvideo.user.UserInfo;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.DateUtils;
import com.cyvolio.shortvideo.utils.NumberFormatter;
import com.cyvolio.shortvideo.utils.ViewFinder;

import java.text.SimpleDateFormat;

public class OriginalUserActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView avatarView;
    private TextView registerText;
    private TextView daysText;
    private TextView playText;
    private TextView fansText;

    /**
     * Missing views are skipped without error, and the lookup result, which may be null, is
     * returned.
     */
    private View bindClickListener(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    private void fillUserInfo() {
        UserInfo user = UserManager.getInstance(this).getCurrentUser();
        String icon = user.getIconUrl();
        // Falls back to a bundled default avatar when the user has no icon URL.
        if (TextUtils.isEmpty(icon)) {
            avatarView.setActualImageResource(R.drawable.default_head_icon);
        } else {
            avatarView.setImageURI(icon);
        }
        long register = user.getRegisterTime();
        SimpleDateFormat dataformat = new SimpleDateFormat();
        // Formats the registration timestamp in milliseconds as year.month.day.
        dataformat.applyPattern("yyyy.MM.dd");
        long days = DateUtils.daysBetween(register, System.currentTimeMillis());
        // Clamped so that a user who registered today sees 1 day, not 0.
        days = days < 1 ? 1 : days;
        // The string resources are passed through Html.fromHtml, so they may carry markup around
        // the formatted values.
        registerText.setText(Html.fromHtml(getString(R.string.original_user_register,
                dataformat.format(register))));
        daysText.setText(Html.fromHtml(getString(R.string.original_user_days,
                days)));
        playText.setText(Html.fromHtml(getString(R.string.original_user_play,
                NumberFormatter.format(user.getVideoCount()), NumberFormatter.format(user.getPlayCount()))));
        fansText.setText(Html.fromHtml(getString(R.string.original_user_fans,
                NumberFormatter.formatCompact(user.getFansCount()))));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_original_user;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * Appends the key to a fixed deep-link URI and fires an implicit intent that carries only that
     * data. If nothing can handle the intent, startActivity throws, a toast is shown and false is
     * returned.
     */
    public boolean openQqGroup(String key) {
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm"
                + "%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key;
        boolean ret = false;
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
            ret = true;
        } catch (Exception e) {
            showToast(R.string.qq_not_installed);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                ApiReporter.report(this, new CloseEvent());
                finish();
                break;
            case R.id.btn_qq_group:
                ApiReporter.report(this, QqGroupJoinEvent.create(this));
                // The screen closes only when the deep link opened, so the user stays here if it
                // fails.
                if (openQqGroup("YOUR_QQ_GROUP_KEY")) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.original_user_container);
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Sets the container's minimum height to the display height so the layout fills at least
        // one full screen.
        layout.setMinimumHeight(screenSize.y);

        avatarView = ViewFinder.find(this, R.id.user_icon);
        registerText = ViewFinder.find(this, R.id.user_register_text);
        daysText = ViewFinder.find(this, R.id.user_days_text);
        playText = ViewFinder.find(this, R.id.user_play_text);
        fansText = ViewFinder.find(this, R.id.user_fans_text);

        bindClickListener(R.id.btn_close);
        bindClickListener(R.id.btn_qq_group);

        fillUserInfo();

        FollowManager.getInstance(this).refresh();
    }
}
