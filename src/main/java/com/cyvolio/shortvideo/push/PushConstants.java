/*
 * Turns incoming push payloads into notifications or screen launches, keyed by the numeric codes
 * in PUSH_MSG. The static block builds one anonymous PushTypeHandler per supported code and calls
 * start on each, so this wiring runs once, when the class is first loaded. Each handler first
 * drops the push if storage permission is denied, and nothing is shown for a message with an empty
 * title. A target Intent is built from the extra fields. When mode is 1 a notification is posted
 * through PushIconProvider, and most handlers also report a NoticeEvent; for any other mode the
 * activities start at once, usually with the launcher beneath.
 */
package com.cyvolio.shortvideo.push;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.MusicVideoActivity;
import com.cyvolio.shortvideo.activity.MyPraisesActivity;
import com.cyvolio.shortvideo.activity.MySpecificNotificationsActivity;
import com.cyvolio.shortvideo.activity.TopicVideoActivity;
import com.cyvolio.shortvideo.activity.UserFansActivity;
import com.cyvolio.shortvideo.activity.UserRankActivity;
import com.cyvolio.shortvideo.activity.VideoDetailActivity;
import com.cyvolio.shortvideo.activity.WebPageActivity;
import com.cyvolio.shortvideo.analytics.event.NoticeEvent;
import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.helper.AppActions;
import com.cyvolio.shortvideo.helper.PermissionHelper;
import com.cyvolio.shortvideo.push.xiaomi.PushExtra;
import com.cyvolio.shortvideo.push.xiaomi.XiaomiPushMessage;
import com.cyvolio.shortvideo.video.ShortVideo;

public class PushConstants {

	/**
	 * Notice-type strings go into the notice_type extra, are passed to PushIconProvider as the
	 * notification type and are reported in NoticeEvent. NOTICE_TYPE_WEB and NOTICE_TYPE_MUSIC are
	 * not among the values normalizeNoticeType lists, yet they pass through it unchanged.
	 */
	private static final String NOTICE_TYPE_PLAY = "play_cnt";
	/**
	 * 热评
	 */
	private static final String NOTICE_TYPE_BEST_COMMENT = "best_comment";

	/**
	 * 热评通知
	 */
	private static final String NOTICE_TYPE_VIDEO_HAS_BEST_COMMENT = "had_comment";

	private static final String NOTICE_TYPE_BEFOLLOWED = "befollowed";

	private static final String NOTICE_TYPE_FOLLOW = "follow";

	private static final String NOTICE_TYPE_VIDEO = "video";

	private static final String NOTICE_TYPE_MESSAGE = "message";

	private static final String NOTICE_TYPE_TOP_SHARE = "top_share";

	private static final String NOTICE_TYPE_TOP_USER = "top_users";

	private static final String NOTICE_TYPE_TOPIC = "topic";

	private static final String NOTICE_TYPE_PRAISE = "praise";

	private static final String NOTICE_TYPE_WEB = "web";

	private static final String NOTICE_TYPE_AT = "at";
	
	private static final String NOTICE_TYPE_MUSIC = "music";
	
	/**
	 * Notice type for the two pushes that open MySpecificNotificationsActivity: VIDEO_CHOSEN_FINE
	 * and MCP_PROFIT.
	 */
	private static final String NOTICE_USER_CENTER = "user_center";

