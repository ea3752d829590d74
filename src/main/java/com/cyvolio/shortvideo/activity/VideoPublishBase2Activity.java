/*
 * Builds the base publish screen, which subclasses complete with video loading, player setup and
 * their own clicks. onCreate reads the topic, title and ShortVideo from saved state or the Intent,
 * trims both texts to 30 characters and wraps a non-empty topic in '#'. It then registers with
 * EventBus, binds the views, starts the player and runs loadData as a background task. The topic,
 * edit, cover and permission buttons each open an editing fragment in frag_content and hide the
 * bottom bar. The fragment reports back through handleFragmentResult, which pops it, shows the bar
 * again and applies the new topic, title, thumbnail or permission state, and back presses go to
 * the registered fragment first.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.fragment.BackPressHandler;
import com.cyvolio.shortvideo.fragment.VideoEditMiscFragment;
import com.cyvolio.shortvideo.fragment.VideoEditThumbFragment;
import com.cyvolio.shortvideo.fragment.VideoEditTitleFragment;
import com.cyvolio.shortvideo.upload.VideoMiscConfig;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.video.FragmentCallback;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.player.VideoView;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class VideoPublishBase2Activity extends BaseActivity implements View.OnClickListener,
        FragmentCallback {

    private static final String TAG = VideoPublishBase2Activity.class.getSimpleName();

    /**
     * These request codes choose the fragment in createFragment and are matched again in
     * handleFragmentResult and onActivityResult. showFragment also tries them as fragment ids.
     */
    protected static final int TITLE_REQUEST_TITLE = 100;
    protected static final int TITLE_EDIT_REQUEST_CODE = 101;
    protected static final int THUMB_CHANGE_REQUEST_CODE = 102;
    protected static final int PERMISSION_REQUEST_CODE = 103;

    private long lastClickTime = 0L;
    protected TextView closeView;
    protected TextView editView;
    protected LinearLayout topicLayout;
    protected LinearLayout coverButtonLayout;
    protected LinearLayout permissionLayout;
    protected ImageButton publishButton;
    protected RelativeLayout baseContainer;
    protected VideoView videoView;

    protected TextView titleView;

    private FragmentManager fragmentManager;

    /**
     * Stored without marks. titleView shows the topic followed by the title.
     */
    protected String title;
    /**
     * Holds the topic wrapped as "#topic#" when non-empty. It is saved unwrapped and wrapped again
     * in onCreate.
     */
    protected String topic;
    protected ShortVideo shortVideo;
    /**
     * Replaced only by a non-null config from the permission fragment. createFragment passes
     * VideoMiscConfig.copy of it to that fragment.
     */
    protected VideoMiscConfig miscConfig;
    protected Handler handler;
    /**
     * Set by fragments through setCurrentFragment and consulted first in onBackPressed.
     */
    protected BackPressHandler currentFragment;
    /**
     * Both flags are set to true by thumbnail and permission results. Nothing here sets them back.
     */
    protected AtomicBoolean thumbChanged = new AtomicBoolean(false);
    protected AtomicBoolean permissionChanged = new AtomicBoolean(false);

    /**
     * Hides the whole baseContainer while an editor fragment is open.
     */
    private void setBottomBarVisible(boolean visible) {
        baseContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reuses a fragment found by an id equal to the request code, except for the permission code,
     * which always gets a new one. If createFragment returns null, nothing is committed.
     */
    private void showFragment(int requestCode) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.setCustomAnimations(R.anim.popup_video_fragment_in,
                R.anim.popup_video_fragment_out,
                R.anim.popup_video_fragment_in,
                R.anim.popup_video_fragment_out);

        Fragment fragment = null;

        if(requestCode != PERMISSION_REQUEST_CODE)
            fragment = fragmentManager.findFragmentById(requestCode);

        if(fragment == null)
            fragment = createFragment(requestCode);

        if (fragment != null) {
            fragmentTransaction.replace(R.id.frag_content, fragment);
            fragmentTransaction.addToBackStack(null);
            // commitAllowingStateLoss avoids an exception if the activity state has already been
            // saved, but then the transaction can be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Binds every clickable control to this activity and shows the wrapped topic in the title. It
     * then initializes the player before loading starts off the main thread.
     */
    private void setupViews() {

        initTitleBar();

        if (actionBar != null)
            actionBar.hide();

        closeView = (TextView) findViewById(R.id.close);
        editView = (TextView) findViewById(R.id.edit);
        topicLayout = (LinearLayout) findViewById(R.id.topic);
        coverButtonLayout = (LinearLayout) findViewById(R.id.cover);
        permissionLayout = (LinearLayout) findViewById(R.id.permission);

        publishButton = (ImageButton) findViewById(R.id.publish);

        closeView.setOnClickListener(this);
        editView.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        coverButtonLayout.setOnClickListener(this);
        permissionLayout.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        videoView = (VideoView) findViewById(R.id.video_view);
        baseContainer = (RelativeLayout) findViewById(R.id.baseContainer);

        titleView = (TextView) findViewById(R.id.title);

        // onCreate has already wrapped the topic, so it appears as "#topic#".
        if(!TextUtils.isEmpty(topic)) {
            titleView.append(topic);
        }

        initPlayer();
        loadDataInBackground();
    }

    /**
     * 子类实现。加载视频数据，修改界面，这些操作在后台线程完成
     */
    protected abstract void loadData();

    /**
     * 子类实现，初始化播放器
     */
    protected abstract void initPlayer();

    /**
     * "travel" becomes "#travel#".
     */
    protected String wrapTopic(String theTopic) {
        return "#" + theTopic + "#";
    }

    /**
     * Needs at least two characters, so a lone "#" is not taken as both marks. "##" counts as an
     * empty wrapped topic.
     */
    protected boolean isWrappedTopic(String topic) {
        return topic != null && topic.length()>=2 && topic.startsWith("#") && topic.endsWith("#");
    }

    /**
     * Strips one mark from each end: "#travel#" gives "travel" and "##" gives "". null or an
     * unwrapped string comes back unchanged.
     */
    protected String unwrapTopic(String topic) {
        if(topic != null && topic.length()>=2 && topic.startsWith("#") && topic.endsWith("#")) {
            return topic.substring(1, topic.length() - 1);
        } else {
            return topic;
        }
    }

    /**
     * loadData runs off the main thread through BackgroundTask.
     */
    private void loadDataInBackground() {
        BackgroundTask.execute(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_publish;
    }

    /**
     * Fragments report success with result code 2, not RESULT_OK. Every call first restores the
     * bottom bar and pops the back stack, whatever the code.
     */
    @Override
    public void handleFragmentResult(int requestCode, int resultCode, Intent data) {

        setBottomBarVisible(true);

        fragmentManager.popBackStack();

        if (requestCode == TITLE_EDIT_REQUEST_CODE && resultCode == 2 && data != null) {
            title = data.getStringExtra("title");
            // With topic "#fun#" and new title "day one", the view shows "#fun#day one".
            String fullTitle = topic + title;
            titleView.setText(fullTitle);
        }

        if (requestCode == TITLE_REQUEST_TITLE && resultCode == 2 && data != null) {
            // The returned text becomes the topic and is shown ahead of the current title.
            topic = data.getStringExtra("title");
            String fullTitle = topic + title;
            titleView.setText(fullTitle);
        }

        if (requestCode == THUMB_CHANGE_REQUEST_CODE
                && resultCode == 2
                && data != null) {

            // Only the flag is set here. The result data itself is not read.
            thumbChanged.set(true);
        }

        if (requestCode == PERMISSION_REQUEST_CODE
                && resultCode == 2
                && data != null) {

            VideoMiscConfig miscConfig = (VideoMiscConfig) data.getSerializableExtra(VideoMiscConfig.VIDEO_MISC_CONFIG);
            // A null config keeps the current one, and the icon below is then left unchanged.
            if (miscConfig != null)
                this.miscConfig = miscConfig;
            ImageView permissionButton = (ImageView) findViewById(R.id.permission_backgroud);

            if(miscConfig != null && permissionButton != null){

                // Fans-only sets the done icon and the permissionChanged flag. Otherwise the plain
                // icon is restored and the flag keeps its value.
                if(miscConfig.isOnlyToFans()){
                    permissionChanged.set(true);
                    permissionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_permission_done_video));
                }else{
                    permissionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_permission_video));
                }
            }
        }
    }

    /**
     * 子类实现。从intent中读取视频数据不存在时，关闭当前页面
     */
    protected abstract void readVideoFromIntent(Intent intent);

    /**
     * 子类实现。从savedInstanceState中读取视频数据，不存在时，关闭当前页面
     */
    protected abstract void restoreVideo(Bundle savedInstanceState);

    /**
     * 子类实现。 处理发布页面各种控件的事件
     */
    protected abstract void onViewClicked(View view);

    /**
     * Fragments call this to take over back presses.
     */
    @Override
    public void setCurrentFragment(BackPressHandler handler) {
        currentFragment = handler;
    }

    /**
     * Picks the editor for a request code, and an unknown code returns null. The topic editor gets
     * the topic without its '#' marks.
     */
    protected Fragment createFragment(int requestCode) {
        Fragment fragment = null;

        switch (requestCode) {
            case TITLE_REQUEST_TITLE:
                fragment = VideoEditTitleFragment.newTopicInstance(unwrapTopic(topic), "", "", requestCode);
                break;
            case TITLE_EDIT_REQUEST_CODE:
                fragment = VideoEditTitleFragment.newPublishInstance(title, "", "", requestCode);
                break;
            case THUMB_CHANGE_REQUEST_CODE:
                fragment = VideoEditThumbFragment.newInstance(shortVideo, requestCode, 0);
                break;
            case PERMISSION_REQUEST_CODE:
                VideoMiscConfig newMiscConfig = VideoMiscConfig.copy(miscConfig);
                fragment = VideoEditMiscFragment.newInstance(shortVideo, newMiscConfig, requestCode);
                break;
            default:
                break;
        }

        return fragment;
    }

    /**
     * 子类实现。 保存视频
     */
    protected abstract void saveState(Bundle outState);

    @Override
    protected boolean useToolbar() {
        return false;
    }

    /**
     * If the current fragment returns true, the press is consumed; otherwise the normal back
     * action runs. currentFragment is not cleared here.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == null ||
            !currentFragment.onBackPressed()) {

            super.onBackPressed();
        }
    }

    /**
     * Known controls open their fragment and hide the bottom bar. Close acts as back, and any
     * other id goes to onViewClicked.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.topic:
                showFragment(TITLE_REQUEST_TITLE);
                setBottomBarVisible(false);
                break;
            case R.id.edit:
                showFragment(TITLE_EDIT_REQUEST_CODE);
                setBottomBarVisible(false);
                break;
            case R.id.cover:
                showFragment(THUMB_CHANGE_REQUEST_CODE);
                setBottomBarVisible(false);
                break;
            case R.id.permission:
                showFragment(PERMISSION_REQUEST_CODE);
                setBottomBarVisible(false);
                break;
            default:
                onViewClicked(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        // Saved state wins over the Intent, so a restored screen keeps its edited topic and title.
        if (savedInstanceState != null) {
            topic = savedInstanceState.getString("topic");
            title = savedInstanceState.getString("title");
            restoreVideo(savedInstanceState);
        } else if (getIntent() != null) {
            topic = getIntent().getStringExtra("topic");
            title = getIntent().getStringExtra("title");
            readVideoFromIntent(getIntent());
        } else {
            // finish() does not return, so the checks below still run.
            finish();
        }

        // restoreVideo or readVideoFromIntent must set shortVideo. Otherwise the activity
        // finishes, but the views are still set up.
        if (shortVideo == null)
            finish();

        if (title == null) {
            title = "";
        }

        // Texts are cut to 30 characters before wrapping, so a wrapped topic can reach 32. A
        // 40-character title keeps its first 30.
        if (title.length() > 30) {
            title = title.substring(0, 30);
        }

        if (topic == null) {
            topic = "";
        }

        if (topic.length() > 30) {
            topic = topic.substring(0, 30);
        }

        if(!TextUtils.isEmpty(topic)) {
            topic = wrapTopic(topic);
        }

        fragmentManager = getSupportFragmentManager();
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    static class ActivityRefreshEvent {

    }

    public void onEventMainThread(final ActivityRefreshEvent pushEvent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The topic is saved without its '#' marks, since onCreate wraps it again.
        outState.putString("topic", unwrapTopic(topic));
        // Subclass state is added before super saves the rest of the instance state.
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The bar is shown for any result, including cancelled ones.
        setBottomBarVisible(true);

        // Activity results use RESULT_OK, unlike the code 2 that fragments return.
        if (requestCode == THUMB_CHANGE_REQUEST_CODE
                && resultCode == RESULT_OK
                && data != null) {

            thumbChanged.set(true);
        }

        if (requestCode == PERMISSION_REQUEST_CODE
                && resultCode == RESULT_OK
                && data != null) {

            permissionChanged.set(true);
            // Here the done icon goes on permissionLayout's background, not on the
            // permission_backgroud image that handleFragmentResult updates.
            permissionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_permission_done_video));
        }
    }

}
