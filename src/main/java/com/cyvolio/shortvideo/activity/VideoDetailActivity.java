/*
 * Shows short videos one per page in a vertical pager. The list comes either from a single video
 * fetched by id or from a list handed over through the VideoListCache singleton, and it grows as a
 * weakly held loader delivers more pages. Comments are typed in an inline input that slides up
 * with the soft keyboard, or in a comment fragment stacked over the pager, which then receives the
 * keyboard events instead. Login and phone-bind screens are run for a result, and the
 * half-finished input or comment waits in fields until onActivityResult resumes it. Leaving a
 * list-opened screen shrinks the pager back towards its thumbnail.
 */
package com.cyvolio.shortvideo.activity;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.CommentAddEvent;
import com.cyvolio.shortvideo.api.comment.CommentAddResponse;
import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.api.video.VideoResponse;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.KeyboardHeightListener;
import com.cyvolio.shortvideo.common.widget.SoftKeyboardPopup;
import com.cyvolio.shortvideo.common.widget.VerticalViewPager;
import com.cyvolio.shortvideo.fragment.VideoActionListener;
import com.cyvolio.shortvideo.fragment.VideoCommentFragment;
import com.cyvolio.shortvideo.fragment.VideoDetailFragment;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.share.ShareHelper;
import com.cyvolio.shortvideo.share.VideoListCache;
import com.cyvolio.shortvideo.video.AtUser;
import com.cyvolio.shortvideo.video.CommentRepository;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.model.RankedItem;
import com.cyvolio.shortvideo.view.CommentInputView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click, keyboard-height, comment, playlist and video-action listener for itself, so
 * fragments and widgets call back straight into this activity.
 */
