/*
 * Shows either the user's own short videos or their liked ones, in one fragment container, with
 * the video count in the title, an upload status bar and a share helper. createIntent and launch
 * write the userId, video_count and category extras, and onCreate reads them back. onCreate must
 * set category before updateTitle and initFragment, because both switch on it. The activity
 * registers with the default EventBus in onCreate and unregisters in onDestroy. Its main-thread
 * handlers drive publishView from upload events and lower the title count on a count event, while
 * onActivityResult sends each result either to the fragment or to the share helper.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.fragment.UserShortVideoFragment;
import com.cyvolio.shortvideo.model.ShortVideoShareHelper;
import com.cyvolio.shortvideo.upload.VideoPublishView;
import com.cyvolio.shortvideo.upload.event.UploadSuccessEvent;
import com.cyvolio.shortvideo.upload.event.VideoUploadEvent;
import com.cyvolio.shortvideo.upload.event.VideoUploadStatusEvent;
import com.cyvolio.shortvideo.user.event.UserVideoCountEvent;
import com.cyvolio.shortvideo.utils.ActivityCallback;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.video.VideoListCategory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserShortVideoActivity extends BaseActivity implements ActivityCallback {

    private long userId;
    private VideoListCategory category;
    private long videoCount;
    private UserShortVideoFragment fragment;
    private VideoPublishView publishView;
    private ShortVideoShareHelper shareHelper;
    /**
     * Compared in onActivityResult against the QQ and Qzone string resource ids and set back to 0
     * once a result has been passed on; 0 matches neither.
     */
    private int shareTarget;

    /**
     * The category goes in as its ordinal int and onCreate turns it back into a constant by index,
     * so reordering VideoListCategory changes what an existing intent decodes to.
     */
    public static Intent createIntent(Context context, long userId, long videoCount, VideoListCategory category) {
        Intent intent = new Intent(context, UserShortVideoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("video_count", videoCount);
        intent.putExtra("category", category.ordinal());
        return intent;
    }

    /**
     * Writes the same three extras as createIntent, and then starts the activity at once.
     */
    public static void launch(Context context, long userId, long videoCount, VideoListCategory category) {
        Intent intent = new Intent(context, UserShortVideoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("video_count", videoCount);
        intent.putExtra("category", category.ordinal());
        context.startActivity(intent);
    }

    /**
     * Categories other than Own and OwnLiked leave the title empty. The count is added only when
     * it is positive: with a count of 5 the title is the string plus "  (5)", and with 0 it is the
     * string alone.
     */
    private void updateTitle() {
        String title = "";
        switch (category) {
            case Own:
                title = getString(R.string.user_video_title);
                break;
            case OwnLiked:
                title = getString(R.string.user_like_title);
                break;
        }
        //用户自己的视频/喜欢的视频list加上数量显示
        setTitle(videoCount > 0 ? (title + "  (" + videoCount + ")") : title);
    }

    /**
     * The fragment gets the same userId and category ordinal through its arguments. publishView is
     * found here, and the upload event handlers use it without a null check.
     */
    private void initFragment() {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putInt("category", category.ordinal());
        fragment = new UserShortVideoFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

        publishView = (VideoPublishView) findViewById(R.id.video_publish_status);
        publishView.setIsNeedHideStatusBar(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 201 always goes to the fragment. Any other code goes to shareHelper only
        // when shareTarget names QQ or Qzone; otherwise the result is dropped.
        if (requestCode == 201) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (shareHelper != null &&
                    (shareTarget == R.string.qq_platform || shareTarget == R.string.qzone_platform)) {
                shareHelper.onActivityResult(requestCode, resultCode, data);
                // Clearing the target keeps a later, unrelated result from being sent to the share
                // helper.
                shareTarget = 0;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at Back, and the activity closes only when there is
        // no fragment or it returns false.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is paired with the unregister in onDestroy; without it, the subscriber methods
        // below never fire.
        EventBus.getDefault().register(this);

        // 获取页面参数
        Intent intent = getIntent();
        videoCount = intent.getLongExtra("video_count", 0);
        userId = intent.getLongExtra("userId", 0);
        // A missing extra falls back to ordinal 0, the first constant, and an ordinal outside the
        // enum's range throws ArrayIndexOutOfBoundsException.
        category = VideoListCategory.values()[intent.getIntExtra("category", 0)];

        // This has to run after category is read, because updateTitle switches on it.
        updateTitle();

        //load用户自己的视频|我喜欢的视频
        initFragment();

        //初始化分享
        shareHelper = new ShortVideoShareHelper(UserShortVideoActivity.this);
        // The helper is created after the fragment, so onActivityResult skips share forwarding
        // while shareHelper is still null.
        shareHelper.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoUploadEvent event) {
        // Code 0 shows success and also posts an UploadSuccessEvent for other subscribers. 10003,
        // 10001 and 10006 go to the failed, skipped and uploading views with event.info, and any
        // other code is ignored.
        if (event.code == 0) {
            publishView.showSuccess(UserShortVideoActivity.this);
            //用户自己的视频/喜欢的视频 页面发布成功
            EventBus.getDefault().post(new UploadSuccessEvent());
        } else if (event.code == 10003) {
            publishView.showFailed(UserShortVideoActivity.this, event.info);
        } else if (event.code == 10001) {
            publishView.showSkipped(UserShortVideoActivity.this, event.info);
        } else if (event.code == 10006) {
            publishView.showUploading(UserShortVideoActivity.this, event.info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoUploadStatusEvent event) {
        publishView.updateStatus(event.status);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserVideoCountEvent event) {
        Logger.log("UserShortVideoActivity", "onEventMainThread  UserVideoCountEvent=" + event);
        // Only action 2 lowers the count, and every other action just rebuilds the title. Nothing
        // stops the count from going below zero; once it is 0 or less, the title shows no number.
        if (event.action == 2) {
            videoCount--;
        }
        // This repeats the title logic of updateTitle, so a change to one must be made in the
        // other too.
        String title = "";
        switch (category) {
            case Own:
                title = getString(R.string.user_video_title);
                break;
            case OwnLiked:
                title = getString(R.string.user_like_title);
                break;
        }
        setTitle(videoCount > 0 ? (title + "  (" + videoCount + ")") : title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
