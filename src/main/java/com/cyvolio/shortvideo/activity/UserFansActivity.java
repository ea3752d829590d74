/*
 * Hosts a fragment listing a user's fans and titles the screen with the fan count. Extras give the
 * user id, the count and a category index; the category decides the title text and whether the
 * list belongs to another user. Intents from createIntent carry "from_push" and no category, so
 * the current session's user is shown with category index 0. The fragment is added only on first
 * creation.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.FansPageClickEvent;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.fragment.UserFansFragment;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.video.VideoListCategory;

public class UserFansActivity extends BaseActivity implements Permissions {
    private long userCount;
    private long userId;
    private VideoListCategory category;
    private boolean isOtherUser;

    /**
     * Marks the intent as from a push, so onCreate replaces the user id with the current session's
     * uid.
     */
    public static Intent createIntent(Context context, long userId, long userCount) {
        final Intent intent = new Intent(context, UserFansActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("user_count", userCount);
        intent.putExtra("from_push", true);
        return intent;
    }

    /**
     * The category travels as its ordinal and is turned back into a value with values() in
     * onCreate.
     */
    public static void start(Context context, long userId, long userCount, VideoListCategory category) {
        Intent intent = new Intent(context, UserFansActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("user_count", userCount);
        intent.putExtra("category", category.ordinal());
        context.startActivity(intent);
        EventReporter.report(context, new FansPageClickEvent(userId));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_single_fragment;
    }

    public void updateTitleCount(int count) {
        // A positive count is appended, e.g. 12 gives "title (12)"; zero or less shows the plain
        // title.
        String title = getResources().getString(isOtherUser ? R.string.other_user_fans_text : R.string.user_fans_text);
        setTitle(count > 0 ? title + " (" + count + ")" : title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        userCount = intent.getLongExtra("user_count", 0L);
        userId = intent.getLongExtra("userId", 0L);
        boolean fromPush = intent.getBooleanExtra("from_push", false);
        category = VideoListCategory.values()[intent.getIntExtra("category", 0)];
        isOtherUser = category != null && category == VideoListCategory.Other;
        if (fromPush) {
            userId = UserSession.getInstance().getUid();
        }
        // Skipped on recreation, when the fragment manager restores the fragment, so no second
        // replace runs and the title is not set here.
        if (savedInstanceState == null) close();
    }

    private void close() {
        setupStatusBar();
        isHuaweiDevice();
    }

    private void setupStatusBar() {
        String title = getResources().getString(isOtherUser ? R.string.other_user_fans_text : R.string.user_fans_text);
        setTitle(userCount > 0 ? title + " (" + userCount + ")" : title);
    }

    /**
     * Passes the user id and category ordinal to the fragment and replaces whatever the container
     * holds.
     */
    private void isHuaweiDevice() {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putInt("category", category.ordinal());
        UserFansFragment fans = new UserFansFragment();
        fans.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fans).commit();
    }
}