public class VideoDetailActivity extends BaseActivity
        implements View.OnClickListener, KeyboardHeightListener,
        VideoCommentFragment.CommentListener,
        VideoDetailFragment.VideoListCallback, VideoActionListener {

    private VerticalViewPager viewPager;
    private VideoPagerAdapter pagerAdapter;
    private CommentInputView.UserPickCallback userPickCallback;
    /**
     * Id from the intent, used only when the screen was not opened from a list.
     */
    private long videoId;
    /**
     * Pager index of the video the user opened; exit animation targets the thumbnail only while
     * the pager still shows this index.
     */
    private int startIndex;
    /**
     * Backing list for the pager adapter, whose count and pages read it directly, so every change
     * here must be followed by notifyDataSetChanged or a new adapter.
     */
    private List<ShortVideo> videos = new ArrayList<>();
    /**
     * Non-null while the comment fragment is shown; keyboard and back handling go to it instead of
     * the inline input while it is set.
     */
    private VideoCommentFragment commentFragment;
    private int currentIndex;
    /**
     * Set before asking the loader for more videos and cleared in onPlaylistLoaded, so only one
     * load runs at a time and stray results are ignored.
     */
    private boolean isLoadingMore = false;
    private boolean hasMore = true;
    /**
     * Comment waiting for the phone-bind screen to return; resent from onActivityResult.
     */
    private CommentInputView.SendResultCallback pendingSendCallback;
    private String pendingComment;
    private List<AtUser> pendingAtUsers;
    /**
     * Input waiting for the login screen to return.
     */
    private CommentInputView.PendingInput pendingInput;
    private CommentInputView commentInput;
    private View directCommentLayout;
    private SoftKeyboardPopup commentBar;
    /**
     * Minimum change in keyboard height, in pixels, treated as the keyboard opening or closing.
     */
    private int scrollThreshold;
    /**
     * Last keyboard height reported, compared with each new one to tell opening from closing.
     */
    private int lastScrollY = 0;
    private View placeHolderView;
    private ShareHelper videoActionController;
    private String fromSource;
    /**
     * Set once the exit animation starts so further back presses do not start it again.
     */
    private boolean isExiting;
    /**
     * Wall-clock time of the last onStart, or 0 before the first.
     */
    private long lastStartTime = 0L;

    /**
     * Receives more videos from the list loader through a weak reference, so a loader that keeps
     * this listener does not keep a finished activity reachable.
     */
    private static class VideoListListener implements VideoListCache.LoadCallback {

        WeakReference<VideoDetailActivity> activityRef;

        VideoListListener(VideoDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onVideosLoaded(List<ShortVideo> videos, boolean last) {
            VideoDetailActivity activity = activityRef.get();
            // A collected activity is skipped and the loaded videos are dropped.
            if (activity != null) {
                activity.onPlaylistLoaded(videos, last);
            }
        }
    }

    /**
     * Intent for a push notification: NEW_TASK lets it start from a non-activity context, and
     * CLEAR_TOP removes activities stacked above an existing instance of this screen.
     */
    public static Intent createPushIntent(Context context, long videoId) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("from_push", true);
        intent.putExtra("from", "push");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Like createPushIntent, and also asks for the comment fragment to open and, when a message is
     * given, for a comment id and user name to be passed to it.
     */
    public static Intent createCommentPushIntent(Context context, long videoId, boolean showDialog, MessageResponse.MessageDTO messageDTO) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("from_push", true);
        intent.putExtra("view_comment", showDialog);
        intent.putExtra("from", "push");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (messageDTO != null) {
            try {
                // A sourceId that is not a number leaves cid unset, so showFirstVideo reads 0 and
                // opens the plain comment fragment.
                intent.putExtra("cid", Long.parseLong(messageDTO.sourceId));
            } catch (Exception e) {
                e.printStackTrace();
            }

            intent.putExtra("name", messageDTO.userName);
        }

        return intent;
    }

    /**
     * Stores the list, selected index and loader in the VideoListCache singleton rather than the
     * intent; onCreate reads them back and resets the cache, so this must run right before the
     * activity starts.
     */
    public static Intent createListIntent(Context context, List<ShortVideo> videos, int selectedIndex, View thumbView, String from, VideoListCache.VideoLoader callback) {
        VideoListCache.getInstance().replaceVideos(videos);
        VideoListCache.getInstance().setSelectedIndex(selectedIndex);
        VideoListCache.getInstance().setCallback(callback);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("from_list", true);
        intent.putExtra("from", from);
        // Thumbnail position and size on screen are kept so getExitTarget can shrink the pager
        // back onto it.
        int[] location = new int[2];
        thumbView.getLocationOnScreen(location);
        intent.putExtra("left", location[0]);
        intent.putExtra("top", location[1]);
        intent.putExtra("width", thumbView.getWidth());
        intent.putExtra("height", thumbView.getHeight());
        return intent;
    }

    /**
     * Opens the list view with a scale-up from the thumbnail; the result for request 1002 carries
     * the id of the video shown last, set in finishWithResult.
     */
    public static void startFromList(Activity activity, List<ShortVideo> videos, int selectedIndex, View thumbView, String from, VideoListCache.VideoLoader callback) {
        Intent intent = createListIntent(activity, videos, selectedIndex, thumbView, from, callback);
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(thumbView, 0, 0, thumbView.getWidth(), thumbView.getHeight());
        activity.startActivityForResult(intent, 1002, options.toBundle());
    }

    /**
     * Opens a single video with its comment fragment shown; without from_list the activity fetches
     * the video by id.
     */
    public static void startCommentFromPush(Context context, long videoId, MessageResponse.MessageDTO messageDTO, String from) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("view_comment", true);
        intent.putExtra("video_id", videoId);
        intent.putExtra("from", from);
        if (messageDTO != null) {
            try {
                intent.putExtra("cid", Long.parseLong(messageDTO.sourceId));
            } catch (Exception e) {
                e.printStackTrace();
            }

            intent.putExtra("name", messageDTO.userName);
        }

        context.startActivity(intent);
    }

    /**
     * Opens one video by id with no comment fragment and no list paging.
     */
    public static void start(Context context, long videoId, String from) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Same as startFromList but started from a fragment, so the result goes to that fragment.
     */
    public static void startFromFragment(Fragment fragment, List<ShortVideo> videos, int selectedIndex, View thumbView, String from, VideoListCache.VideoLoader callback) {
        Intent intent = createListIntent(fragment.getActivity(), videos, selectedIndex, thumbView, from, callback);
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(thumbView, 0, 0, thumbView.getWidth(), thumbView.getHeight());
        fragment.startActivityForResult(intent, 1002, options.toBundle());
    }

    /**
     * Swaps the comment fragment into its container and records it, which redirects keyboard and
     * back handling to it until close clears it.
     */
    private void showCommentFragment(VideoCommentFragment fragment) {
        commentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
        transaction.replace(R.id.comment_container, commentFragment);
        // Back stack entry lets close and the system back key remove the fragment again.
        transaction.addToBackStack(null);
        // Allows the commit even after state is saved, since this can run from an async video
        // load.
        transaction.commitAllowingStateLoss();
    }

    // Shrinks the pager towards the thumbnail it was opened from, then runs endAction.
    private void animateExit(Runnable endAction) {
        // Each exit runs once; a second back press during the 200 ms animation is ignored.
        if (!this.isExiting) {
            this.isExiting = true;
            // With the pivot at the top-left corner, translation moves that corner straight to the
            // exit target.
            this.viewPager.setPivotX(0.0F);
            this.viewPager.setPivotY(0.0F);
            int[] screenSize = new int[]{AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this)};
            int[] exitTarget = this.getExitTarget(screenSize);
            // Scaling by one over the screen size shrinks the pager to about one pixel; on a 1080
            // by 1920 screen scaleX is 1/1080 and scaleY is 1/1920, and endAction runs once the
            // animation ends.
            this.viewPager.animate().scaleX(1.0F / (float) screenSize[0]).scaleY(1.0F / (float) screenSize[1]).translationX((float) exitTarget[0]).translationY((float) exitTarget[1]).withEndAction(endAction).setDuration(200L).setInterpolator(new AccelerateInterpolator()).start();
        }
    }

    /**
     * Returns the point the pager shrinks into: the thumbnail centre when the user is still on the
     * opened video, otherwise the screen centre.
     */
    private int[] getExitTarget(int[] screenSize) {
        int left = getIntent().getIntExtra("left", 0);
        int top = getIntent().getIntExtra("top", 0);
        int height = getIntent().getIntExtra("height", 0);
        int width = getIntent().getIntExtra("width", 0);
        int[] exitTarget;
        // Example: thumbnail left 40, top 300, width 200, height 360 gives a target of 140, 480;
        // after paging to another video a 1080 by 1920 screen gives 540, 960.
        if (this.viewPager.getCurrentItem() != this.startIndex) {
            exitTarget = new int[]{screenSize[0] / 2, screenSize[1] / 2};
        } else {
            exitTarget = new int[]{left + width / 2, top + height / 2};
        }

        return exitTarget;
    }

    /**
     * Besides offsetting the back button, builds the pager and its adapter, wires paging to load
     * more, and sets up the comment input, so onCreate must call it before touching viewPager or
     * pagerAdapter.
     */
    private void setupStatusBar() {
        this.placeHolderView = this.findViewById(R.id.place_holder);
        ImageView backButton = (ImageView) this.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        // From API 21 the window draws under the status bar, so the back button is pushed down by
        // the status bar height.
        if (Build.VERSION.SDK_INT >= 21) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
            lp.topMargin += AppUtils.getStatusBarHeight(this);
            backButton.setLayoutParams(lp);
        }

        this.viewPager = (VerticalViewPager) this.findViewById(R.id.view_pager);
        this.pagerAdapter = new VideoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                VideoDetailActivity.this.currentIndex = position;
                // Videos after the selected one; with 10 videos, selecting index 7 leaves 2, which
                // is under 3 and requests the next page.
                int leftCount = VideoDetailActivity.this.pagerAdapter.getCount() - 1 - position;
                if (leftCount < 3 && !VideoDetailActivity.this.isLoadingMore && VideoDetailActivity.this.hasMore && VideoDetailActivity.this.playlistLoaderRef != null && VideoDetailActivity.this.playlistLoaderRef.get() != null) {
                    VideoDetailActivity.this.isLoadingMore = true;
                    VideoDetailActivity.this.playlistLoaderRef.get().load(VideoDetailActivity.this.playlistListener);
                }

                // Any half-typed comment is dropped when the page changes, since it belonged to
                // the previous video.
                if (VideoDetailActivity.this.commentInput != null) {
                    VideoDetailActivity.this.commentInput.clear();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is dragging; a drag on the last page also requests more, covering lists
                // too short to trigger the count check in onPageSelected.
                if (state == 1 && VideoDetailActivity.this.viewPager.getCurrentItem() == VideoDetailActivity.this.pagerAdapter.getCount() - 1 && !VideoDetailActivity.this.isLoadingMore && VideoDetailActivity.this.hasMore && VideoDetailActivity.this.playlistLoaderRef != null && VideoDetailActivity.this.playlistLoaderRef.get() != null) {
                    VideoDetailActivity.this.isLoadingMore = true;
                    VideoDetailActivity.this.playlistLoaderRef.get().load(VideoDetailActivity.this.playlistListener);
                }

            }
        });
        this.setupCommentInput();
    }

    /**
     * Input starts hidden and only shows when the keyboard rises; login requests and sends are
     * routed back into this activity.
     */
    private void setupCommentInput() {
        this.directCommentLayout = this.findViewById(R.id.direct_comment_layout);
        this.commentInput = (CommentInputView) this.findViewById(R.id.input_container);
        this.commentInput.setInputVisible(false);
        this.commentInput.setHintText(this.getString(R.string.comment_hint));
        this.commentInput.setOnCommentInputListener(new CommentInputView.InputListener() {
            @Override
            public void onInputRequested(CommentInputView.PendingInput pendingInput) {
                // Login runs for request 1018, and the waiting input is resumed from
                // onActivityResult.
                LoginActivity.startLoginFromActivity(VideoDetailActivity.this, 1018, "");
                VideoDetailActivity.this.pendingInput = pendingInput;
            }

            @Override
            public void onSend(String comment, List<AtUser> atUsers, CommentInputView.SendResultCallback callback) {
                VideoDetailActivity.this.sendComment(comment, atUsers, callback);
            }
        });
        this.commentBar = new SoftKeyboardPopup(this);
        // 100 dp in pixels; on a density-3 screen this is 300 px.
        this.scrollThreshold = (int) (100.0F * this.getResources().getDisplayMetrics().density);
        // Posted to the decor view, so the keyboard popup is shown on the UI thread 300 ms after
        // setup.
        this.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoDetailActivity.this.commentBar.show();
            }
        }, 300L);
    }

    /**
     * Hands the caller the id of the video being shown; the range check leaves the result empty if
     * the list is empty.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (this.currentIndex >= 0 && this.currentIndex < this.videos.size()) {
            intent.putExtra("video_id", this.videos.get(this.currentIndex).videoId);
        }

        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 0 here because onCreate sets the layout itself.
     */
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

    /**
     * Moves the inline comment bar with the keyboard, or passes the event to the comment fragment
     * when one is shown.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int rotation) {
        // Changes smaller than scrollThreshold in either direction are treated as noise, but
        // lastScrollY is still updated afterwards.
        if (this.lastScrollY != height) {
            // Example with a 300 px threshold: going from 800 to 0 falls here and counts as
            // closing; going from 0 to 800 fails here and falls to the opening branch below.
            if (this.lastScrollY - height >= this.scrollThreshold) {
                if (this.commentFragment != null) {
                    this.commentFragment.onKeyboardHidden(height, rotation);
                } else {
                    // Slides the bar back down from the old keyboard height to its resting place.
                    Animator animator = ObjectAnimator.ofFloat(this.directCommentLayout, "translationY", new float[]{(float) (-this.lastScrollY), 0.0F});
                    animator.setDuration(150L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                    // Collapsed bar drops its background, hides the text field and shows the video
                    // info again.
                    this.directCommentLayout.setBackground(null);
                    this.commentInput.setInputVisible(false);
                    VideoDetailFragment fragment = this.pagerAdapter.getCurrentFragment();
                    if (fragment != null) {
                        fragment.setVideoInfoVisible(true);
                    }

                    // Placeholder that closed the keyboard on tap is hidden and its listener
                    // removed.
                    this.placeHolderView.setVisibility(View.GONE);
                    this.placeHolderView.setOnClickListener((View.OnClickListener) null);
                }
            } else if (height - this.lastScrollY >= this.scrollThreshold) {
                if (this.commentFragment != null) {
                    this.commentFragment.onKeyboardShown(height, rotation);
                } else {
                    // Lifts the bar by the full keyboard height so it sits just above the
                    // keyboard.
                    Animator animator = ObjectAnimator.ofFloat(this.directCommentLayout, "translationY", new float[]{0.0F, (float) (-height)});
                    animator.setDuration(150L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                    this.directCommentLayout.setBackgroundResource(R.drawable.bg_direct_comment);
                    this.commentInput.setInputVisible(true);
                    VideoDetailFragment fragment = this.pagerAdapter.getCurrentFragment();
                    if (fragment != null) {
                        fragment.setVideoInfoVisible(false);
                    }

                    // A visible placeholder over the video catches taps and closes the keyboard.
                    this.placeHolderView.setVisibility(View.VISIBLE);
                    this.placeHolderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.toggleSoftInput(VideoDetailActivity.this, false);
                        }
                    });
                }
            }
        }

        // Stored even when the change was too small to act on, so the next call compares against
        // the latest height.
        this.lastScrollY = height;
    }

    @Override
    public void onCommentClick(ShortVideo video) {
        showCommentFragment(VideoCommentFragment.newInstance(video, video.commentCount, this.fromSource));
    }

    @Override
    public void onVideoAction(ShortVideo video, int action, boolean flag, String fromSource, String channelId, String msgId) {
        // Share and other video actions are handled entirely by the ShareHelper.
        this.videoActionController.shareVideo(video, action, flag, fromSource, channelId, msgId);
    }

    public void onVideoEvent(RankedItem event) {
        // Only events with rank 5, position 0 and a positive timestamp are handled; all others
        // return at once.
        if (event.rank != 5 || event.timestamp <= 0L || event.position != 0) {
            return;
        }
        for (int i = 0; i < this.videos.size(); i++) {
            // The video whose id equals event.timestamp is removed; only the first match is
            // handled.
            if (this.videos.get(i).videoId == event.timestamp) {
                this.videos.remove(i);
                // A new adapter makes the pager build its pages again from the shortened list.
                this.pagerAdapter = new VideoPagerAdapter(this.getSupportFragmentManager());
                this.viewPager.setAdapter(this.pagerAdapter);
                // Keeps the same index if it still exists; with 3 videos on index 2, removing one
                // leaves 2 and selects index 1.
                if (this.currentIndex < this.pagerAdapter.getCount()) {
                    this.viewPager.setCurrentItem(this.currentIndex, false);
                } else {
                    this.viewPager.setCurrentItem(this.pagerAdapter.getCount() - 1, false);
                }

                // Nothing left to show, so the screen closes.
                if (this.videos.isEmpty()) {
                    this.finish();
                }

                return;
            }
        }

    }

    /**
     * Posts a comment on the video at the pager's current item and reports the result code through
     * callback, -1 when there is no video or no response.
     */
    public void sendComment(final String comment, final List<AtUser> atUsers, final CommentInputView.SendResultCallback callback) {
        int index = this.viewPager.getCurrentItem();
        ShortVideo video = null;
        if (index >= 0 && index < this.videos.size()) {
            video = this.videos.get(index);
        }

        if (video == null) {
            callback.onResult(-1);
        } else if (ConnectivityUtils.isLoggedIn(this) && !UserSession.getInstance().hasPhoneNum() && (!PrefsHelper.isSkipBindPhone() || ConfigureManager.isBindRequired(this))) {
            // Comment and callback are saved so onActivityResult can call this method again after
            // a successful bind.
            this.pendingSendCallback = callback;
            this.pendingComment = comment;
            this.pendingAtUsers = atUsers;
            PhoneNumLoginActivity.startBindForResult(this, "comment", 1019);
        } else {
            final String gcid = video.gcid;
            final long targetVideoId = video.videoId;
            // The add event is reported before the request, so it is logged whether or not the
            // post succeeds.
            CommentAddEvent event = CommentAddEvent.create(gcid, targetVideoId, "video", "video", this.fromSource);
            EventReporter.report(this.getApplicationContext(), event);
            // Blocking repository call, run on the io scheduler by subscribeOn below.
            rx.Observable addCommentTask = rx.Observable.create(new rx.Observable.OnSubscribe<CommentAddResponse>() {
                @Override
                public void call(rx.Subscriber<? super CommentAddResponse> subscriber) {
                    CommentAddResponse result = CommentRepository.getInstance(VideoDetailActivity.this.getApplicationContext()).addComment(gcid, targetVideoId, comment, 0L, atUsers);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            });
            RxUtils.subscribeOnMain(addCommentTask.subscribeOn(Schedulers.io()), new rx.functions.Action1<CommentAddResponse>() {
                @Override
                public void call(CommentAddResponse response) {
                    // Only a result of 0 clears the input; other results leave the text for
                    // another try.
                    if (response != null && response.result == 0) {
                        VideoDetailActivity.this.commentInput.clear();
                    }

                    int result = response != null ? response.result : -1;
                    callback.onResult(result);

                    // Pending state is cleared after any completed send, including one resumed
                    // after phone binding.
                    VideoDetailActivity.this.pendingSendCallback = null;
                    VideoDetailActivity.this.pendingComment = null;
                    VideoDetailActivity.this.pendingAtUsers = null;
                }
            });
        }
    }

    /**
     * Set only for list-opened screens, in onCreate; null otherwise, which turns off loading more.
     */
    private VideoListListener playlistListener;
    private WeakReference<VideoListCache.VideoLoader> playlistLoaderRef;

    /**
     * Appends a loaded page, skipping videos with status -2, and ends the current load.
     */
    void onPlaylistLoaded(List<ShortVideo> videos, boolean last) {
        // Calls arriving when no load was requested are ignored.
        if (this.isLoadingMore) {
            if (videos != null && !videos.isEmpty()) {
                for (ShortVideo video : videos) {
                    if (video.status != -2) {
                        this.videos.add(video);
                    }
                }

                this.pagerAdapter.notifyDataSetChanged();
            }

            // hasMore takes the loader's last flag as passed, and clearing isLoadingMore lets the
            // next page turn request again.
            this.hasMore = last;
            this.isLoadingMore = false;
        }

    }

    @Override
    public List<ShortVideo> getPlayList(ShortVideo video) {
        List<ShortVideo> result = new ArrayList<>();
        int preloadNum = ConfigureManager.getPredownloadNum(this.getApplicationContext());
        int maxHistory = 1;

        for (int i = this.currentIndex - 1; i >= 0; --i) {
            result.add(this.videos.get(i));
            // Example with currentIndex 5 and a preload count of 3: video 4 is added first, then 6
            // and 7, for 3 in total.
            if (result.size() >= maxHistory) {
                break;
            }
        }

        // The earlier video counts towards the preload number, so with currentIndex 0 and a count
        // of 3 this adds 1, 2 and 3, but at index 5 only 6 and 7.
        for (int j = this.currentIndex + 1; j < this.videos.size(); ++j) {
            result.add(this.videos.get(j));
            if (result.size() >= preloadNum) {
                break;
            }
        }

        return result;
    }

    /**
     * Shows a video fetched by id as the only page, or a failure toast when the fetch gave null.
     */
    public void showFirstVideo(ShortVideo video) {
        if (video != null) {
            // The inline comment bar hidden during the fetch is shown again.
            this.directCommentLayout.setVisibility(View.VISIBLE);
            this.videos.add(video);
            this.pagerAdapter.notifyDataSetChanged();
            this.currentIndex = 0;
            this.startIndex = 0;
            this.viewPager.setCurrentItem(this.startIndex, false);
            if (this.getIntent() != null && this.getIntent().getBooleanExtra("view_comment", false)) {
                long cid = this.getIntent().getLongExtra("cid", 0L);
                String name = this.getIntent().getStringExtra("name");
                // Without a positive cid and a non-empty name the plain comment fragment opens;
                // otherwise both are passed to it.
                if (cid <= 0L || TextUtils.isEmpty(name)) {
                    this.showCommentFragment(VideoCommentFragment.newInstance(video, video.commentCount, this.fromSource));
                } else {
                    this.showCommentFragment(VideoCommentFragment.newInstance(video, video.commentCount, cid, name, this.fromSource));
                }
            }

        } else {
            this.showToast(R.string.load_video_detail_fail);
        }
    }

    @Override
    public void close() {
        this.getSupportFragmentManager().popBackStack();
        this.commentFragment = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1018) {
            if (this.pendingInput != null) {
                // Waiting input learns whether login succeeded, and is then dropped so a later
                // result cannot reach it twice.
                this.pendingInput.onLoginResult(resultCode == RESULT_OK);
                this.pendingInput = null;
            }
        } else if (requestCode == 1019) {
            if (resultCode == RESULT_OK) {
                if (this.pendingSendCallback != null) {
                    // After a successful bind the saved comment is sent again, which now passes
                    // the phone check.
                    this.sendComment(this.pendingComment, this.pendingAtUsers, this.pendingSendCallback);
                }
            } else if (this.pendingSendCallback != null) {
                // A cancelled bind tells the input so it stops waiting.
                this.pendingSendCallback.onCancel();
            }
        } else if (requestCode == 1020) {
            // Without an OK result the callback still runs, with id 0 and a null name.
            long userId = 0;
            String userName = null;
            if (resultCode == RESULT_OK && data != null) {
                userId = data.getLongExtra("user_id", 0);
                userName = data.getStringExtra("user_name");
            }
            if (this.userPickCallback != null) {
                this.userPickCallback.onUserPicked(userId, userName);
                this.userPickCallback = null;
            }
        }

        // Share flows may have started their own screens, so their results are passed on
        // regardless of request code.
        if (this.videoActionController != null) {
            this.videoActionController.onTencentActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Empty branch: the fragment handled back itself.
        if (this.commentFragment != null && this.commentFragment.onBackPressed()) {
            ;
        } else if (this.getIntent() != null && !this.getIntent().getBooleanExtra("from_list", false)) {
            this.setResult(RESULT_OK, null);
            super.onBackPressed();
        } else if (Build.VERSION.SDK_INT >= 21) {
            this.animateExit(new Runnable() {
                @Override
                public void run() {
                    VideoDetailActivity.this.finishWithResult();
                    VideoDetailActivity.this.overridePendingTransition(0, 0);
                }
            });
        } else {
            // Older versions finish at once with a plain exit animation.
            this.finishWithResult();
            this.overridePendingTransition(0, R.anim.video_detail_exit);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            this.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_detail);
        this.setupStatusBar();
        this.videoActionController = new ShareHelper(this);
        this.videoActionController.initShareSdks();
        // Lets video events from elsewhere remove a video from this list.
        this.subscribeEvent(RankedItem.class, new rx.functions.Action1<RankedItem>() {
            @Override
            public void call(RankedItem event) {
                VideoDetailActivity.this.onVideoEvent(event);
            }
        });
        this.fromSource = this.getIntent().getStringExtra("from");
        if (!this.getIntent().getBooleanExtra("from_list", false)) {
            this.videoId = this.getIntent().getLongExtra("video_id", 0L);
            this.fromSource = this.getIntent().getStringExtra("from");
            // A missing or non-positive id closes the screen right away.
            if (this.videoId <= 0L) {
                this.finish();
            } else {
                // The response maps to null unless its code is 0, and showFirstVideo then shows a
                // toast.
                rx.Observable videoTask = ShortVideoManager.getInstance(this.getApplicationContext()).fetchVideoObservable(this.videoId, true, true, true).map(new Func1<VideoResponse, ShortVideo>() {
                    @Override
                    public ShortVideo call(VideoResponse response) {
                        return response != null && response.code == 0 ? ShortVideoManager.toShortVideo(response) : null;
                    }
                });
                RxUtils.subscribeOnMain(videoTask, new rx.functions.Action1<ShortVideo>() {
                    @Override
                    public void call(ShortVideo video) {
                        VideoDetailActivity.this.showFirstVideo(video);
                    }
                });
                // The inline comment bar stays hidden until the fetched video arrives.
                this.directCommentLayout.setVisibility(View.GONE);
            }
        } else {
            // Example: list A, B, C, D with A and C at status -2 and index 3 selected; both are
            // skipped before D, so startIndex drops to 1, which is D in the kept list B, D.
            int selectedIndex = this.startIndex = VideoListCache.getInstance().getSelectedIndex();
            List<ShortVideo> videos = VideoListCache.getInstance().getVideos();
            if (videos != null) {
                // Skip removed videos and shift the start position past the ones before it
                for (int i = 0; i < videos.size(); ++i) {
                    ShortVideo video = videos.get(i);
                    if (video.status != -2) {
                        this.videos.add(video);
                    } else if (i < selectedIndex) {
                        --this.startIndex;
                    }
                }

                this.pagerAdapter.notifyDataSetChanged();
            }

            // A list where every video has status -2 leaves nothing to show, so the screen closes.
            if (this.videos.isEmpty()) {
                this.finish();
            } else {
                // Loader is held weakly so this screen does not keep the caller that supplied it
                // alive.
                VideoListCache.VideoLoader loader = VideoListCache.getInstance().getCallback();
                this.playlistLoaderRef = new WeakReference<>(loader);
                this.playlistListener = new VideoListListener(this);
                // An index out of range, such as when the selected video itself had status -2 and
                // was last, falls back to 0.
                if (this.startIndex >= 0 && this.startIndex < this.videos.size()) {
                    this.viewPager.setCurrentItem(this.startIndex, false);
                } else {
                    this.startIndex = 0;
                }

                this.currentIndex = this.startIndex;
                // The cache is cleared once read, so it cannot leak into a later launch.
                VideoListCache.getInstance().reset();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.commentBar != null) {
            this.commentBar.release();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.commentBar != null) {
            this.commentBar.setListener(this);
        }

        // Close the screen when it comes back after six hours or more
        if (this.lastStartTime > 0L && System.currentTimeMillis() - this.lastStartTime >= 21600000L) {
            this.finish();
        }

        // Recorded after the check so the next onStart measures from this start.
        this.lastStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.commentBar != null) {
            this.commentBar.setListener((KeyboardHeightListener) null);
            // A fake height of 0 collapses the inline bar or tells the comment fragment the
            // keyboard is gone, since no real event arrives after detaching.
            this.onKeyboardHeightChanged(0, this.commentBar.getOrientation());
            AppUtils.toggleSoftInput(this, false);
        }

    }

    /**
     * Pages are built from the activity's videos list, and the page shown is tracked for keyboard
     * handling.
     */
    private class VideoPagerAdapter extends FragmentStatePagerAdapter {

        private VideoDetailFragment currentFragment;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page last made primary by the pager, or null before the first one.
         */
        public VideoDetailFragment getCurrentFragment() {
            return this.currentFragment;
        }

        @Override
        public int getCount() {
            return VideoDetailActivity.this.videos.size();
        }

        @Override
        public Fragment getItem(int position) {
            return VideoDetailFragment.newInstance(VideoDetailActivity.this.videos.get(position), "video", VideoDetailActivity.this.fromSource);
        }

        // Always recreate pages so list changes are picked up
        @Override
        public int getItemPosition(Object object) {
            return -1;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (this.currentFragment != object) {
                this.currentFragment = (VideoDetailFragment) object;
            }

            super.setPrimaryItem(container, position, object);
        }
    }
}
