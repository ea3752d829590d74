/*
 * Shows one user's follow list in a single-fragment screen. start packs the user id, a starting
 * count and the category ordinal into the intent, then reports a click event. onCreate unpacks
 * them, and on first creation close sets the title and installs a UserFollowFragment with the same
 * id and category. The title carries the count in parentheses only while it is above zero.
 * updateFollowCount moves the stored count by one, while setFollowCount only retitles with the
 * value it is given.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.FollowPageClickEvent;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.fragment.UserFollowFragment;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.video.VideoListCategory;

public class UserFollowActivity extends BaseActivity implements Permissions {

    private boolean otherUser;
    private long userId;
    private long followCount;
    private VideoListCategory category;

    public static void start(Context context, long userId, long userFollowCount, VideoListCategory category) {
        Intent intent = new Intent(context, UserFollowActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("user_count",userFollowCount);
        // The category travels as its ordinal, so onCreate rebuilds it by indexing
        // VideoListCategory.values(); reordering the enum constants changes which category an
        // ordinal maps back to.
        intent.putExtra("category",category.ordinal());
        context.startActivity(intent);
        EventReporter.report(context,new FollowPageClickEvent(userId));
    }

    private void close() {
        setupStatusBar();
        isHuaweiDevice();
    }

    private void setupStatusBar() {
        String title = getResources().getString(otherUser ? R.string.other_user_follow_text : R.string.user_follow_text);
        // With followCount 12 the title becomes the string followed by " (12)"; with 0 or less
        // only the string is shown.
        setTitle(followCount > 0 ? title + " (" + followCount + ")" : title);
    }

    private void isHuaweiDevice() {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putInt("category",category.ordinal());

        UserFollowFragment fragment = new UserFollowFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_single_fragment;
    }

    public void updateFollowCount(boolean isAddOne) {
        // The count is adjusted only for one's own list: either the category is not Other, or the
        // shown user id equals the uid of UserSession.
        if (!otherUser || userId == UserSession.getInstance().getUid()){
            String title = getResources().getString(otherUser ? R.string.other_user_follow_text : R.string.user_follow_text);
            if (isAddOne) {
                followCount += 1;
            } else {
                followCount -= 1;
            }
            setTitle(followCount > 0 ? title + " (" + followCount + ")" : title);
        }
    }

    public void setFollowCount(int followCount) {
        String title = getResources().getString(otherUser ? R.string.other_user_follow_text : R.string.user_follow_text);
        setTitle(followCount > 0 ? title + " (" + followCount + ")" : title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        followCount = intent.getLongExtra("user_count", 0);
        userId = intent.getLongExtra("userId", 0);
        // A missing extra falls back to ordinal 0, the first constant.
        category = VideoListCategory.values()[intent.getIntExtra("category", 0)];
        otherUser = category != null && category == VideoListCategory.Other;

        // On recreation the fragment manager restores the fragment itself, so skipping close keeps
        // a second fragment from being added.
        if (savedInstanceState == null) {
            close();
        }
    }
}
