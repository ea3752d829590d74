/*
 * Shows one short video above its paged comment list, with an input bar for posting comments or
 * replies and buttons to like and report the video. onCreate takes the video from saved state or
 * intent extras; if only an id is given, it asks ShortVideoManager for the video and waits for a
 * VideoEvent before building anything. setupVideo builds the views, then bindVideo starts the
 * first comment load through CommentLoader. Results come back as EventBus events (comments,
 * recommendations, login, user and prize), handled only between onResume and onPause. The comments
 * list, the loadingComments flag, commentId as reply target and viewsReady are shared across these
 * handlers.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;
import com.cyvolio.shortvideo.model.CommentController;
import com.cyvolio.shortvideo.model.ConnectivityHelper;
import com.cyvolio.shortvideo.model.ImageLoader;
import com.cyvolio.shortvideo.prize.PrizeManager;
import com.cyvolio.shortvideo.prize.event.PrizeEvent;
import com.cyvolio.shortvideo.report.ReportSender;
import com.cyvolio.shortvideo.report.event.GoldStatBuilder;
import com.cyvolio.shortvideo.report.event.VideoExposureEvent;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.user.event.LoginEvent;
import com.cyvolio.shortvideo.user.event.UserEvent;
import com.cyvolio.shortvideo.utils.AnimationHelper;
import com.cyvolio.shortvideo.common.widget.dialog.LoadingDialog;
import com.cyvolio.shortvideo.helper.AppActions;
import com.cyvolio.shortvideo.utils.DisplayUtils;
import com.cyvolio.shortvideo.utils.LogUtils;
import com.cyvolio.shortvideo.utils.NetworkUtil;
import com.cyvolio.shortvideo.utils.NumberFormatUtil;
import com.cyvolio.shortvideo.utils.ToastUtil;
import com.cyvolio.shortvideo.video.CommentLoader;
import com.cyvolio.shortvideo.video.VideoFrameLayout.FullscreenListener;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoItemView;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.VideoFrameLayout;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.video.event.CommentListEvent;
import com.cyvolio.shortvideo.video.event.RecommendEvent;
import com.cyvolio.shortvideo.video.event.VideoEvent;
import com.cyvolio.shortvideo.video.player.PlayerManager;
import com.cyvolio.shortvideo.video.player.SimpleVideoView;
import com.cyvolio.shortvideo.view.EmptyView;
import com.cyvolio.shortvideo.view.RecommendView;
import com.cyvolio.shortvideo.view.RefreshListView;
import com.cyvolio.shortvideo.view.dialog.CheckDialog;
import com.cyvolio.shortvideo.view.dialog.DialogBuilder;
import com.cyvolio.shortvideo.view.dialog.PrizeDialog;
import com.cyvolio.shortvideo.view.dialog.ReportDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentActivity extends BaseActivity implements FullscreenListener,
		View.OnClickListener {
	
	final String logTag = VideoCommentActivity.class.getSimpleName();
	
	FrameLayout contentFrame;
	private ShortVideoItemView itemView;
	VideoFrameLayout videoFrame;
	private EmptyView emptyView;
	
	RefreshListView listView;
	private TextView commentCountView;
	View recommendContainer;
	RecommendView recommendView;
	
	private View loadingView;
	private TextView statusText;
	private ImageView statusIcon;
	
	private LinearLayout commentBar;
	private LinearLayout toolbarLayout;
	private View likeButton;
	private View replyBar;
	private ImageView headIcon;
	private TextView replyText;
	
	EditText inputEdit;
	TextView sendButton;
	private View inputPanel;
	
	/**
	 * Number of comments asked for per page; a returned page of exactly this size is what keeps
	 * pull-to-load-more enabled.
	 */
	private final int pageSize = 20;
	
	private LoadingDialog progressDialog;
	
	ShortVideo video;
	List<VideoCommentListResponse.CommentResp> comments;
	CommentListAdapter commentAdapter;
	private CommentController commentController;
	
	String replyUrl;
	String replyName;
	String replyComment;
	
	private String fromSource;
	private String tagName;
	private CheckDialog goldDialog;
	
	PrizeDialog prizeDialog;
	
	private int action;
	
	AnimationHelper animHelper;
	
	/**
	 * Playback position handed to playVideo; -1 means the video is not started automatically when
	 * bound.
	 */
	long position;

	boolean loadingComments = false;
	/**
	 * Id of the comment being replied to; 0 means the next send posts a top-level comment.
	 */
	Long commentId = 0l;
	boolean posting = false;
	boolean loaded = false;
	
	/**
	 * Becomes true only at the end of initViews; the key, touch, back and pause handlers check it
	 * because they use views that do not exist before then.
	 */
	private boolean viewsReady = false;
	
	/**
	 * Only the video id goes into the intent, with action 1 and source "own", so onCreate takes
	 * the remote-query path. The new-task flag lets a context that is not an activity start it.
	 */
	public static Intent createVideoIdIntent(Context context, int action,
			Uri uri, String title, String videoName, String videoId) {
		Intent intent = new Intent(context, VideoCommentActivity.class);
		intent.putExtra("videoId", videoId);
		intent.putExtra("action", 1);
		intent.putExtra("from", "own");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Request code 201; the caller gets back the position, playing state and video put together by
	 * finishWithResult.
	 */
	public static void startForResult(Activity activity, ShortVideo video,
			String from, String tag, long position) {
		Intent intent = new Intent(activity, VideoCommentActivity.class);
		intent.putExtra("video", video);
		intent.putExtra("action", 1);
		intent.putExtra("from", from);
		intent.putExtra("tag", tag);
		intent.putExtra("position", position);
		activity.startActivityForResult(intent, 201);
	}

	// opens the page with the reply input prepared for the comment of the given message
	public static void startForReply(Context context, ShortVideo video,
			String from, String tag, MessageResponse.MessageDTO message) {
		if (video != null && message != null) {
			Intent intent = new Intent(context, VideoCommentActivity.class);
			intent.putExtra("video", video);
			intent.putExtra("url", message.headIconUrl);
			intent.putExtra("comment", message.title);
			// sourceId must parse as a long; if it does not, the method returns without starting
			// anything.
			try {
				intent.putExtra("cid", Long.valueOf(message.sourceId).longValue());
			} catch (Exception e) {
				return;
			}
			intent.putExtra("name", message.userName);
			intent.putExtra("action", 2);
			intent.putExtra("from", from);
			intent.putExtra("tag", tag);
			// -1 tells bindVideo not to schedule automatic playback for a reply.
			intent.putExtra("position", -1L);
			context.startActivity(intent);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_comment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animHelper = new AnimationHelper(this);
		ShortVideo video = null;
		// A saved bundle takes precedence over the intent when the activity is recreated.
		if (savedInstanceState != null) {
			video = (ShortVideo) savedInstanceState.getSerializable("video");
			action = savedInstanceState.getInt("action", 0);
			position = savedInstanceState.getLong("position", -1);
			fromSource = savedInstanceState.getString("from");
			tagName = savedInstanceState.getString("tag");
		} else {
			if (getIntent() == null) {
				Log.e(logTag, "intent is null");
				finish();
				return;
			}
			video = (ShortVideo) getIntent()
					.getSerializableExtra("video");
			action = getIntent().getIntExtra("action", 0);
			position = getIntent().getLongExtra("position", -1);
			fromSource = getIntent().getStringExtra("from");
			tagName = getIntent().getStringExtra("tag");
			// Without a video extra, the id path queries the server, shows a loading empty view
			// and returns; setupVideo then runs from the VideoEvent handler. Position 0 (not -1)
			// there lets the video auto-play once bound.
			if(video == null){
				String id = getIntent().getStringExtra("videoId");
				if(id != null && !TextUtils.isEmpty(id)){
					queryVideo(Long.parseLong(id));
					position = 0;
					tagName = "";
					emptyView = (EmptyView) findViewById(R.id.emptyview);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setEmpty(true, R.string.comment_emptyview_loading);
					return;
				}else{
					finish();
					return;
				}
			}
		}
		
		// Positions above 1000 are reduced by 1000, e.g. 5300 becomes 4300; finishWithResult
		// applies the same reduction to what it returns.
		if(position > 1000) {
			position = position - 1000;
		}
		setupVideo(action, video);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("video", video);
		super.onSaveInstanceState(outState);
	}
	
	private void queryVideo(long videoId) {
		ShortVideoManager.getInstance(this).queryRemoteVideo(videoId);
	}
	
	/**
	 * Answer to queryVideo: hides the loading empty view and runs the same setup as a direct open,
	 * with the action read in onCreate.
	 */
	public void onEventMainThread(VideoEvent event) {
		emptyView.setVisibility(View.GONE);
		setupVideo(action, event.video);
	}

	/**
	 * The comments list must exist before bindVideo clears it. In reply mode (action 2) the reply
	 * target comes from the intent and the input is opened before the video is bound. The
	 * controller must exist before bindVideo and before any share or activity result.
	 */
	private void setupVideo(int action, ShortVideo video) {
		comments = new ArrayList<VideoCommentListResponse.CommentResp>();
		initData();
		initViews();
		if (action == 2) {
			commentId = getIntent().getLongExtra("cid", 0);
			replyUrl = getIntent().getStringExtra("url");
			replyName = getIntent().getStringExtra("name");
			replyComment = getIntent().getStringExtra("comment");
			showInput(true);
		}
		commentController = new CommentController(this);
		commentController.init();
		bindVideo(video);
		
		List<ShortVideo> videos = new ArrayList<ShortVideo>();
		videos.add(video);
		reportExposure(videos);
	}
	
	/**
	 * Only videos with status 1 can be shared; any other status shows a toast.
	 */
	void shareVideo(int channel, ShortVideo video, boolean fullscreen) {
		if (video != null) {
			if (video.status != 1) {
				ToastUtil.show(this, R.string.slide_status_prompt_video_desc);
			} else {
				commentController.share(video, channel, fullscreen, "comment", tagName);
			}
		}
	}
	
	private void initData() {
	}
	
	/**
	 * Input views are wired first and the video views last; viewsReady is set only after all of
	 * them exist.
	 */
	private void initViews() {
		contentFrame = (FrameLayout) findViewById(R.id.frame_activity_content);
		initInputViews();
		
		findViewById(R.id.text_statustext).setVisibility(View.GONE);
		loadingView = findViewById(R.id.loadingview);
		loadingView.setVisibility(View.VISIBLE);
		statusIcon = (ImageView) findViewById(R.id.img_statusicon);
		statusIcon.setImageResource(R.drawable.ic_video_loading);
		
		statusText = (TextView) findViewById(R.id.text_statustext);
		statusText.setText(R.string.loading);
		
		toolbarLayout = (LinearLayout) findViewById(R.id.layout_toolbar);
		commentBar = (LinearLayout) findViewById(R.id.layout_comment);
		commentBar.setVisibility(View.VISIBLE);
		
		initListView();
		
		initVideoViews();
		viewsReady = true;
	}
	
	private void initVideoViews() {
		itemView = (ShortVideoItemView) findViewById(R.id.video_item_view);
		itemView.setVisibility(View.VISIBLE);
		// Fixes the item's height to the player's default height for this screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				SimpleVideoView.getDefaultHeight(this));
		itemView.setLayoutParams(params);
		itemView.setVideoRePlayListener(new VideoReplayListener(this));
		itemView.setVideoShareListener(new ShareListener(this));
		itemView.setVideoClickListener(new VideoClickListener(this));

		videoFrame = (VideoFrameLayout) findViewById(R.id.video_frame_layout);
		videoFrame.getViewShareView()
				.setShareItemListener(new ShareItemListener(this));
		videoFrame.setOnFullscreenListener(this);
		videoFrame
				.setPlayPageCallback(new PlayPageCallback(this));
	}
	
	private void initInputViews() {
		replyBar = findViewById(R.id.layout_reply_bar);
		headIcon = (ImageView) replyBar.findViewById(R.id.img_usericon);
		replyText = (TextView) replyBar.findViewById(R.id.text_comment);
		sendButton = (TextView) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		inputPanel = findViewById(R.id.layout_input_panel);
		likeButton = inputPanel.findViewById(R.id.btn_like);
		likeButton.setOnClickListener(this);
		inputPanel.findViewById(R.id.btn_report).setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.edit_input);
		// Caps typed comments at 140 characters.
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				140) });
		inputEdit.addTextChangedListener(new InputTextWatcher(this));
		inputEdit.setOnFocusChangeListener(new FocusChangeListener(this));
	}
	
	private void initListView() {
		// listView
		listView = (RefreshListView) findViewById(R.id.list_video);
		commentAdapter = new CommentListAdapter(this, this);
		listView.setAdapter(commentAdapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setRefreshingText(R.string.loading);

		listView.setPullPrivateEnable(false);
		// Load-more starts enabled; each comment result then enables or disables it depending on
		// whether a full page came back.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.resetState();

		listView.setOnRefreshListener(new RefreshListener(this));
		// Because of this header, list positions are offset by the header count, which
		// onCommentItemClick subtracts.
		listView.addHeaderView(createHeaderView());
		// longpress
		listView.setOnItemLongClickListener(new CommentLongClickListener(this));
	}
	
	private View createHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.header_video_comment, null);
		
		commentCountView = (TextView) headerView.findViewById(R.id.text_reply_count);
		
		recommendContainer = headerView.findViewById(R.id.layout_recommends);
		// Recommendations stay hidden until a RecommendEvent fills them.
		recommendContainer.setVisibility(View.GONE);
		recommendView = (RecommendView) recommendContainer.findViewById(R.id.layout_videolist);
		recommendView.setOnItemClickListener(new RecommendClickListener(this));
		return headerView;
	}

	/**
	 * A null video closes the page. Otherwise it clears old comments, shows the loading state,
	 * binds the video and asks for the first page ("refresh", pull time 0).
	 */
	private void bindVideo(ShortVideo avideo) {
		// show loading layout
		if(avideo == null){
			finish();
			return;
		}
		loaded = false;
		comments.clear();
		commentAdapter.notifyDataSetChanged();
		showEmptyState(true, false);

		video = avideo;
		setTitleText(video.title);
		itemView.bind(video, -1, VideoListCategory.Comment, false);

		videoFrame.setCategory(VideoListCategory.Comment);
		videoFrame.setTagName(tagName);
		videoFrame.setOnFullscreenListener(this);
		likeButton.setSelected(video.isLiked);
		loadComments("refresh", 0);
		// Auto-play is scheduled 500 ms later only for a video not yet played and a position other
		// than -1.
		if(!video.isPlayed && position != -1){
			Handler handler = new Handler();
			handler.postDelayed(new DelayedLoadRunnable(this), 500);
		}
	}
	
	/**
	 * Offline only shows a toast. Otherwise current playback is stopped, and either the
	 * mobile-data prompt is shown (not on Wi-Fi and mobile playback not allowed) or the saved
	 * position is stored and playback starts.
	 */
	void playVideo(long position) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (itemView != null) {
			Uri uri = Uri.parse(video.videoUrl);
			String title = video.title;
			videoFrame.stopPlaying();
			if (!NetworkUtil.isWifi(this) && !ConnectivityHelper.isMobileAllowed()) {
				showMobileDataDialog(itemView, uri, title);
			} else {
				PlayerManager.getInstance().savePosition(position);
				videoFrame.playVideo(itemView, uri, position, title,
						-1, true);
			}
		}
	}

	/**
	 * Any earlier prompt still held in goldDialog is dismissed first. The checkbox starts at the
	 * current mobile-data permission and is read by GoldDialogListener on confirm; the negative
	 * button only closes.
	 */
	private void showMobileDataDialog(final ShortVideoItemView itemView,
			final Uri uri, final String title) {
		DialogBuilder builder = new DialogBuilder(this);
		if(goldDialog != null && goldDialog.isShowing()) {
			goldDialog.dismiss();
		}
		
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_checkbox, null, false);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		checkbox.setChecked(ConnectivityHelper.isMobileAllowed());
		
		goldDialog = builder
				.setTitle(R.string.player_use_mobile_title)
				.setMessage(R.string.player_use_mobile_desc)
				.setView(view)
				.setNegativeButton(R.string.no_long,
						null)
				.setPositiveButton(R.string.go_on,
						new GoldDialogListener(this, checkbox, itemView, uri, title)).create();
		goldDialog.show();
	}
	
	/**
	 * Offline: toasts and shows the failure state if there are no comments, without setting the
	 * busy flag. Otherwise loadingComments blocks overlapping requests until the CommentListEvent
	 * handler clears it. Results arrive asynchronously as that event.
	 */
	void loadComments(String action, long pulltime) {
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.no_network,
					Toast.LENGTH_SHORT).show();
			showEmptyState(false, comments.isEmpty());
			return;
		}
		if (loadingComments) {
			return;
		}
		loadingComments = true;
		CommentLoader.getInstance().load(getApplicationContext(), pageSize, action, pulltime, video, fromSource, tagName);
	}
	
	/**
	 * Builds the list as an optional head section (a type 2 marker then headResp comments, only
	 * when the list is empty) and a page section (one type 1 marker then page comments). Example:
	 * refresh with 3 head and 20 page comments gives 25 entries with load-more on; a following
	 * page of 7 adds no marker, gives 32 entries and turns load-more off.
	 */
	public void onEventMainThread(CommentListEvent event) {
		loadingComments = false;
		listView.stopRefresh();
		listView.resetState();
		if(event.success) {
			VideoCommentListResponse.CommentResp resp;
			if (event.action.equals("refresh")) {
				comments.clear();
			}
			boolean hasHistory = false;
			if(comments.isEmpty() && event.headResp != null) {
				List<VideoCommentListResponse.CommentResp> tmp = event.headResp.getComments();
				if(tmp != null && !tmp.isEmpty()) {
					resp = new VideoCommentListResponse.CommentResp();
					resp.type = 2;
					comments.add(resp);
					comments.addAll(tmp);
				}
			}

			List<VideoCommentListResponse.CommentResp> tmp = (event.pageResp == null ? null
					: event.pageResp.getComments());
			// An empty or missing page hides the comment count and ends load-more.
			if (tmp == null || tmp.isEmpty()) {
				commentCountView.setVisibility(View.GONE);
				listView.setPullLoadEnable(false);
			} else {

				// Ensures only one type 1 marker, even after several pages.
				for(VideoCommentListResponse.CommentResp item : comments) {
					if(item.type == 1) {
						hasHistory = true;
						break;
					}
				}
				if(!hasHistory) {
					resp = new VideoCommentListResponse.CommentResp();
					resp.type = 1;
					comments.add(resp);
				}

				comments.addAll(tmp);
				listView.setPullLoadEnable(tmp.size() == pageSize);
				// 更新评论数统计
				commentCountView.setText(getResources().getQuantityString(
						R.plurals.video_comment_count, event.pageResp.rcount,
						NumberFormatUtil.format(this, event.pageResp.rcount)));
				commentCountView.setVisibility(View.VISIBLE);
			}
		}
		// Runs on failure too, so the list and the empty state are refreshed either way.
		commentAdapter.notifyDataSetChanged();
		
		showEmptyState(false, comments.isEmpty());
		
	}
	
	/**
	 * Loading shows the loading view with text and no icon. Otherwise the failure icon and text
	 * appear only when there are no comments and no visible recommendations, so recommendations
	 * count as content.
	 */
	private void showEmptyState(boolean loading, boolean empty) {
		if (loading) {
			loadingView.setVisibility(View.VISIBLE);
			statusIcon.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(R.string.loading);
		} else {
			loadingView.setVisibility(View.GONE);
			if (empty && recommendContainer.getVisibility() != View.VISIBLE) {
				statusIcon.setVisibility(View.VISIBLE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(R.string.loading_failed);
			} else {
				statusText.setVisibility(View.GONE);
				statusIcon.setVisibility(View.GONE);
				statusText.setText("");
			}
		}
	}
	
	/**
	 * Asks for confirmation; DeleteCommentListener does the deletion with the given ids.
	 */
	void showDeleteDialog(final String gcid, final long cid,
			final VideoCommentListResponse.CommentResp comment) {
		new DialogBuilder(this).setTitle(R.string.comment_action)
				.setMessage(R.string.delete_comment_confirm)
				.setPositiveButton(R.string.confirm,
						new DeleteCommentListener(this, comment, gcid, cid))
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	public void onCommentItemClick(int position) {
		// Turns the list row into a comments index, e.g. with one header row 3 becomes index 2.
		position = position - listView.getHeaderViewsCount();
		if (comments == null) {
			return;
		}
		if (position < 0 || position >= comments.size()) {
			return;
		}
		VideoCommentListResponse.CommentResp comment = comments.get(position);
		// Marker entries (type 1 or 2) open no menu.
		if (comment.type != 0) {
			return;
		}

		// The menu is always reply, then report or delete, then copy; isSelf tells the listener
		// which action the middle entry means.
		int i = 2;
		CharSequence[] items = new CharSequence[3];
		items[0] = getString(R.string.reply);
		items[i] = getString(R.string.copy);
		if (comment.uid != UserManager.getInstance(this).getUid()) {
			items[1] = getString(R.string.report);
			showCommentMenu(items, comment, false);
		} else {
			items[1] = getString(R.string.delete);
			showCommentMenu(items, comment, true);
		}
	}

	public void showCommentMenu(CharSequence[] items,
			VideoCommentListResponse.CommentResp comment, final boolean isSelf) {
		new DialogBuilder(this).setItems(items,
				new CommentMenuListener(this, comment, isSelf)).create()
				.show();
	}

	/**
	 * Empty text does nothing. Not logged in: the text is kept in the input and login starts with
	 * request code 0, and onActivityResult sends again on success. Whitespace-only text shows a
	 * toast. A real send disables the send button and passes commentId, so it is a reply when
	 * commentId is not 0.
	 */
	public void sendComment(String text) {
		if (!TextUtils.isEmpty(text)) {
			if (!UserManager.getInstance(this).isLogin()) {
				inputEdit.setText(text);
				Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("action", 1);
				startActivityForResult(i, 0);
			} else {
				if(!TextUtils.isEmpty(text.trim())) {
					sendButton.setEnabled(false);
					posting = true;
					CommentLoader.getInstance().send(getApplicationContext(), video.gcid, video.videoId, text,
							commentId, getIntent().getStringExtra("from"), getIntent().getStringExtra("tag"));
				} else {
					Toast.makeText(VideoCommentActivity.this, R.string.toast_blank_only, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private void setTitleText(String title) {
		getSupportActionBar().setTitle(title);
	}
	
	/**
	 * Showing expands the input to at most four lines, focuses it, opens the keyboard and swaps
	 * the like/report panel for the send button. The reply bar appears only when replyUrl is set.
	 * Hiding reverses this.
	 */
	void showInput(boolean show) {
		if (show) {
			if(!TextUtils.isEmpty(replyUrl)) {
				replyBar.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(this).load(replyUrl, 0, 0,
						R.drawable.default_small_photo, headIcon, true);
				if(!TextUtils.isEmpty(replyComment)) {
					replyText.setText(replyComment);
				}
				if(!TextUtils.isEmpty(replyName)) {
					inputEdit.setHint(getString(R.string.input_hint_reply, replyName));
				}
			} else {
				replyBar.setVisibility(View.GONE);
				inputEdit.setHint(R.string.input_hint_comment);
			}
			inputEdit.setMaxLines(4);
            inputEdit.setLines(1); //将lines恢复为默认值
            inputEdit.setEllipsize(TextUtils.TruncateAt.END);
			inputEdit.requestFocus();
			DisplayUtils.showKeyboard(this, true);
			sendButton.setVisibility(View.VISIBLE);
			inputPanel.setVisibility(View.GONE);
		} else {
			
			DisplayUtils.showKeyboard(this, false);
			replyBar.setVisibility(View.GONE);
			inputEdit.setMaxLines(1); //否则输入框会保持在弹开输入键盘时的四行，而非只显示第一行
			inputEdit.setSelection(inputEdit.length()); //否则在多行输入框中输入并保留的文字会从首行开始显示，需将光标置于尾部以重新从尾行显示
			sendButton.setVisibility(View.GONE);
			inputPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fullscreen hides the list and comment bar, forces landscape and hides the status bar, tint
	 * and action bar; onExitFullscreen undoes each step.
	 */
	@Override
	public void onEnterFullscreen(boolean landscape) {
		listView.setVisibility(View.GONE);
		commentBar.setVisibility(View.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_FULLSCREEN);

		if (systemBarTint != null) {
			systemBarTint.hide();
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	@Override
	public void onExitFullscreen(boolean landscape) {
		listView.setVisibility(View.VISIBLE);
		commentBar.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_VISIBLE);

		if (systemBarTint != null) {
			systemBarTint.show();
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().show();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!viewsReady){
			return super.dispatchKeyEvent(event);
		}
		
		// Back on key release: while playing, it pauses and collapses the input; otherwise it
		// collapses an open input (send button visible). Either way the key is consumed, so
		// leaving takes another back press.
		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (videoFrame != null
					&& videoFrame.getVideoView().isPlaying()) {
				videoFrame.getVideoView().pause();
				showInput(false);
				return true;
			} else if(sendButton.getVisibility() == View.VISIBLE) {
				showInput(false);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!viewsReady){
			return super.dispatchTouchEvent(ev);
		}
		
		View v = getCurrentFocus();
		if (v != null
				&& (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
				&& v instanceof EditText) {
			// Converts the raw screen touch into the focused field's parent coordinates (raw −
			// screen position + left/top). Example: field at screen x 100 with left 20 and touch
			// rawX 90 gives x 10, which is < 20, so the input collapses. The event is still passed
			// on afterwards.
			int[] l = { 0, 0 };
			v.getLocationOnScreen(l);
			float x = ev.getRawX() + v.getLeft() - l[0];
			float y = ev.getRawY() + v.getTop() - l[1];
			if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
					|| y > v.getBottom())
				showInput(false);
			else
				showInput(true);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the login started by sendComment; all other results go to the comment
		// controller.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				sendComment(inputEdit.getText().toString().trim());
			}
		} else if(commentController != null) {
			commentController.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Once views exist, leaving returns playback state to the caller. Before that, for example
		// while waiting for the remote video, the default back behaviour applies.
		if (viewsReady) {
			finishWithResult();
		} else {
			super.onBackPressed();
		}
	}
	
	// hands the playback state back to the caller
	private void finishWithResult() {
		Intent intent = new Intent();
		long currentPosition = videoFrame.getCurrentPosition();
		// Same 1000 reduction as in onCreate, e.g. 8000 is returned as 7000.
		intent.putExtra("position", currentPosition > 1000 ? currentPosition - 1000 : currentPosition);
		intent.putExtra("playing", videoFrame.getVideoView().isPlaying());
		intent.putExtra("video", video);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, so the event handlers only get events posted while the
		// page is in the foreground.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(viewsReady) {
			pauseVideo();
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Acts only when an item is playing: pauses, resets position to 0, hides the share view and
	 * stops playback.
	 */
	private void pauseVideo() {
		if(videoFrame != null && videoFrame.getPlayingVideoItemView() != null) {
			if(videoFrame.getVideoView().isPlaying()) {
				videoFrame.getVideoView().pause();
			}
			position = 0;
			videoFrame.getViewShareView().updateVisibility(false, 1);
			videoFrame.stopPlaying();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(listView != null){
			// Restores portrait if left in fullscreen, then stops playback; skipped if setup never
			// finished.
			if(viewsReady && videoFrame != null){
				if(videoFrame.getVideoView().isFullscreen()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				videoFrame.stopPlaying();
			}
		}
	}
	
	/**
	 * Sends one exposure report per video, labelled "comment" with the tag, then one batch
	 * exposure call for the whole list; null or empty does nothing.
	 */
	private void reportExposure(List<ShortVideo> videos) {
		if(videos != null && !videos.isEmpty()) {
			for(ShortVideo video : videos) {
				ReportSender.send(this,
						VideoExposureEvent.build(this, video, "comment", tagName));
			}
			ShortVideoManager.getInstance(getApplicationContext()).expoVideo(videos, "comment", tagName);
		}
	}
	
	/**
	 * Fills and fades in the recommendations, then recomputes the empty state because visible
	 * recommendations suppress the failure message.
	 */
	public void onEventMainThread(RecommendEvent event) {
		LogUtils.d(logTag, "recommend video received");
		recommendView.setList(event.videos);
		recommendContainer.clearAnimation();
		animHelper.fadeIn(recommendContainer);
		recommendContainer.setVisibility(View.VISIBLE);
		showEmptyState(false, comments.isEmpty());
		reportExposure(event.videos);
	}
	
	/**
	 * Code 0 clears the input and reply target and reloads comments from the top. Any other code
	 * toasts and re-enables send only if text remains. This is the only place posting is cleared
	 * and the send button re-enabled.
	 */
	public void onEventMainThread(LoginEvent event) {
		posting = false;
		switch (event.code) {
		case 0:
				resetInput();
				loadComments("refresh", 0);
			break;
		default:
			Toast.makeText(this, R.string.toast_login_fail, Toast.LENGTH_SHORT)
					.show();
			sendButton.setEnabled(inputEdit.getText().length() != 0);
			break;
		}
	}
	
	/**
	 * Clearing the reply fields makes showInput hide the reply bar, and commentId 0 makes the next
	 * send a top-level comment.
	 */
	final void resetInput() {
		replyUrl = "";
		replyComment = "";
		replyName = "";
		inputEdit.clearFocus();
		inputEdit.setText("");
		inputEdit.setHint(R.string.input_hint_comment);
		showInput(false);
		commentId = 0l;
	}
	
	public void onEventMainThread(UserEvent event) {
		prizeDialog = new PrizeDialog(this, true);
		prizeDialog.setListener(new PrizeDialogListener(this));
		prizeDialog.show();
	}
	
	/**
	 * On success, result 0 opens the result screen with the score plus the gold-pieces text, 1
	 * opens it with an empty name, and -1 closes the progress dialog. Results 0 and 1 are also
	 * reported as newer or own_goldpieces with win or no_win. Any success disables PrizeManager;
	 * failure only closes the progress dialog.
	 */
	public void onEventMainThread(PrizeEvent event) {
		if (event.success) {
			if (event.result == 0) {
				Intent i = new Intent(this, PrizeResultActivity.class);
				i.putExtra("prize_name", event.prize.prizeScore + getString(R.string.goldpieces));
				startActivity(i);
			} else if (event.result == 1) {
				Intent i = new Intent(this, PrizeResultActivity.class);
				i.putExtra("prize_name", "");
				startActivity(i);
			} else if (event.result == -1) {
				dismissProgress();
			}
			
			if (event.result == 0
					|| event.result == 1) {
				// 输出新手和非新手中奖与未中奖的日志
				String type = event.newer ? "newer"
						: "own_goldpieces";
				String result = event.result == 0 ? "win"
						: "no_win";
				ReportSender.send(getApplicationContext(),
						GoldStatBuilder.build(getApplicationContext(), type, result));
			}
			
			PrizeManager.getInstance(getApplicationContext()).setEnabled(false);
		} else {
			dismissProgress();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_report:
			// Report is offered only for videos with status 1.
			if(video != null) {
				if(video.status != 1) {
					showToast(R.string.slide_status_prompt_video_desc);
				} else {
					new ReportDialog(this, R.string.video_action,
							CommentController.reportTitles, CommentController.reportValues,
							new ReportListener(this)).show();
				}
			}
			break;
		case R.id.btn_like:
			// Liking is one-way: the video and button are marked liked locally before the server
			// call, and a repeated tap only shows a toast.
			if(video.isLiked) {
				ToastUtil.show(this, R.string.like_repeat);
			} else {
				video.isLiked = true;
				likeButton.setSelected(true);
				ShortVideoManager.getInstance(this).praiseVideo(video.videoId,
						video.gcid);
			}
			break;
		case R.id.btn_send:
			sendComment(inputEdit.getText().toString().trim());
			break;
		}
	}
	
	/**
	 * Clearing the reference makes the next showProgress build a new dialog.
	 */
	private void dismissProgress() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
	}
	
	/**
	 * Does nothing while finishing; otherwise reuses the existing dialog, updating its message.
	 */
	final void showProgress(String message) {
		if (!isFinishing()) {
			if(progressDialog == null) {
				progressDialog = AppActions.createProgressDialog(this, message);
				progressDialog.show();
			} else {
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		}
	}
}
