/*
 * Opens the screen that an incoming app link names, then closes itself, with no layout, toolbar or
 * tinted status bar. handleUri picks a video detail, user profile or topic video target from the
 * host and path, or opens MainActivity for the main host; anything else opens nothing. When the
 * link asks to go back to main and every required permission is granted, MainActivity is started
 * beneath the target. Otherwise the target alone goes through the overridden startActivity, which
 * hands it to SplashActivity while any required permission is denied.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvolio.shortvideo.helper.PermissionHelper;
import com.cyvolio.shortvideo.helper.Permissions;

import java.util.List;

public class AppLinkActivity extends BaseActivity {

    /**
     * Set when the back query parameter is "true" in any letter case; the open methods read it to
     * decide whether MainActivity is placed under the target.
     */
    private boolean backToMain;

    @Override
    protected int getContentLayoutId() {
        return 0;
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
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            handleUri(uri);
        }
        // finish runs whether or not a target was opened, so a link that matches nothing just
        // closes.
        finish();
    }

    private void handleUri(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getAuthority();
        List<String> paths = uri.getPathSegments();
        // Only the youliao scheme is handled, compared case-sensitively; the video host is also
        // case-sensitive, while user, topic and main ignore case.
        if ("youliao".equals(scheme)) {
            String backParam = uri.getQueryParameter("back");
            if ("true".equalsIgnoreCase(backParam)) {
                backToMain = true;
            }
            if ("video".equals(host)) {
                // At least two path segments are needed. Example: host video with path detail/42
                // parses 42 and opens that video, while a non-numeric or non-positive id leaves
                // videoId at 0 and opens nothing.
                if (paths != null && paths.size() >= 2) {
                    if ("detail".equals(paths.get(0))) { // 视频详情页
                        long videoId = 0;
                        try {
                            videoId = Long.parseLong(paths.get(1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (videoId > 0) {
                            openVideoDetail(videoId);
                            return;
                        }
                    }
                }
            } else if ("user".equalsIgnoreCase(host)) {
                if (paths != null && paths.size() >= 2) {
                    if("profile".equals(paths.get(0))) { // 用户主页
                        long userId = 0;
                        try {
                            userId = Long.parseLong(paths.get(1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (userId > 0) {
                            openUserProfile(userId);
                            return;
                        }
                    }
                }
            } else if ("topic".equalsIgnoreCase(host)) {
                if (paths != null && paths.size() >= 2) {
                    if("video".equalsIgnoreCase(paths.get(0))) { // 话题视频列表页
                        // The topic name is the raw second segment; an empty one opens nothing.
                        String topicName = paths.get(1);
                        if (!TextUtils.isEmpty(topicName)) {
                            openTopicVideo(topicName);
                            return;
                        }
                    }
                }
            } else if ("main".equalsIgnoreCase(host)) {
                close();
            }
        }
    }

    private void openTopicVideo(String topicName) {
        Intent topic = new Intent(AppLinkActivity.this, TopicVideoActivity.class);
        topic.putExtra("tag", topicName);
        // startActivities does not pass through the overridden startActivity, so the two-screen
        // stack is used only when no permission is denied; otherwise the single start can fall
        // back to SplashActivity.
        if (backToMain && !hasAnyDeniedPermission()) {
            Intent mainIntent = new Intent(AppLinkActivity.this, MainActivity.class);
            startActivities(new Intent[]{mainIntent, topic});
        } else {
            startActivity(topic);
        }
    }

    private void openUserProfile(long userId) {
        Intent user = new Intent(AppLinkActivity.this, OtherUserCenterActivity.class);
        user.putExtra("userId", userId);
        if (backToMain && !hasAnyDeniedPermission()) {
            Intent mainIntent = new Intent(AppLinkActivity.this, MainActivity.class);
            startActivities(new Intent[]{mainIntent, user});
        } else {
            startActivity(user);
        }
    }

    private void openVideoDetail(long videoId) {

        Intent video = new Intent(AppLinkActivity.this, VideoDetailActivity.class);
        video.putExtra("video_id", videoId);
        video.putExtra("from", "applink");
        if (backToMain && !hasAnyDeniedPermission()) {
            Intent mainIntent = new Intent(AppLinkActivity.this, MainActivity.class);
            startActivities(new Intent[]{mainIntent, video});
        } else {
            startActivity(video);
        }

    }

    private void close() {
        openActivity(MainActivity.class);
    }

    @Override
    public void startActivity(Intent intent) {
        // While any required permission is denied, the requested intent is sent to SplashActivity
        // as the jump_intent extra instead of being started.
        if (hasAnyDeniedPermission()) {
            Intent splash = new Intent(this, SplashActivity.class);
            splash.putExtra("jump_intent", intent);
            super.startActivity(splash);
        } else {
            super.startActivity(intent);
        }
    }

    /**
     * Returns true at the first denied entry of Permissions.requiredPermissions; an empty array
     * gives false.
     */
    private boolean hasAnyDeniedPermission() {
        for (String perm : Permissions.requiredPermissions) {
            if (PermissionHelper.isPermissionDenied((Context)this, perm)) {
                return true;
            }
        }
        return false;
    }
}
