/*
 * Shows the comment panel for one short video: it loads comments in pages through
 * CommentRepository, lists them with the inner adapter, and lets the user reply, copy, report,
 * delete, like and post comments. Each network call is built as an Observable that runs on
 * Schedulers.io(), and its result is handled by an Action1 passed to RxUtils.subscribeOnMain,
 * which updates the shared comments list, commentCount, the title and the empty view. The order of
 * setup is fixed: onCreate reads the arguments, bindViews builds the views, and initData runs 200
 * ms later to start the first load. When the user must log in or bind a phone number first, the
 * pending callback or text is stored in fields, and onActivityResult resumes the flow once the
 * started activity returns.
 */
package com.cyvolio.shortvideo.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.AvatarClickEvent;
import com.cyvolio.shortvideo.analytics.event.CommentAddEvent;
import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.activity.PhoneNumLoginActivity;
import com.cyvolio.shortvideo.activity.VideoCommentReportActivity;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.comment.CommentAddResponse;
import com.cyvolio.shortvideo.api.comment.CommentListResponse;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.DurationUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.widget.FrameAnimator;
import com.cyvolio.shortvideo.common.widget.TextViewFixTouchConsume;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.common.widget.dialog.ItemListDialog;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.video.AtUser;
import com.cyvolio.shortvideo.video.CommentRepository;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.view.AvatarView;
import com.cyvolio.shortvideo.view.CommentInputView;
import com.cyvolio.shortvideo.view.CommentLayout;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Registers itself with commentLayout through setCommentScrollListener, so the keyboard
 * shown/hidden and close callbacks below are driven by that layout.
 */
public class VideoCommentFragment extends BaseFragment implements BackPressHandler, CommentLayout.CommentScrollListener {

    private final String TAG = VideoCommentFragment.class.getSimpleName();

    /**
     * These request codes are the only way onActivityResult tells apart the login, phone-binding
     * and user-pick flows, so each one must stay distinct.
     */
    private static final int REQ_COMMENT_LOGIN = 1018;
    private static final int REQ_COMMENT_BIND_PHONE = 1019;
    private static final int REQ_COMMENT_AT_SELECT_USER = 1020;

    private Activity activity;
    private TextView titleView;
    private RefreshListView listView;
    private CommentAdapter adapter;
    private CommentLayout commentLayout;
    private CommentInputView inputView;
    private EmptyView emptyView;

    /**
     * Holds the input view's request for a login until onActivityResult reports the outcome, then
     * it is set back to null. When it is null, the login was started by tapping a comment instead.
     */
    private CommentInputView.PendingInput loginCallback;
    private CommentInputView.SendResultCallback sendCallback;
    private CommentInputView.UserPickCallback atUserCallback;
    /**
     * Together with sendCallback, these keep a send that was interrupted by the phone-binding
     * screen, so it can be replayed with the same text and mentions on RESULT_OK. sendComment's
     * result handler clears all three.
     */
    private String pendingText;
    private List<AtUser> pendingAtUsers;

    /**
     * Taken from the video argument; they fall back to "" and 0 when no video was passed.
     */
    private String gcid;
    private long videoId;
    private ShortVideo video;

    /**
     * Stops a second load from starting while one is in flight. It is set just before a request
     * and cleared first thing in the result handler, even when the response is null.
     */
    private boolean loading = false;

    private String replyUserName;
    /**
     * A value of 0 means a new top-level comment. Any value above 0 makes sendComment post a reply
     * and makes getHintText show the reply hint.
     */
    private long replyCommentId = 0;  //评论的ID, 回复评论时有值

    /**
     * Backs the adapter directly. loadComments' handler replaces or extends it, and
     * confirmDelete's handler removes entries from it.
     */
    private List<CommentListResponse.CommentResp> comments = new ArrayList<>();

    private CommentListener listener;

    /**
     * Starts from the argument, goes up by one on each successful send, and goes down by one for
     * each entry removed on delete, never below 0. The title shows this value, not the list size.
     */
    private long commentCount;