	/**
	 * Each branch assigns the constant equal to its input, so any non-empty string comes back
	 * unchanged, listed or not. For example, "best_comment" returns "best_comment" and "web"
	 * returns "web". Only null or an empty string becomes "".
	 */
	private static String normalizeNoticeType(String source) {
		String value = source;
		// TextUtils.isEmpty also covers null, so none of the equals calls below run on a null
		// source.
		if (TextUtils.isEmpty(source)) {
			value = "";
		} else if (source.equals(NOTICE_TYPE_PLAY)) {
			value = NOTICE_TYPE_PLAY;

		} else if (source.equals(NOTICE_TYPE_BEST_COMMENT)) {
			value = NOTICE_TYPE_BEST_COMMENT;

		} else if (source.equals(NOTICE_TYPE_VIDEO_HAS_BEST_COMMENT)) {
			value = NOTICE_TYPE_VIDEO_HAS_BEST_COMMENT;

		} else if (source.equals(NOTICE_TYPE_BEFOLLOWED)) {
			value = NOTICE_TYPE_BEFOLLOWED;

		} else if (source.equals(NOTICE_TYPE_FOLLOW)) {
			value = NOTICE_TYPE_FOLLOW;

		} else if (source.equals(NOTICE_TYPE_VIDEO)) {
			value = NOTICE_TYPE_VIDEO;

		} else if (source.equals(NOTICE_TYPE_MESSAGE)) {
			value = NOTICE_TYPE_MESSAGE;

		} else if (source.equals(NOTICE_TYPE_TOP_SHARE)) {
			value = NOTICE_TYPE_TOP_SHARE;

		} else if (source.equals(NOTICE_TYPE_TOP_USER)) {
			value = NOTICE_TYPE_TOP_USER;

		} else if (source.equals(NOTICE_TYPE_TOPIC)) {
			value = NOTICE_TYPE_TOPIC;

		} else if (source.equals(NOTICE_TYPE_PRAISE)) {
			value = NOTICE_TYPE_PRAISE;

		} else if (source.equals(NOTICE_TYPE_AT)) {
			value = NOTICE_TYPE_AT;

		}
		return value;
	}

	// Calling this loads the class, whose static block registers the push handlers.
	public static void init() {
	}

	/**
	 * The handlers in the static block are built with getValue, not the ordinal. The numbers leave
	 * gaps, such as 4 to 100, 103 and 110.
	 */
	public enum PUSH_MSG {
		DEFAULT(0),
		MAIN(1),
		// 链接至小视频播放页
		WECHAT_VIDEO(2),

		PUSH_TOPIC(3),
		MY_PRAISE(101),
		MY_TOPIC(102),
		USER_FOLLOW(104),
		PLAY_NUM(105),
		HOT_COMMENT(106), // 热评
		VIDEO_HAS_HOT_COMMENT(107),
		TOP_BOARD(108), // TOP 榜通知
		GEEK_BOARD(109), // 大神 榜通知
		
		MY_COMMENT(111), //我的评论
		
		MCP_IMG_TEXT(112),// 图文
		MCP_VIDEO(113),//视频
		MCP_TOPIC(114),//推荐话题
		MCP_MUSIC(115),//推荐音乐
		VIDEO_CHOSEN_FINE(117), // 视频精选
		MCP_PROFIT(120), // 收益
		MY_AT_VIDEO(121), // 视频里@我
		MY_AT_COMMENT(122), // 评论里@我

		
		;

		PUSH_MSG(int v) {
			value = v;
		}

		private int value;

		public int getValue() {
			return value;
		}

	}

