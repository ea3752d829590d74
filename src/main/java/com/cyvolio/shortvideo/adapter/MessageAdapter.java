/*
 * List adapter for message rows. Subclasses fill each row through bindContent, while this class
 * wires the clicks. Every getView turns clicks on six row views into one-second-throttled streams
 * that emit that row's MessageDTO. These streams feed four PublishSubjects: content, reply, user
 * and avatar. The constructor binds each subject once to a handler through the context, which must
 * implement RxBinder. handleItemClick routes a click by subCategory to a video, topic, music, web,
 * rank, profit or main-tab screen and reports analytics events. For any other subCategory it opens
 * the user center or the video or its comments.
 */
package com.cyvolio.shortvideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.MusicVideoActivity;
import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.activity.TopicVideoActivity;
import com.cyvolio.shortvideo.activity.UserRankActivity;
import com.cyvolio.shortvideo.activity.VideoDetailActivity;
import com.cyvolio.shortvideo.activity.WebPageActivity;
import com.cyvolio.shortvideo.analytics.event.CampaignMsgClickEvent;
import com.cyvolio.shortvideo.analytics.event.CommentClickEvent;
import com.cyvolio.shortvideo.analytics.event.OwnMessageAreaClickEvent;
import com.cyvolio.shortvideo.api.message.MessageResponse.MessageDTO;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.RxBinder;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.push.msgcenter.MessageContent;
import com.cyvolio.shortvideo.view.AvatarView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public abstract class MessageAdapter extends BaseAdapter {

    /**
     * Kept by reference and read directly by getCount, getItem and getView, so it must not be
     * null.
     */
    private List<MessageContent> messages; // message list
    public Context context;
    /**
     * The value "own_message" makes every click also report an OwnMessageAreaClickEvent. The tag
     * is also passed on to VideoDetailActivity.
     */
    private final String ownerTag;

    /**
     * Each subject lives as long as the adapter. Streams from many rows feed into the same
     * subject, and the subject is bound to its handler only once, in the constructor.
     */
    private PublishSubject<MessageDTO> contentClicks = PublishSubject.create(); // the whole area click stream
    private PublishSubject<MessageDTO> replyClicks = PublishSubject.create(); // the reply area click stream
    private PublishSubject<MessageDTO> userClicks = PublishSubject.create(); // the username click stream
    private PublishSubject<MessageDTO> avatarClicks = PublishSubject.create(); // the user avatar click stream

    /**
     * Called on every getView, including for recycled holders, so implementations must reset every
     * view they change.
     */
    public abstract void bindContent(MessageViewHolder holder, MessageDTO message);

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not a stable message id.
        return position;
    }

    /**
     * Constructor of MessageAdapter
     *
     * @param messages
     */
    MessageAdapter(Context context, List<MessageContent> messages, String ownerTag) {
        this.messages = messages;
        this.context = context;
        this.ownerTag = ownerTag;

        // The context must implement RxBinder; any other context fails this cast with a
        // ClassCastException.
        RxBinder binder = (RxBinder) context;

        // Bind all the click streams with the reactions
        binder.bind(contentClicks, new Action1() {
            @Override
            public void call(Object o) {
                // Content clicks come from the row root or the user container and are treated as
                // neither a user click nor a reply.
                handleItemClick((MessageDTO) o, false, false);
            }
        });

        binder.bind(replyClicks, new Action1() {
            @Override
            public void call(Object o) {
                // Reply clicks come from the message text or the reply button.
                handleItemClick((MessageDTO) o, false, true);
            }
        });

        binder.bind(userClicks, new Action1() {
            @Override
            public void call(Object o) {
                // User clicks come from the name view.
                handleItemClick((MessageDTO) o, true, false);
            }
        });

        // open the other user's center when the avatar view is clicked
        binder.bind(avatarClicks, new Action1() {
            @Override
            public void call(Object o) {
                // Avatar clicks skip handleItemClick entirely, so they never follow the
                // subCategory routing.
                MessageDTO message = (MessageDTO) o;
                if ("own_message".equals(MessageAdapter.this.ownerTag)) {
                    OwnMessageAreaClickEvent event = new OwnMessageAreaClickEvent("message");
                    EventReporter.report(MessageAdapter.this.context, event);
                }

                // Users whose UserInfo.maxTypeKey is 13 do not open a user center. The same rule
                // applies to name clicks in handleItemClick.
                if (UserInfo.maxTypeKey(message.userTypes) != 13) {
                    OtherUserCenterActivity.start(MessageAdapter.this.context, message.userId);
                }
            }
        });
    }

    /**
     * Bind a click stream
     *
     * @param sourceView the source which generate the click stream
     * @param actionBarView the parent view; the stream ends when it is detached
     * @param message the message dto
     * @return a stream emitting the message for each event
     */
    private Observable<MessageDTO> bindClickStream(View sourceView,
                                                                 ViewGroup actionBarView, final MessageDTO message) {
        // Emits on each click of sourceView until the parent view is detached. throttleFirst
        // passes the first click and drops the rest within one second: clicks at 0 ms, 400 ms and
        // 1200 ms give two emissions. Each click is mapped to the message captured at bind time,
        // and observers run on the main thread.
        return com.jakewharton.rxbinding.view.RxView.clicks(sourceView)
                .takeUntil(com.jakewharton.rxbinding.view.RxView.detaches(actionBarView))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1() {
                    @Override
                    public Object call(Object aVoid) {
                        return message;
                    }
                });
    }

    /**
     * Handle user click message item
     *
     * @param message the message content
     * @param isUserClick whether is click username
     * @param isReply whether is click reply text
     */
    private void handleItemClick(MessageDTO message, boolean isUserClick,
                                 boolean isReply) {

        // This analytics report runs before any routing, for every click in the own-message list.
        if ("own_message".equals(ownerTag)) {
            OwnMessageAreaClickEvent event = new OwnMessageAreaClickEvent("message");
            EventReporter.report(context, event);
        }

        // Routing is fixed by subCategory: 104 video, 105 topic, 106 music, 103 web page, 305
        // rank, 306 profit page and 307 main tab. Any other value falls to the generic branch at
        // the end.
        if (message.subCategory == 104) {
            if (message.hasResource) {
                // resourceId must parse as a long; otherwise Long.parseLong throws
                // NumberFormatException.
                VideoDetailActivity.start(context, Long.parseLong(message.resourceId), ownerTag);
            } else {
                ToastUtils.showToast(context, R.string.message_video_deleted,
                        Toast.LENGTH_SHORT);
            }
            // The campaign click is reported even when the video is gone and only the toast was
            // shown.
            EventReporter.report(context, new CampaignMsgClickEvent(
                    context, "video", message.rowkey));
        } else if (message.subCategory == 105) {
            // Only the first title tag is used, after trimming. If it is missing or blank, nothing
            // opens and nothing is reported.
            if (message.titleTags != null && message.titleTags.length > 0) {
                String topisName = message.titleTags[0].trim();
                if (!TextUtils.isEmpty(topisName)) {
                    TopicVideoActivity.start(context, topisName, -1);
                    EventReporter.report(context, new CampaignMsgClickEvent(
                            context, "topic", message.rowkey));
                }
            }
        } else if (message.subCategory == 106) {
            // An empty audio title is treated as deleted music.
            if (TextUtils.isEmpty(message.audioTitle)) {
                ToastUtils.showToast(context, R.string.message_music_deleted,
                        Toast.LENGTH_SHORT);
            } else {
                MusicVideoActivity.start(context, message.audioId, message.audioTitle,
                        message.audioSinger, message.audioPosterUrl);
                EventReporter.report(context, new CampaignMsgClickEvent(
                        context, "music", message.rowkey));
            }
        } else if (message.subCategory == 103) {
            String clickType = message.clickType;
            String url = message.url;
            String title = message.urlTitle;
            // A click type of "none" or an empty URL makes the click do nothing.
            if (!"none".equals(clickType) && !TextUtils.isEmpty(url)) {
                WebPageActivity.start(context, url, title);
                EventReporter.report(context, new CampaignMsgClickEvent(
                        context, "image-text", message.rowkey));
            }
        } else if(message.subCategory == 305){
            // Subcategories 305 to 307 open their screens without a campaign click report.
            UserRankActivity.start(context, "daren",
                    "notification_center");
        } else if(message.subCategory == 306){
            // The profit page opens only when a URL is configured; otherwise the click does
            // nothing.
            String url = ConfigureManager.getUserProfitUrl(context);
            if(!TextUtils.isEmpty(url)){
                WebPageActivity.start(context, url, context.getString(R.string.user_profit_text));
            }
        } else if(message.subCategory == 307){
            // NEW_TASK with CLEAR_TOP brings an existing MainActivity to the front and removes the
            // activities above it. The extras select the mine tab and ask for a refresh.
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("main_tab", R.id.tab_mine);
            intent.putExtra("refresh", true);
            context.startActivity(intent);
        } else {
            // In the generic branch a name click only opens the user center. It never opens the
            // video, even when the message has one.
            if (isUserClick) {
                if (UserInfo.maxTypeKey(message.userTypes) != 13) {
                    OtherUserCenterActivity.start(context, message.userId);
                }
            } else {
                // Without a resource, every non-user click only shows the deleted-video toast.
                if (!message.hasResource) {
                    ToastUtils.showToast(context, R.string.message_video_deleted,
                            Toast.LENGTH_SHORT);
                } else if (message.category == MessageContent.TYPE.NOTIFICATION.ordinal()
                        || ((message.subCategory != 502)
                        && (message.subCategory != 202)
                        && !isReply)) {
                    // Reached for notification-category messages, or for non-reply clicks when
                    // subCategory is neither 502 nor 202. For example, a content click on
                    // subCategory 301 lands here.
                    VideoDetailActivity.start(context, Long.parseLong(message.resourceId), ownerTag);
                } else {
                    // Reached by reply clicks, and by any click on 502 or 202 outside
                    // notifications. The generic branch never sees 103 to 105, so
                    // isCustomSubCategory is true here and the message is always passed along.
                    VideoDetailActivity.startCommentFromPush(this.context,
                            Long.parseLong(message.resourceId),
                            isCustomSubCategory(message.subCategory) ? message : null,
                            ownerTag);
                    if ("own_message".equals(ownerTag)) {
                        CommentClickEvent commentClickEvent = CommentClickEvent.create("",
                                Long.parseLong(message.resourceId), ownerTag, "");
                        EventReporter.report(context, commentClickEvent);
                    }
                }
            }
        }
    }

    private boolean isCustomSubCategory(long categoryCode) {
        // Returns false only for 103, 104 and 105. For example, 502 gives true and 104 gives
        // false.
        return categoryCode != 103L
                && categoryCode != 104L
                && categoryCode != 105L;
    }

    String withAtPrefix(String text) {
        // Returns "" for null or empty text, and "@bob" for "bob".
        return TextUtils.isEmpty(text) ? "" : "@" + text;
    }

    /**
     * Bind message holder to message
     *
     * @param holder the view holder
     * @param message the message content
     * @param actionBarView the parent view; each stream ends when it is detached
     */
    private void bindClicks(MessageViewHolder holder, MessageDTO message,
                            final ViewGroup actionBarView) {

        // bind the avatar & name click with the click subject
        bindClickStream(holder.avatarView, actionBarView, message)
                .subscribe((Observer) avatarClicks);
        // The message text and reply button both feed replyClicks, and the row root and user
        // container both feed contentClicks.
        bindClickStream(holder.nameView, actionBarView, message)
                .subscribe((Observer) userClicks);
        bindClickStream(holder.messageView, actionBarView, message)
                .subscribe((Observer) replyClicks);
        bindClickStream(holder.replyButton, actionBarView, message)
                .subscribe((Observer) replyClicks);
        bindClickStream(holder.rootView, actionBarView, message)
                .subscribe((Observer) contentClicks);
        bindClickStream(holder.userContainer, actionBarView, message)
                .subscribe((Observer) contentClicks);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MessageViewHolder holder;
        // A fresh holder is created when there is no recycled view. Its constructor stores itself
        // as the root view's tag, so getTag returns it on later recycling.
        if (convertView == null) {
            holder = new MessageViewHolder(this.context);
            convertView = holder.rootView;
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        MessageDTO message = this.messages.get(position).getMessage();
        // Content is bound before clicks, so the subclass has finished with the holder before
        // streams are attached.
        bindContent(holder, message);
        // The list view is passed as the detach source, so these streams end only when the whole
        // list detaches, not when a row is recycled. Each bind subscribes again, and because a
        // View keeps a single click listener, the newest subscription decides which message a
        // click emits.
        bindClicks(holder, message, parent);
        return convertView;
    }

    /**
     * The view holder for holding the useful views
     *
     */
    static class MessageViewHolder {
        /**
         * Inflated item root, returned from getView as the row view and carrying this holder as
         * its tag.
         */
        View rootView;
        TextView nameView; // username
        TextView messageView; // message text
        AvatarView avatarView; // avatar
        TextView timeView; // update time
        SimpleDraweeView userImageView; // user image
        TextView replyButton; // reply button
        TextView nameAppenderView; // name suffix text
        View userContainer; // user info container
        View rightLayout; // right-side layout
        View dividerView;
        TextView headerTimeView; // header time
        View itemLayout; // the row's card
        TextView titleView; // title line of comment, mention and notice rows
        TextView contentView; // body text under the title
        View contentLayout; // block holding title and body
        SimpleDraweeView coverView; // cover of the video, music or topic the message is about
        TextView joinView; // "join" label of campaign notices
        View optionalView; // right-hand block holding the cover or the join label
        View bottomView; // bottom row
        TextView bottomTimeView; // time shown in the bottom row

        /**
         * Constructor of MessageViewHolder, inflates the item layout and
         * looks up its child views
         *
         * @param context
         */
        @SuppressLint("InflateParams")
        MessageViewHolder(Context context) {
            // Inflated with no parent, so the list view supplies the row's layout parameters when
            // it adds the row.
            rootView = LayoutInflater.from(context).inflate(
                    R.layout.item_my_messages, null, false);
            nameView = (TextView) ViewUtils.findChildView(rootView, R.id.commenterName);
            messageView = (TextView) ViewUtils.findChildView(rootView, R.id.commenterMessage);
            avatarView = (AvatarView) ViewUtils.findChildView(rootView, R.id.commenterAvatar);
            timeView = (TextView) ViewUtils.findChildView(rootView, R.id.time);
            userImageView = (SimpleDraweeView) ViewUtils.findChildView(rootView, R.id.userImage);
            replyButton = (TextView) ViewUtils.findChildView(rootView, R.id.reply_btn);
            nameAppenderView = (TextView) ViewUtils.findChildView(rootView, R.id.commenterNameAppender);
            headerTimeView = (TextView) ViewUtils.findChildView(rootView,
                    R.id.header_time);
            userContainer = ViewUtils.findChildView(rootView, R.id.userContainer);
            rightLayout = ViewUtils.findChildView(rootView, R.id.rl_right_layout);
            dividerView = ViewUtils.findChildView(rootView, R.id.divider);
            itemLayout = ViewUtils.findChildView(rootView, R.id.message_item_layout);
            titleView = (TextView) ViewUtils.findChildView(rootView, R.id.message_title);
            contentView = (TextView) ViewUtils.findChildView(rootView, R.id.message_content);
            contentLayout = ViewUtils.findChildView(rootView, R.id.message_content_layout);
            coverView = (SimpleDraweeView) ViewUtils.findChildView(rootView, R.id.message_cover);
            joinView = (TextView) ViewUtils.findChildView(rootView, R.id.message_join);
            optionalView = ViewUtils.findChildView(rootView, R.id.message_optional_layout);
            bottomView = ViewUtils.findChildView(rootView, R.id.message_bottom_layout);
            bottomTimeView = (TextView) ViewUtils.findChildView(rootView, R.id.message_bottom_time);

            // store the holder with view
            rootView.setTag(this);
        }
    }
}