    /**
     * Set to 1 by the plain factory and to 2 by the reply factory. Only 2 makes initData preset a
     * reply target.
     */
    private int action;

    private String from;

    public interface CommentListener {

        void close();

    }

    /**
     * Builds a panel that opens aimed at comment cid: initData later reads cid and name to set the
     * reply target, and the first load scrolls to that comment.
     */
    public static VideoCommentFragment newInstance(ShortVideo video, long commentCount, long cid, String replyName,
                                                   String from) {
        Bundle args = new Bundle();
        args.putInt("action", 2);
        args.putSerializable("video", video);
        args.putLong("commentCount", commentCount);
        args.putLong("cid", cid);
        args.putString("name", replyName);
        args.putString("from", from);
        VideoCommentFragment f = new VideoCommentFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Builds a panel that opens on the full list with no reply target (action 1).
     */
    public static VideoCommentFragment newInstance(ShortVideo video, long commentCount, String from) {
        Bundle args = new Bundle();
        args.putInt("action", 1);
        args.putSerializable("video", video);
        args.putLong("commentCount", commentCount);
        args.putString("from", from);
        VideoCommentFragment f = new VideoCommentFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity becomes the close listener only if it implements CommentListener;
        // setListener can replace it later. Every close path does nothing while the listener is
        // null.
        activity = getActivity();
        if (activity instanceof CommentListener) {
            listener = (CommentListener) activity;
        }
        Bundle args = getArguments();
        // Both factories always set arguments, so getArguments is read here without a null check.
        video = (ShortVideo) args.getSerializable("video");
        videoId = video != null ? video.videoId : 0;
        gcid = video != null ? video.gcid : "";
        commentCount = args.getLong("commentCount");
        action = args.getInt("action");
        from = args.getString("from");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_comment;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        // 用户点击了评论界面的空白处, 这时应该返回(隐藏评论界面)
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    AppUtils.toggleSoftInput(activity, false);
                    listener.close();
                }
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.title);
        // title_comment is formatted with the count. The delete and send handlers re-set it after
        // changing commentCount.
        titleView.setText(getString(R.string.title_comment, commentCount));
        commentLayout = (CommentLayout) rootView.findViewById(R.id.comment_layout);
        commentLayout.setCommentScrollListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.close();
                }
            }
        });
        emptyView = (EmptyView) rootView.findViewById(R.id.comment_empty_view);
        initInputView();
        initListView();
        // The first load, the reply preset and the keyboard popup all wait until 200 ms after the
        // views are bound.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }

    private void initInputView() {
        inputView = (CommentInputView) rootView.findViewById(R.id.input_container);
        inputView.setBackgroundResource(R.drawable.comment_input_bg);
        // Routes the input view's two requests: a login request launches LoginActivity and parks
        // the pending callback, and a send goes to sendComment.
        inputView.setOnCommentInputListener(new CommentInputView.InputListener() {
            @Override
            public void onInputRequested(CommentInputView.PendingInput pending) {
                // 此时用户还未登录, 需要登录后才可以操作
                LoginActivity.startLoginFromFragment(VideoCommentFragment.this, REQ_COMMENT_LOGIN, "");
                // Stored after the launch; it is read only in onActivityResult, which runs later
                // on the main thread.
                loginCallback = pending;
            }

            @Override
            public void onSend(String content, List<AtUser> atUserList, final CommentInputView.SendResultCallback callback) {
                sendComment(content, atUserList, callback);
            }
        });
    }

    private void initListView() {
        listView = (RefreshListView) rootView.findViewById(R.id.lv_comment_list);
        adapter = new CommentAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the list include header views, so subtract them first. Taps
                // outside the comment range, such as on headers or footers, are ignored.
                position -= listView.getHeaderViewsCount();
                if (position < 0 || position >= comments.size()) {
                    return;
                }
                CommentListResponse.CommentResp resp = comments.get(position);
                // Tapping your own comment resets to a top-level comment. Tapping someone else's
                // makes it the reply target; for example, cid 42 by "amy" gives replyCommentId 42
                // and a hint that replies to amy.
                if (resp.uid == UserSession.getInstance().getUid()) {
                    replyCommentId = 0;
                    replyUserName = "";
                } else {
                    replyCommentId = resp.cid;
                    replyUserName = resp.userName;
                }
                // A logged-out tap launches the login with loginCallback still null, so
                // onActivityResult shows the keyboard on success or clears the reply target on
                // failure.
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.startLoginFromFragment(VideoCommentFragment.this, REQ_COMMENT_LOGIN, "");
                } else {
                    inputView.setHintText(getHintText());
                    inputView.show();
                    inputView.showKeyboard();
                }
            }
        });
        listView.setRefreshingText(R.string.file_loading);
        // Pull-to-refresh is off. Load-more stays off until a response reports hasMore.
        listView.setPullRefreshEnable(false);
        listView.stopLoadMore();
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    loadComments("refresh", 0, 0);
                }
            }

            @Override
            public void onLoadMore() {
                if (!loading) {
                    // The cursor is the cid of the last loaded comment, or 0 when nothing is
                    // loaded, so the next page continues after it.
                    long cid = 0;
                    if (!comments.isEmpty()) {
                        cid = comments.get(comments.size() - 1).cid;
                    }
                    loadComments("loadmore", cid, 0);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Always returns true, so a long press never also fires the item click.
                showCommentMenu(position);
                return true;
            }
        });
    }

    public void showCommentMenu(int position) {
        // Uses the same header offset as the click handler. Positions outside the list do nothing.
        position = position - listView.getHeaderViewsCount();
        if (null != comments && position >= 0 && position < comments.size()) {
            final CommentListResponse.CommentResp resp = comments.get(position);
            final long longUid = UserSession.getInstance().getUid();
            // Report is offered only on other people's comments. Delete is offered on your own
            // comments and on any comment under a video you own.
            final boolean report = resp.uid != longUid;
            final boolean delete = resp.uid == longUid || video.userId == longUid;

            // Copy is always first and cancel always last; report takes index 1 and delete takes
            // len-2. For example, your own comment gives len 3 [copy, delete, cancel], another
            // user's comment on your video gives len 4 [copy, report, delete, cancel], and another
            // user's comment elsewhere gives len 3 [copy, report, cancel]. Every slot is filled in
            // each case.
            int len = 2 + (report ? 1 : 0) + (delete ? 1 : 0);
            final CharSequence[] items = new CharSequence[len];
            items[0] = activity.getString(R.string.copy_text);
            items[len - 1] = activity.getString(R.string.cancel);
            if (report) {
                items[1] = activity.getString(R.string.title_report_video);
            }
            if (delete) {
                items[len - 2] = activity.getString(R.string.operation_delete);
            }
            ItemListDialog.showItemList(activity, items, new ItemListDialog.ItemClickListener() {
                @Override
                public void onItemSelected(Dialog dialog, int position) {
                    // Matches the tapped text against the string resources instead of the index,
                    // because the index of report and delete changes with len. Cancel matches none
                    // of them and runs nothing here.
                    CharSequence s = items[position];
                    if (s.equals(activity.getString(R.string.copy_text))) {
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData data = ClipData.newPlainText(TAG, resp.comment);
                        cm.setPrimaryClip(data);
                        ToastUtils.showToast(activity, R.string.copied, Toast.LENGTH_SHORT);
                    } else if (s.equals(activity.getString(R.string.title_report_video))) {
                        VideoCommentReportActivity.start(activity, gcid, resp.cid);
                    } else if (s.equals(activity.getString(R.string.operation_delete))) {
                        confirmDelete(gcid, videoId, resp);

                    }
                }
            }, null);

        }

    }

    private void confirmDelete(final String gcid, final long videoId, final CommentListResponse.CommentResp resp) {
        new CustomAlertDialog.Builder(activity).
                setMessage(R.string.comment_delete_title).
                setTitleResource(R.string.comment_delete_message).setPositiveButton(R.string.delete_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Captured so the result handler can remove the matching entries after the dialog
                // and resp are gone.
                final long cid = resp.cid;
                // 在线程中请求, 避免主线程阻塞
                RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<CommonResultResponse>() {
                    @Override
                    public void call(Subscriber<? super CommonResultResponse> subscriber) {
                        // Runs off the main thread and picks the call by who owns what:
                        // unlikeVideo for your own comment, deleteVideo for another user's comment
                        // on your video. If neither holds, no response is emitted and the result
                        // handler never runs.
                        long uid = UserSession.getInstance().getUid();
                        if (resp.uid == uid) { //删除自己的评论
                            subscriber.onNext(CommentRepository.getInstance(activity.getApplicationContext()).unlikeVideo(cid, gcid, videoId));
                        } else if (video.userId == uid) { //删除别人对于自己发布的视频的评论
                            subscriber.onNext(CommentRepository.getInstance(activity.getApplicationContext()).deleteVideo(cid, gcid, videoId));
                        }
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()), new Action1<CommonResultResponse>() {
                    @Override
                    public void call(CommonResultResponse response) {
                        // A result of 0 counts as success. A null response or any other code shows
                        // the failure toast and leaves the list unchanged.
                        if (response != null && response.result == 0) {
                            ToastUtils.showToast(activity, R.string.comment_delete_success, Toast.LENGTH_SHORT);

                            // 需要从后往前删, 不然多个连续评论需要连续删的时候, 会有bug
                            for (int i = comments.size() - 1; i >= 0; i--) {
                                if (comments.get(i).cid == cid) {
                                    comments.remove(i);
                                    if (commentCount > 0) {
                                        commentCount--;
                                    }
                                }
                            }
                            // Refreshes the list and the title only after all removals are done.
                            adapter.notifyDataSetChanged();
                            titleView.setText(getString(R.string.title_comment, commentCount));
                        } else {
                            ToastUtils.showToast(activity, R.string.comment_delete_failed, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }).setNegativeButton(R.string.operation_cancel, null).create().show();
    }

    @Override
    public void onKeyboardShown(int height, int screenHeight) {
        if (null != inputView) {
            // Slides the input view up by the keyboard height over 150 ms; onKeyboardHidden slides
            // it back from -height to 0. setKeyboardVisible keeps the view's own state in step.
            ObjectAnimator animator = ObjectAnimator.ofFloat(inputView, "translationY", 0, -height);
            animator.setDuration(150).setInterpolator(new DecelerateInterpolator());
            animator.start();
            inputView.setKeyboardVisible(true);
        }
    }

    @Override
    public void onKeyboardHidden(int height, int screenHeight) {
        if (null != inputView) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(inputView, "translationY", -height, 0);
            animator.setDuration(150).setInterpolator(new DecelerateInterpolator());
            animator.start();
            inputView.setKeyboardVisible(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (null != listener) {
            AppUtils.toggleSoftInput(activity, false);
            listener.close();
        }
        return true;
    }

    private void initData() {
        // Stays 0 unless action is 2, and is passed as targetCid so the first refresh can scroll
        // to that comment.
        long replyCid = 0;
        if (action == 2) {
            Bundle args = getArguments();
            if (args != null) {
                replyCommentId = args.getLong("cid", 0);
                replyUserName = args.getString("name");
                replyCid = replyCommentId;
                // The keyboard opens only for a logged-in user. The reply target is set either
                // way, so the hint still names the user.
                if (UserSession.getInstance().isLoggedIn()) {
                    inputView.showKeyboard();
                }
            }
        }

        inputView.setHintText(getHintText());
        // The empty view shows its loading state until loadComments' handler switches it to empty
        // or hides it.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading(true, null);
        loadComments("refresh", 0, replyCid);
    }

    /**
     * Builds the hint from the reply fields. For example, replyCommentId 42 with a null or empty
     * name still gives the reply hint, formatted with "". A value of 0 gives the plain comment
     * hint.
     */
    private String getHintText() {
        String hint;
        if (replyCommentId > 0) {
            String name = "";
            if (!TextUtils.isEmpty(replyUserName)) {
                name = replyUserName;
            }
            hint = activity.getString(R.string.comment_reply, name);
        } else {
            hint = activity.getString(R.string.comment_hint);
        }
        return hint;
    }


    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * mode is "refresh", which replaces the list, or "loadmore", which appends to it; cursor is
     * the last cid for load-more; targetCid above 0 asks for that comment and then scrolls to it.
     * When offline it only toasts and shows the empty hint if the list is empty, and it leaves
     * loading untouched.
     */
    private void loadComments(final String mode, final long cursor, final long targetCid) {
        boolean available = ConnectivityUtils.isNetworkAvailable(activity.getApplicationContext());
        if (!available) {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.network_not_available, Toast.LENGTH_SHORT);
            emptyView.showEmptyHint(comments.isEmpty(), R.string.no_comment, R.drawable.icon_no_comment);
            return;
        }
        // Checked after the network test, so the offline toast shows even while another load is
        // running.
        if (loading) {
            return;
        }
        loading = true;
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<CommentListResponse>() {

            @Override
            public void call(Subscriber<? super CommentListResponse> subscriber) {
                // Requests pages of 20. A targetCid of 0 is sent as null instead of "0".
                subscriber.onNext(CommentRepository.getInstance(activity.getApplicationContext()).fetchLatestComments(20,
                        mode, cursor, videoId, gcid, targetCid > 0 ? String.valueOf(targetCid) : null));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<CommentListResponse>() {
            @Override
            public void call(CommentListResponse response) {
                // Unlocks loading and stops both indicators before looking at the response, so a
                // null response does not leave the list stuck.
                loading = false;
                listView.stopRefresh();
                listView.stopLoadMore();
                if (response != null) {
                    // Only a non-null refresh response clears the list. A failed refresh keeps
                    // what was already shown.
                    if (mode.equals("refresh")) {
                        comments.clear();
                    }
                    List<CommentListResponse.CommentResp> list = response.conmments;
                    if (list != null && !list.isEmpty()) {
                        comments.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                    // hasMore turns load-more on. Otherwise setHasMore(false, ...) is passed
                    // whether more than five comments are now loaded.
                    if (response.hasMore) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setHasMore(false, comments.size() > 5);
                    }
                    // Scrolls only after a refresh that had a target, and only if that cid appears
                    // in the loaded page, adding the header offset. When extState is 2 it shows
                    // the comment_deleted toast instead of searching.
                    if (mode.equals("refresh") && targetCid > 0) {
                        if (response.extState != 2) {
                            for (int i = 0; i < comments.size(); i++) {
                                if (comments.get(i).cid == targetCid) {
                                    listView.setSelection(i + listView.getHeaderViewsCount());
                                    break;
                                }
                            }
                        } else {
                            ToastUtils.showToast(activity, R.string.comment_deleted, Toast.LENGTH_SHORT);
                        }
                    }
                }
                // Runs after every result, null included, so the empty view always matches the
                // final state of the list.
                if (comments.isEmpty()) {
                    emptyView.showEmpty(true, R.string.no_comment, R.drawable.icon_no_comment, AppUtils.dpToPx(activity, 6.0F), false);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void sendComment(final String content, final List<AtUser> atUserList,
                            final CommentInputView.SendResultCallback callback) {
        // The phone-binding detour is taken only when the network is up, the session has no phone
        // number, and either binding was never skipped or the configuration requires it. For
        // example, a user who skipped binding, with no requirement in the configuration, sends
        // directly.
        if (ConnectivityUtils.isNetworkAvailable(getContext()) && !UserSession.getInstance().hasPhoneNum()
                && (!PrefsHelper.isSkipBindPhone() || ConfigureManager.isBindRequired(activity))) {
            // 发表评论前需要先绑定手机号
            sendCallback = callback;
            pendingText = content;
            pendingAtUsers = atUserList;
            PhoneNumLoginActivity.startBindForResult(this, "comment", REQ_COMMENT_BIND_PHONE);
            return;
        }

        // The event type is "comment" for replies and "video" otherwise. The event is reported
        // before the request, whatever the outcome.
        String type = replyCommentId > 0 ? "comment" : "video";
        CommentAddEvent event = CommentAddEvent.create(gcid, videoId, type, "video", from);
        EventReporter.report(activity, event);

        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<CommentAddResponse>() {

            @Override
            public void call(Subscriber<? super CommentAddResponse> subscriber) {
                // replyCommentId is the field read when the background call runs, not a value
                // captured when sendComment was called.
                subscriber.onNext(CommentRepository.getInstance(activity.getApplicationContext())
                        .addComment(gcid, videoId, content, replyCommentId, atUserList));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<CommentAddResponse>() {
            @Override
            public void call(CommentAddResponse response) {
                // On success it clears the reply target and hint, bumps the count and title, and
                // reloads from the top. The refresh is skipped if another load is still running.
                if (response != null && response.result == 0) {
                    replyCommentId = 0;
                    replyUserName = "";
                    inputView.setHintText(getHintText());

                    commentCount++;
                    titleView.setText(getString(R.string.title_comment, commentCount));
                    loadComments("refresh", 0, 0);
                }
                // The caller always gets an answer: the server result, or -1 when there is no
                // response. The parked send state is dropped after that.
                callback.onResult(response != null ? response.result : -1);
                sendCallback = null;
                pendingText = null;
                pendingAtUsers = null;
            }
        });
    }


    @Override
    public void close() {
        if (null != listener) {
            AppUtils.toggleSoftInput(activity, false);
            listener.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the input view asked for the login, only its callback is told the outcome.
        // Otherwise this was a tap on a comment: success opens the keyboard and failure drops the
        // reply target, and either way the hint is rebuilt.
        if (requestCode == REQ_COMMENT_LOGIN) {
            if (null != loginCallback) {
                loginCallback.onLoginResult(resultCode == Activity.RESULT_OK);
                loginCallback = null;
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    inputView.showKeyboard();
                } else {
                    replyCommentId = 0;
                    replyUserName = "";
                }
                inputView.setHintText(getHintText());
            }
        } else if (requestCode == REQ_COMMENT_BIND_PHONE) {
            // After a successful binding the parked send is replayed through sendComment, which
            // checks the binding again. When binding fails, the input view is told the send was
            // cancelled.
            if (resultCode == Activity.RESULT_OK) {
                if (null != sendCallback) {
                    sendComment(pendingText, pendingAtUsers, sendCallback);
                }
            } else {
                if (null != sendCallback) {
                    sendCallback.onCancel();
                }
            }
        } else if (requestCode == REQ_COMMENT_AT_SELECT_USER) {
            // A cancelled pick, or one with no data, still reaches the callback, with uid 0 and a
            // null name. The callback is used only once.
            long uid = 0;
            String name = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                uid = data.getLongExtra("user_id", 0);
                name = data.getStringExtra("user_name");
            }
            if (atUserCallback != null) {
                atUserCallback.onUserPicked(uid, name);
                atUserCallback = null;
            }
        }
    }

    /**
     * Reads the outer comments list directly, so notifyDataSetChanged is enough after any change
     * to it. It also handles clicks on the avatar and the like area; each of these views carries
     * its CommentResp under view_tag_key.
     */
    private class CommentAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private LayoutInflater inflater;

        private CommentAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the item id, so ids change when entries are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;

            CommentListResponse.CommentResp resp;

            resp = comments.get(position);

            // A recycled view is reused only if its tag is this holder type. Any other tag makes a
            // fresh row inflate.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder2)) {
                holder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.item_comment_list_comment, parent, false);

                holder.avatar = (AvatarView) convertView.findViewById(R.id.avatar);
                holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.praiseCount = (TextView) convertView.findViewById(R.id.tv_praise_count);
                holder.commentText = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_comment);
                holder.originLayout = convertView.findViewById(R.id.rl_origin_comment);
                holder.originCommentText = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_origin_comment);
                holder.praiseIcon = (ImageView) convertView.findViewById(R.id.iv_praise);
                holder.praiseLayout = convertView.findViewById(R.id.ll_praise);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            // Falls back to the default head icon when the image URL is null or empty.
            if (!TextUtils.isEmpty(resp.userImg)) {
                holder.avatar.setAvatar(resp.userImg);
            } else {
                holder.avatar.setAvatar(R.drawable.default_head_icon);
            }

            // Shows the highest user type that UserInfo.maxTypeKey picks from the list.
            holder.avatar.setUserType(UserInfo.maxTypeKey(resp.userTypes));
            holder.userName.setText(resp.userName);
            // The like count gcount is formatted through DurationUtils.formatDuration.
            holder.praiseCount.setText(DurationUtils.formatDuration(context, resp.gcount));
            holder.avatar.setTag(R.id.view_tag_key, resp);
            holder.avatar.setOnClickListener(this);
            // Liked rows lose their click listener, so a comment can be liked only once from the
            // list. Unliked rows get the comment attached so onClick can find it.
            if (resp.isPraise) {
                holder.praiseIcon.setSelected(true);
                holder.praiseCount.setTextColor(context.getResources().getColor(R.color.comment_liked_text_color));
                holder.praiseLayout.setOnClickListener(null);
            } else {
                holder.praiseCount.setTextColor(context.getResources().getColor(R.color.comment_unlike_text_color));
                holder.praiseIcon.setSelected(false);
                holder.praiseLayout.setTag(R.id.view_tag_key, resp);
                holder.praiseLayout.setOnClickListener(this);
            }
            // Shows the comment trimmed, or an empty string when it is null.
            holder.commentText.setText(resp.comment != null ? resp.comment.trim() : "");
            List<CommentListResponse.CommentReplyResp> replayList = resp.replys;
            // Only the first entry of replys is shown, formatted with its user and content. A null
            // content becomes "".
            if (replayList != null && !replayList.isEmpty()) {
                holder.originLayout.setVisibility(View.VISIBLE);
                String original = (replayList.get(0).content != null ? replayList.get(0).content : "");
                original = activity.getString(R.string.origin_comment, replayList.get(0).user, original);
                holder.originCommentText.setText(original);
            } else {
                holder.originLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Views without a CommentResp tag are ignored, so a stale or foreign click does
            // nothing.
            Object tag = v.getTag(R.id.view_tag_key);
            if (tag == null || !(tag instanceof CommentListResponse.CommentResp)) {
                return;
            }
            CommentListResponse.CommentResp resp = (CommentListResponse.CommentResp) tag;
            switch (v.getId()) {
                case R.id.avatar: {
                    AvatarClickEvent event = AvatarClickEvent.create("video", "comment", resp.uid);
                    EventReporter.report(activity, event);
                    OtherUserCenterActivity.start(context, resp.uid);
                    break;
                }
                case R.id.ll_praise: {
                    // The flag and count change locally before reportPlay is called, so the row
                    // redraws as liked at once and getView removes the listener, which stops
                    // repeat taps.
                    if (!resp.isPraise) {
                        resp.isPraise = true;
                        resp.gcount += 1;
                        adapter.notifyDataSetChanged();
                        playPraiseAnimation(v);
                        CommentRepository.getInstance(activity.getApplicationContext()).reportPlay(gcid, videoId, resp.cid, resp.uid);
                    }
                    break;
                }
            }
        }

        private class ViewHolder2 {
            AvatarView avatar;
            TextView userName;
            TextView praiseCount;
            TextViewFixTouchConsume commentText;
            View originLayout;
            TextViewFixTouchConsume originCommentText;
            ImageView praiseIcon;
            View praiseLayout;
        }
    }


    /**
     * Replaced by a new FrameAnimator on each like; only the latest one is kept.
     */
    private FrameAnimator praiseAnimator;
    /**
     * The 38 frames are played in order at 35 ms each, about 1.3 s in total.
     */
    private int[] likeFrames = new int[]{
            R.drawable.comment_like_00, R.drawable.comment_like_01, R.drawable.comment_like_02,
            R.drawable.comment_like_03, R.drawable.comment_like_04, R.drawable.comment_like_05,
            R.drawable.comment_like_06, R.drawable.comment_like_07, R.drawable.comment_like_08,
            R.drawable.comment_like_09, R.drawable.comment_like_10, R.drawable.comment_like_11,
            R.drawable.comment_like_12, R.drawable.comment_like_13, R.drawable.comment_like_14,
            R.drawable.comment_like_15, R.drawable.comment_like_16, R.drawable.comment_like_17,
            R.drawable.comment_like_18, R.drawable.comment_like_19, R.drawable.comment_like_20,
            R.drawable.comment_like_21, R.drawable.comment_like_22, R.drawable.comment_like_23,
            R.drawable.comment_like_24, R.drawable.comment_like_25, R.drawable.comment_like_26,
            R.drawable.comment_like_27, R.drawable.comment_like_28, R.drawable.comment_like_29,
            R.drawable.comment_like_30, R.drawable.comment_like_31, R.drawable.comment_like_32,
            R.drawable.comment_like_33, R.drawable.comment_like_34, R.drawable.comment_like_35,
            R.drawable.comment_like_36, R.drawable.comment_like_37,};

    /**
     * v is the like area; its icon is found inside it. If the icon is not visible, as during an
     * earlier run that hid it, nothing plays, so runs on the same row never overlap.
     */
    private void playPraiseAnimation(final View v) {
        final ImageView iv = (ImageView) v.findViewById(R.id.iv_praise);
        if (iv.getVisibility() != View.VISIBLE) {
            return;
        }

        final int ANIM_CANVAS_WIDTH = getResources().getDimensionPixelSize(R.dimen.comment_praise_anim_width);
        final int ANIM_CANVAS_HEIGHT = getResources().getDimensionPixelSize(R.dimen.comment_praise_anim_height);
        final int PRAISE_ICON_WIDTH = getResources().getDimensionPixelSize(R.dimen.comment_praise_width);
        final int PRAISE_ICON_HEIGHT = getResources().getDimensionPixelSize(R.dimen.comment_praise_height);

        int[] location = new int[2];
        // The overlay is added to the window's decor view and placed by margins from the icon's
        // window position: it is centred horizontally on the icon and its bottom lines up with the
        // icon's bottom. For example, an icon at (100, 500) of size 20x20 with a 60x80 canvas
        // gives left 100 + (20 - 60) / 2 = 80 and top 500 + 20 - 80 = 440.
        iv.getLocationInWindow(location);

        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView animView = new ImageView(activity);
        rootView.addView(animView);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) animView.getLayoutParams();
        lp.width = ANIM_CANVAS_WIDTH;
        lp.height = ANIM_CANVAS_HEIGHT;
        lp.leftMargin = location[0] + (PRAISE_ICON_WIDTH - ANIM_CANVAS_WIDTH) / 2;
        lp.topMargin = location[1] + PRAISE_ICON_HEIGHT - ANIM_CANVAS_HEIGHT;
        animView.setLayoutParams(lp);

        praiseAnimator = new FrameAnimator(animView, likeFrames, 35, false);
        praiseAnimator.setListener(new FrameAnimator.AnimationListener() {
            @Override
            public void onStart() {
                // Hides the real icon while the frames play. onStop removes the overlay, if it is
                // still attached, and shows the icon again.
                iv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStop() {
                if (animView.getParent() != null) {
                    ((ViewGroup) animView.getParent()).removeView(animView);
                }
                iv.setVisibility(View.VISIBLE);
            }
        });
        praiseAnimator.start();
    }

}