	/**
	 * Returns true when WRITE_EXTERNAL_STORAGE is denied, after showing a short toast. Every
	 * handler in the static block returns at once on true, so a denied permission drops the push
	 * with no notification and no navigation.
	 */
	private static boolean checkStoragePermission(Context context) {
		if (PermissionHelper.isPermissionDenied(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ToastUtils.showToast(context, R.string.necessary_permission_lacked, Toast.LENGTH_SHORT);
			return true;
		}
		return false;
	}

	/**
	 * Builds the video-detail target for MCP_VIDEO pushes. Unlike showShortVideoPush, it always
	 * tags the intent with notice_type "video" and module "opt_push", and it reports the event as
	 * "video" whatever notice_type was passed.
	 */
	private static void showVideoDetailPush(Context context,
			PushContent msg, String notice_type) {
		XiaomiPushMessage imsg = msg.getMessage();
		PushExtra extra = msg.getExtra();
		// A push without a title is dropped silently, and missing content falls back to "".
		if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
			String title = imsg.getTitle();
			String description = TextUtils.isEmpty(imsg.getContent()) ? ""
					: imsg.getContent();
			Intent detailIntent;
			Intent preIntent = null;
			String videoId = "";
			// The video branch needs a non-empty videoId. Otherwise the target is just the
			// launcher and preIntent stays null, so the non-notification path starts a single
			// activity.
			if (extra != null && !TextUtils.isEmpty(extra.getVideoId())) {
				videoId = extra.getVideoId();
				String gcid = extra.getGcid();
				LogUtils.verbose("PushHandler jumpToVideoDetailMsg", "videoId="
						+ videoId);
				ShortVideo video = new ShortVideo();
				try {
					video.videoId = Long.parseLong(videoId);
				} catch (NumberFormatException e) {
					LogUtils.verbose("PushConstants", e.toString());
				}
				video.gcid = gcid == null ? "" : gcid;
				video.videoUrl = "";
				video.title = "";
				video.status = 1;

				// A non-numeric videoId leaves id at 0. For example, "abc" still opens
				// VideoDetailActivity with id 0, while the raw string goes into the videoId extra.
				long id = 0;
				try {
					id = Long.parseLong(videoId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// extra is non-null here because of the check above. With "message", the commenter
				// sourceId and userName go into a MessageDTO for the comment-push intent, and
				// MainActivity on its message tab is placed beneath the detail screen. MCP_VIDEO
				// passes "play_cnt", so it takes the else branch, with the launcher beneath
				// instead.
				if ("message".equals(notice_type)) {
					MessageResponse.MessageDTO dto = new MessageResponse.MessageDTO();
					dto.sourceId = extra.commenter_sourceId;
					dto.userName = extra.commenter_userName;

					detailIntent = VideoDetailActivity.createCommentPushIntent(
							context, id, true, dto);
					// CLEAR_TOP with SINGLE_TOP lets a MainActivity already in the task be brought
					// forward and given these extras instead of a second copy being stacked.
					preIntent = new Intent(context, MainActivity.class);
					preIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					preIntent.putExtra("main_tab", R.id.tab_message);
					preIntent.putExtra("refresh", true);
				} else {
					detailIntent = VideoDetailActivity.createPushIntent(context, id);
					preIntent = AppActions.createLauncherIntent(context);
				}
				detailIntent.putExtra("notice_type", NOTICE_TYPE_VIDEO);
				detailIntent.putExtra("module", "opt_push");
				detailIntent.putExtra("videoId", videoId);
			} else {
				detailIntent = AppActions.createLauncherIntent(context);
			}
			// Mode 1 posts a notification that carries only detailIntent, so preIntent is not used
			// there. The raw notice_type goes to PushIconProvider while the event uses "video".
			// Any other mode opens the screens now, preIntent first, so it sits beneath the detail
			// screen.
			if (msg.getMode() == 1) {
				PushIconProvider.showNoticeNotification(context, title, description,
						detailIntent, notice_type);
				EventReporter.report(context, new NoticeEvent(context, NOTICE_TYPE_VIDEO, "", videoId));
			} else {
				if (preIntent != null) {
					context.startActivities(new Intent[] {
							preIntent, detailIntent });
				} else {
					context.startActivity(detailIntent);
				}
			}
		}

	}

	/**
	 * Follows the same flow as showVideoDetailPush and serves the PLAY_NUM, HOT_COMMENT,
	 * VIDEO_HAS_HOT_COMMENT and MY_COMMENT handlers. Here the notice_type extra and the reported
	 * event carry the passed type through normalizeNoticeType, and module is "shortvideo".
	 */
	private static void showShortVideoPush(final Context context,
			final PushContent msg, String notice_type) {
		final XiaomiPushMessage imsg = msg.getMessage();
		final PushExtra extra = msg.getExtra();
		if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
			String title = imsg.getTitle();
			String description = TextUtils.isEmpty(imsg.getContent()) ? ""
					: imsg.getContent();
			Intent detailIntent;
			Intent preIntent = null;
			String videoId = "";
			if (extra != null && !TextUtils.isEmpty(extra.getVideoId())) {
				videoId = extra.getVideoId();
				String gcid = extra.getGcid();
				LogUtils.verbose("PushHandler jumpToVideoDetailMsg", "videoId="
						+ videoId);
				ShortVideo video = new ShortVideo();
				try {
					video.videoId = Long.parseLong(videoId);
				} catch (NumberFormatException e) {
					LogUtils.verbose("PushConstants", e.toString());
				}
				video.gcid = gcid == null ? "" : gcid;
				video.videoUrl = "";
				video.title = "";
				video.status = 1;

				// As in showVideoDetailPush, a parse failure leaves id at 0 after the stack trace
				// is printed.
				long id = 0;
				try {
					id = Long.parseLong(videoId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only the MY_COMMENT handler passes "message", which selects the comment-push
				// intent with MainActivity's message tab beneath it.
				if ("message".equals(notice_type)) {
					MessageResponse.MessageDTO dto = new MessageResponse.MessageDTO();
					dto.sourceId = extra.commenter_sourceId;
					dto.userName = extra.commenter_userName;

					detailIntent = VideoDetailActivity.createCommentPushIntent(
							context, id, true, dto);
					preIntent = new Intent(context, MainActivity.class);
					preIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					preIntent.putExtra("main_tab", R.id.tab_message);
					preIntent.putExtra("refresh", true);
				} else {
					detailIntent = VideoDetailActivity.createPushIntent(context, id);
					preIntent = AppActions.createLauncherIntent(context);
				}
				// normalizeNoticeType returns the non-empty type as is, so "play_cnt" is stored as
				// "play_cnt".
				detailIntent.putExtra("notice_type", normalizeNoticeType(notice_type));
				detailIntent.putExtra("module", "shortvideo");
				detailIntent.putExtra("videoId", videoId);

			} else {
				detailIntent = AppActions.createLauncherIntent(context);
			}
			// Mode 1 uses only detailIntent. Other modes start preIntent and then detailIntent, or
			// just the launcher when there was no videoId.
			if (msg.getMode() == 1) {
				PushIconProvider.showNoticeNotification(context, title, description,
						detailIntent, notice_type);
				EventReporter.report(context, new NoticeEvent(context, normalizeNoticeType(notice_type), "", videoId));
			} else {
				if (preIntent != null) {
					context.startActivities(new Intent[] {
							preIntent, detailIntent });
				} else {
					context.startActivity(detailIntent);
				}
			}

		}

	}

	/**
	 * 视频精选可以 显示用户中心
	 */
	private static void showSpecificNotificationPush(final Context context,
			final PushContent msg) {
		// The target is always MySpecificNotificationsActivity, whatever the extra holds. Any
		// exception from building or launching is printed and swallowed, so the push is simply
		// lost.
		try {
			final XiaomiPushMessage imsg = msg.getMessage();
			final PushExtra extra = msg.getExtra();
			if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
				String title = imsg.getTitle();
				String description = TextUtils.isEmpty(imsg.getContent()) ? ""
						: imsg.getContent();
				Intent detailIntent = new Intent(context, MySpecificNotificationsActivity.class);
				if (msg.getMode() == 1) {
					PushIconProvider.showNoticeNotification(context, title,
							description, detailIntent, NOTICE_USER_CENTER);
					// This event has no video id or gcid, and normalizeNoticeType returns
					// "user_center" unchanged.
					EventReporter.report(context, new NoticeEvent(context, normalizeNoticeType(NOTICE_USER_CENTER), ""));
				} else {
					// The launcher intent comes first so that it sits beneath the notifications
					// screen in the back stack.
					context.startActivities(new Intent[] {
							AppActions.createLauncherIntent(context), detailIntent });
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 图文可以点击跳转URL
	 */
	private static void showWebPagePush(final Context context,
			final PushContent msg) {
		// Reached only when an MCP_IMG_TEXT push has clickType "url". A non-empty urlLink opens
		// WebPageActivity, with the link as both web_page_url and title and with urlTitle as
		// activity_title. Without a link the target falls back to MainActivity. Exceptions are
		// printed and swallowed.
		try {
			final XiaomiPushMessage imsg = msg.getMessage();
			final PushExtra extra = msg.getExtra();
			if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
				String title = imsg.getTitle();
				String description = TextUtils.isEmpty(imsg.getContent()) ? ""
						: imsg.getContent();
				Intent detailIntent;
				if (extra != null && !TextUtils.isEmpty(extra.urlLink)) {
					detailIntent = new Intent(context, WebPageActivity.class);
					detailIntent.putExtra("web_page_url", extra.urlLink);
					detailIntent.putExtra("activity_title", extra.urlTitle);
					detailIntent.putExtra("module", "opt_push");
					detailIntent.putExtra("notice_type", normalizeNoticeType(NOTICE_TYPE_WEB));
					detailIntent.putExtra("title", extra.urlLink);
					detailIntent.putExtra("pushTitle", title);
				} else {
					detailIntent = new Intent(context, MainActivity.class);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				}
				if (msg.getMode() == 1) {
					PushIconProvider.showNoticeNotification(context, title,
							description, detailIntent, NOTICE_TYPE_WEB);
					// normalizeNoticeType passes "web" through unchanged.
					EventReporter.report(context, new NoticeEvent(context, normalizeNoticeType(NOTICE_TYPE_WEB), ""));
				} else {
					context.startActivities(new Intent[] {
							AppActions.createLauncherIntent(context), detailIntent});
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//跳转到话题
	private static void showTopicPush(final Context context, final PushContent msg) {
		// Runs the same logic as the PUSH_TOPIC handler in the static block and is used for
		// MCP_TOPIC. An empty topic falls back to MainActivity. Unlike the web and music helpers,
		// there is no try/catch, so an exception propagates to the handler that called it.
		final XiaomiPushMessage imsg = msg.getMessage();
		final PushExtra extra = msg.getExtra();
		if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
			String title = imsg.getTitle();
			String description = TextUtils.isEmpty(imsg.getContent()) ? "" : imsg.getContent();
			Intent detailIntent;
			if (extra != null && !TextUtils.isEmpty(extra.topic)) {
				detailIntent = new Intent(context, TopicVideoActivity.class);
				detailIntent.putExtra("tag", extra.topic);
				detailIntent.putExtra("module", "opt_push");
				detailIntent.putExtra("notice_type", normalizeNoticeType(NOTICE_TYPE_TOPIC));
				detailIntent.putExtra("pushTitle", title);
			} else {
				detailIntent = new Intent(context, MainActivity.class);
				detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			if (msg.getMode() == 1) {
				PushIconProvider.showNoticeNotification(context, title, description, detailIntent, NOTICE_TYPE_TOPIC);
				EventReporter.report(context, new NoticeEvent(context,  normalizeNoticeType(NOTICE_TYPE_TOPIC), ""));
			}
			else {
				context.startActivities(new Intent[]{
						AppActions.createLauncherIntent(context),
						detailIntent});
			}
		}
	}
	
	/**
	 * Needs only a non-null extra to open MusicVideoActivity. The audio id, name, singer and
	 * audioUrl (as music_cover) are copied in, and the title extra holds String.valueOf(audioId).
	 * Only a null extra falls back to MainActivity. Exceptions are printed and swallowed.
	 */
	private static void showMusicPush(final Context context,
			final PushContent msg) {
		try {
			final XiaomiPushMessage imsg = msg.getMessage();
			final PushExtra extra = msg.getExtra();
			if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
				String title = imsg.getTitle();
				String description = TextUtils.isEmpty(imsg.getContent()) ? ""
						: imsg.getContent();
				Intent detailIntent;
				if (extra != null) {
					detailIntent = new Intent(context, MusicVideoActivity.class);
					detailIntent.putExtra("music_id", extra.audioId);
					detailIntent.putExtra("music_title", extra.audioName);
					detailIntent.putExtra("music_singer", extra.singer);
					detailIntent.putExtra("music_cover", extra.audioUrl);
					detailIntent.putExtra("module", "opt_push");
					detailIntent.putExtra("notice_type", NOTICE_TYPE_MUSIC);
					detailIntent.putExtra("title", String.valueOf(extra.audioId));
					detailIntent.putExtra("pushTitle", title);
				} else {
					detailIntent = new Intent(context, MainActivity.class);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				}
				if (msg.getMode() == 1) {
					PushIconProvider.showNoticeNotification(context, imsg.getTitle(),
							description, detailIntent, NOTICE_TYPE_MUSIC);
					// normalizeNoticeType returns "music" unchanged, matching the notice_type
					// extra set above.
					EventReporter.report(context, new NoticeEvent(context, normalizeNoticeType(NOTICE_TYPE_MUSIC), ""));
				} else {
					context.startActivities(new Intent[] {
							AppActions.createLauncherIntent(context), detailIntent});
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static {

		// MAIN: mode 1 posts a plain push notification with a null intent and reports no
		// NoticeEvent. Other modes only open the launcher.
		PushTypeHandler handler = new PushTypeHandler(PUSH_MSG.MAIN.getValue()) {
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				XiaomiPushMessage imsg = msg.getMessage();
				if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
					String title = imsg.getTitle();
					String description = TextUtils.isEmpty(imsg.getContent()) ? ""
							: imsg.getContent();
					if (msg.getMode() == 1) {
						PushIconProvider.showPushNotification(context, title,
								description, null, false);
					} else {
						context.startActivity(AppActions.createLauncherIntent(context));
					}
				}

			}
		};

		// Each handler is started right after construction because the local variable is
		// reassigned to the next one. Nothing else in this block keeps a reference to the earlier
		// instance.
		handler.start();

		// WECHAT_VIDEO needs both url and gcid in the extra. If either is empty, or extra is null,
		// the detail intent is built with id 0 and no module or notice extras, and the reported
		// gcid stays "".
		handler = new PushTypeHandler(PUSH_MSG.WECHAT_VIDEO.getValue()) {
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				XiaomiPushMessage imsg = msg.getMessage();
				PushExtra extra = msg.getExtra();
				msg.getType();
				if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
					String title = imsg.getTitle();
					String description = TextUtils.isEmpty(imsg.getContent()) ? ""
							: imsg.getContent();
					Intent detailIntent;
					String gcid = "";
					if (extra == null || TextUtils.isEmpty(extra.getUrl())
							|| TextUtils.isEmpty(extra.getGcid())) {
						detailIntent = VideoDetailActivity.createPushIntent(context, 0L);
					} else {
						Uri uri = Uri.parse(extra.getUrl());
						String u_title = extra.getTitle();
						gcid = extra.getGcid(); // 记录上报CID字段
						String videoId = extra.getVideoId();

						// A missing or non-numeric videoId makes parseLong throw, and id stays 0.
						long id = 0;
						try {
							id = Long.parseLong(videoId);
						} catch (Exception e) {
							e.printStackTrace();
						}

						detailIntent = VideoDetailActivity.createPushIntent(context, id);
						detailIntent.putExtra("module", "opt_push");
						detailIntent.putExtra("notice_type", normalizeNoticeType(NOTICE_TYPE_VIDEO));
						detailIntent.putExtra("videoId", videoId);
					}

					if (msg.getMode() == 1) {
						PushIconProvider.showNoticeNotification(context, title,
								description, detailIntent, NOTICE_TYPE_VIDEO);
						// The event carries gcid rather than the video id, and gcid is "" on the
						// fallback path.
						EventReporter.report(context, new NoticeEvent(context, NOTICE_TYPE_VIDEO, gcid));
					} else {
						context.startActivities(new Intent[] {
								AppActions.createLauncherIntent(context), detailIntent });
					}

				}

			}
		};

		handler.start();

		// PUSH_TOPIC repeats the showTopicPush flow inline, with the same MainActivity fallback
		// for an empty topic.
		handler = new PushTypeHandler(PUSH_MSG.PUSH_TOPIC.getValue()) {
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				XiaomiPushMessage imsg = msg.getMessage();
				PushExtra extra = msg.getExtra();
				if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
					String title = imsg.getTitle();
					String description = TextUtils.isEmpty(imsg.getContent()) ? ""
							: imsg.getContent();
					Intent detailIntent;
					if (extra != null && !TextUtils.isEmpty(extra.topic)) {
						detailIntent = new Intent(context, TopicVideoActivity.class);
						detailIntent.putExtra("tag", extra.topic);
						detailIntent.putExtra("module", "opt_push");
						detailIntent.putExtra("notice_type", normalizeNoticeType(NOTICE_TYPE_TOPIC));
						detailIntent.putExtra("pushTitle", title);
					} else {
						detailIntent = new Intent(context, MainActivity.class);
						detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
					if (msg.getMode() == 1) {
						PushIconProvider.showNoticeNotification(context, title,
								description, detailIntent, NOTICE_TYPE_TOPIC);
						EventReporter.report(context, new NoticeEvent(context, normalizeNoticeType(NOTICE_TYPE_TOPIC), ""));
					} else {
						context.startActivities(new Intent[] { AppActions.createLauncherIntent(context),
								detailIntent });
					}
				}

			}
		};

		handler.start();

		// 可以链接到 我的喜欢，赞过的视频
		handler = new PushTypeHandler(PUSH_MSG.MY_PRAISE.getValue()) {
			// Here preIntent is the MyPraisesActivity target that the notification opens, and
			// detailIntent is MainActivity on its message tab. Without a notification they start
			// in the order detailIntent, preIntent, which leaves the praises screen on top.
			@Override
			public void handle(final Context context, final PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				XiaomiPushMessage imsg = msg.getMessage();
				if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
					String title = imsg.getTitle();
					String description = TextUtils.isEmpty(imsg.getContent()) ? ""
							: imsg.getContent();

					Intent detailIntent = new Intent(context, MainActivity.class);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					detailIntent.putExtra("main_tab", R.id.tab_message);
					detailIntent.putExtra("refresh", true);

					Intent preIntent = new Intent(context, MyPraisesActivity.class);
					preIntent.putExtra("module", "shortvideo");
					preIntent.putExtra("notice_type", normalizeNoticeType(NOTICE_TYPE_PRAISE));
					preIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (msg.getMode() == 1) {
						PushIconProvider.showNoticeNotification(context, title,
								description, preIntent, NOTICE_TYPE_PRAISE);
						// The event is reported as "message", while the notification type is
						// "praise".
						EventReporter.report(context, new NoticeEvent(context, normalizeNoticeType("message"), ""));
					} else {
						context.startActivities(new Intent[] { detailIntent, preIntent });
					}
				}
			}

		};

		handler.start();

		// 可以链接到我关注的人
		handler = new PushTypeHandler(PUSH_MSG.MY_TOPIC.getValue()) {
			// Opens MainActivity on the homepage tab with homepage_tab 0, as a single activity
			// with no launcher intent beneath it.
			@Override
			public void handle(final Context context, final PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				XiaomiPushMessage imsg = msg.getMessage();
				if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
					String title = imsg.getTitle();
					String description = TextUtils.isEmpty(imsg.getContent()) ? ""
							: imsg.getContent();

					Intent detailIntent = new Intent(context, MainActivity.class);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					detailIntent.putExtra("main_tab", R.id.tab_homepage);
					detailIntent.putExtra("homepage_tab", 0);
					detailIntent.putExtra("refresh", true);
					//补充上报需要字段
					detailIntent.putExtra("module", "shortvideo");
					detailIntent.putExtra("notice_type", normalizeNoticeType(NOTICE_TYPE_FOLLOW));

					if (msg.getMode() == 1) {
						PushIconProvider.showNoticeNotification(context, title,
								description, detailIntent, NOTICE_TYPE_FOLLOW);
						EventReporter.report(context, new NoticeEvent(context, normalizeNoticeType(NOTICE_TYPE_FOLLOW), ""));
					} else {
						context.startActivity(detailIntent);
					}
				}
			}

		};

		handler.start();

		// UserFansActivity.createIntent receives 0L for both arguments, and the push is tagged
		// "befollowed".
		handler = new PushTypeHandler(PUSH_MSG.USER_FOLLOW.getValue()) {
			@Override
			public void handle(final Context context, final PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				XiaomiPushMessage imsg = msg.getMessage();
				if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
					String title = imsg.getTitle();
					String description = TextUtils.isEmpty(imsg.getContent()) ? ""
							: imsg.getContent();

					Intent detailIntent = UserFansActivity.createIntent(context, 0L, 0L);
					detailIntent.putExtra("module", "shortvideo");
					detailIntent.putExtra("notice_type", normalizeNoticeType(NOTICE_TYPE_BEFOLLOWED));

					if (msg.getMode() == 1) {
						PushIconProvider.showNoticeNotification(context, title,
								description, detailIntent, NOTICE_TYPE_BEFOLLOWED);
						EventReporter.report(context, new NoticeEvent(context, normalizeNoticeType(NOTICE_TYPE_BEFOLLOWED), ""));
					} else {
						context.startActivities(new Intent[] { AppActions.createLauncherIntent(context), detailIntent });
					}
				}
			}

		};

		handler.start();

		// PLAY_NUM, HOT_COMMENT and VIDEO_HAS_HOT_COMMENT differ only in the notice type handed to
		// showShortVideoPush. None of them is "message", so each takes its launcher-beneath
		// branch.
		handler = new PushTypeHandler(PUSH_MSG.PLAY_NUM.getValue()) {
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				showShortVideoPush(context, msg, NOTICE_TYPE_PLAY);

			}
		};

		handler.start();

		handler = new PushTypeHandler(PUSH_MSG.HOT_COMMENT.getValue()) {
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				showShortVideoPush(context, msg, NOTICE_TYPE_BEST_COMMENT);
			}
		};

		handler.start();

		handler = new PushTypeHandler(PUSH_MSG.VIDEO_HAS_HOT_COMMENT.getValue()) {
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				showShortVideoPush(context, msg, NOTICE_TYPE_VIDEO_HAS_BEST_COMMENT);
			}
		};

		handler.start();

		// Opens UserRankActivity created with "daren" and "push", and tags and reports the push as
		// "top_users".
		handler = new PushTypeHandler(PUSH_MSG.GEEK_BOARD.getValue()) {
			@Override
			public void handle(final Context context, final PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				XiaomiPushMessage imsg = msg.getMessage();
				if (imsg != null && !TextUtils.isEmpty(imsg.getTitle())) {
					String title = imsg.getTitle();
					String description = TextUtils.isEmpty(imsg.getContent()) ? ""
							: imsg.getContent();

					Intent detailIntent = UserRankActivity.createIntent(context, "daren", "push");
					detailIntent.putExtra("module", "shortvideo");
					detailIntent.putExtra("notice_type", normalizeNoticeType(NOTICE_TYPE_TOP_USER));

					if (msg.getMode() == 1) {
						PushIconProvider.showNoticeNotification(context, title,
								description, detailIntent, NOTICE_TYPE_TOP_USER);
						EventReporter.report(context, new NoticeEvent(context, normalizeNoticeType(NOTICE_TYPE_TOP_USER), ""));
					} else {
						context.startActivities(new Intent[] { AppActions.createLauncherIntent(context), detailIntent });
					}
				}
			}
		};

		handler.start();
		
		handler = new PushTypeHandler(PUSH_MSG.MY_COMMENT.getValue()) {
			
			// Passing "message" makes showShortVideoPush build the comment-push intent from the
			// commenter fields, with MainActivity's message tab beneath it.
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				showShortVideoPush(context, msg, NOTICE_TYPE_MESSAGE);
			}
		};

		handler.start();

		handler = new PushTypeHandler(PUSH_MSG.MCP_IMG_TEXT.getValue()) {

			// Only clickType "url" is handled. Any other click type, or a null extra, ends the
			// handler with no notification and no navigation. This try/catch wraps the one inside
			// showWebPagePush.
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				try {
					PushExtra extra = msg.getExtra();
					if (extra != null && "url".equals(extra.clickType)) {
						showWebPagePush(context, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		handler.start();

		// 话题推送
		handler = new PushTypeHandler(PUSH_MSG.MCP_TOPIC.getValue()) {

			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				showTopicPush(context, msg);

			}
		};

		handler.start();

		// 视频推送
		handler = new PushTypeHandler(PUSH_MSG.MCP_VIDEO.getValue()) {

			// This handler goes through showVideoDetailPush, so the intent and event are tagged
			// "video" even though "play_cnt" is passed. Only PushIconProvider receives "play_cnt".
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				showVideoDetailPush(context, msg, NOTICE_TYPE_PLAY);

			}
		};

		handler.start();

		// 音乐推送
		handler = new PushTypeHandler(PUSH_MSG.MCP_MUSIC.getValue()) {

			// Delegates to showMusicPush, which needs only a non-null extra to open
			// MusicVideoActivity.
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				showMusicPush(context, msg);
			}
		};

		handler.start();

		// 视频精选推送 UserCenter
		handler = new PushTypeHandler(PUSH_MSG.VIDEO_CHOSEN_FINE.getValue()) {

			// VIDEO_CHOSEN_FINE and MCP_PROFIT share showSpecificNotificationPush, so they produce
			// the same target and event, differing only in title and content.
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				showSpecificNotificationPush(context, msg);
			}
		};

		handler.start();
		
		// mcp收益推送
		handler = new PushTypeHandler(PUSH_MSG.MCP_PROFIT.getValue()) {

			// Same delegation as VIDEO_CHOSEN_FINE, under the MCP_PROFIT code.
			@Override
			public void handle(Context context, PushContent msg) {
				if (checkStoragePermission(context)) {
					return;
				}
				showSpecificNotificationPush(context, msg);
			}
		};

		handler.start();
		
	}

}
