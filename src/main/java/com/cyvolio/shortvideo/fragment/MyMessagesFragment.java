/*
 * Shows the signed-in user's comment messages in a pull-to-refresh list, under a header with four
 * entry areas that carry unread badge counts and a chat entry icon. A load goes from loadMessages
 * through MessageRepository to onMessagesLoaded on the main thread. onMessagesLoaded fills the
 * shared messages list, keeps the last row key as the paging cursor and updates the badges, and an
 * AtomicBoolean lets only one fetch run at a time. Event subscriptions made in onCreate react to
 * chat events, item deletions and login results. A login result clears the screen and sets a flag
 * so the next visibility callback reloads in full.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.OwnMessageAreaClickEvent;
import com.cyvolio.shortvideo.activity.MyAtActivity;
import com.cyvolio.shortvideo.activity.MyPraisesActivity;
import com.cyvolio.shortvideo.activity.MySpecificNotificationsActivity;
import com.cyvolio.shortvideo.activity.ShareResultListener;
import com.cyvolio.shortvideo.activity.UserVisitActivity;
import com.cyvolio.shortvideo.adapter.ContentMessageAdapter;
import com.cyvolio.shortvideo.api.message.MessageCountResponse;
import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.chat.ChatActivity;
import com.cyvolio.shortvideo.chat.ChatEvent;
import com.cyvolio.shortvideo.chat.ChatPrefs;
import com.cyvolio.shortvideo.chat.OfficialUserPrefs;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.push.msgcenter.MessageContent;
import com.cyvolio.shortvideo.user.event.LoginResultCallbackB;
import com.cyvolio.shortvideo.video.MessageRepository;
import com.cyvolio.shortvideo.video.model.RankedItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.functions.Action1;

public class MyMessagesFragment extends BaseMainFragment implements ShareResultListener, Refreshable {

    private ImageView chatEntry;
    private ImageView chatTipView;
    private RefreshListView messageList;
    private ContentMessageAdapter messageAdapter;
    private List<MessageContent> messages;
    /**
     * Paging cursor: the row key of the last message received, sent with load-more requests; a
     * refresh sends an empty string instead.
     */
    private String lastRowKey;
    private TextView praiseCountView, notifyCountView, visitorCountView, atCountView;

    private Activity activity;
    /**
     * Set while a message fetch is in flight so that overlapping refresh and load-more calls are
     * dropped; onMessagesLoaded clears it.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set by a login result so that the next onUserVisible runs a full list reload rather than
     * only a badge count fetch.
     */
    private boolean skipNextLoad;

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    /**
     * Acts only when rank is 5 and position is 0, removing the first message whose resourceId,
     * parsed as a long, equals the item's timestamp. A resourceId that does not parse throws
     * NumberFormatException, which the catch below absorbs, and that ends the scan at that entry.
     */
    public void onMessageDeleted(RankedItem deleteResult) {
        if (deleteResult.rank == 5 && deleteResult.position == 0) {
            try {
                Iterator<MessageContent> it = messages.iterator();
                while (it.hasNext()) {
                    if (Long.parseLong(it.next().getMessage().resourceId) == deleteResult.timestamp) {
                        it.remove();
                        messageAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tapping the chat icon hides the red tip and opens ChatActivity with the official account's
     * id, name and avatar from OfficialUserPrefs. chatTipView is looked up after the listener is
     * bound, and the listener reads it only when a click happens later.
     */
    private void initChatEntry(View view) {
        chatEntry = (ImageView) view.findViewById(R.id.mine_chat_entry);
        bindClick(chatEntry, new Action1<Void>() {

            @Override
            public void call(Void aVoid) {
                chatTipView.setVisibility(View.GONE);
                Intent intent = new Intent(activity, ChatActivity.class);
                String userId = OfficialUserPrefs.getInstance(activity).getOfficialId();
                String userName = OfficialUserPrefs.getInstance(activity).getOfficialName();
                intent.putExtra("userId", userId);
                intent.putExtra("yl_user_name", userName);
                intent.putExtra("to_user_icon", OfficialUserPrefs.getInstance(activity).getOfficialAvatar());
                activity.startActivity(intent);
            }
        });
        chatTipView = (ImageView) view.findViewById(R.id.mine_msg_tip);
        // The tip starts visible only when the official chat is enabled and has unread messages;
        // otherwise it keeps its layout visibility.
        if (ChatPrefs.getInstance(activity).isOfficialChatOpen()
                && ChatPrefs.getInstance(activity).hasUnreadMessage()) {

            chatTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getAndSet returns the previous value, so a second call made while a fetch runs returns at
     * once. A refresh asks for the first page of 20 comment messages with an empty cursor, and a
     * load-more continues from lastRowKey.
     */
    private void loadMessages(final boolean refresh) {
        if (loading.getAndSet(true)) return;
        final int type = MessageContent.TYPE.COMMENT.ordinal();
        Observable<MessageResponse> observable =
                MessageRepository.getInstance().fetchMessages(type, 20, refresh ? "" : lastRowKey);
        RxUtils.subscribeOnMain(observable, new Action1<MessageResponse>() {

            @Override
            public void call(MessageResponse followRecommendResponse) {
                onMessagesLoaded(refresh, followRecommendResponse);
            }
        });
    }

    /**
     * Runs on the main thread. The loading flag and spinner are cleared first, so they reset even
     * when the response is null or has a non-zero code.
     */
    private void onMessagesLoaded(boolean resetAdapter, MessageResponse response) {
        loading.set(false);
        showLoading(false);
        // Badges and the list change only on a successful response (code 0).
        if (response != null && response.code == 0) {
            updateBadgeCounts(response.praiseCount, response.notifyCount, response.visitorCount, response.atCount);
            if (response.messages != null && !response.messages.isEmpty()) {
                // Clearing happens only inside this branch, so a refresh that returns no messages
                // leaves the old items shown.
                if (resetAdapter) {
                    messages.clear();
                }
                for (MessageResponse.MessageDTO dto : response.messages) {
                    messages.add(new MessageContent(MessageContent.TYPE.COMMENT, dto));
                }
                // With 20 new messages, the rowkey of the 20th becomes the cursor for the next
                // load-more.
                lastRowKey = response.messages.get(response.messages.size() - 1).rowkey;
                messageAdapter.notifyDataSetChanged();
            }
        }
        messageList.stopLoadMore();
        messageList.stopRefresh();
        // The empty view appears only when the list is empty and no cursor has ever been stored.
        // Otherwise load-more follows hasMore, and a null response leaves load-more enabled.
        if (messages.isEmpty() && TextUtils.isEmpty(lastRowKey)) {
            showEmptyView(true, R.string.no_message);
        } else {
            messageList.setPullLoadEnable(response == null || response.hasMore);
        }
    }

    /**
     * Gives the list a 48dp bottom margin and attaches the header before setting the adapter. Both
     * pull gestures start disabled; onUserVisible enables refresh, and onMessagesLoaded decides
     * load-more.
     */
    private void initList() {
        messageList = (RefreshListView) rootView.findViewById(R.id.messages);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.bottomMargin = AppUtils.dpToPx(activity, 48.0F);
        messageList.setLayoutParams(lp);
        messageAdapter = new ContentMessageAdapter(activity, messages, "own_message");
        messageList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(true);
            }

            @Override
            public void onLoadMore() {
                loadMessages(false);
            }
        });
        messageList.addHeaderView(createHeader());
        messageList.setAdapter(messageAdapter);
        messageList.setPullLoadEnable(false);
        messageList.setPullRefreshEnable(false);
    }

    /**
     * On API 21 and above the status bar height is added to both the toolbar height and its top
     * padding. For example, a 56px action bar and a 24px status bar give an 80px toolbar with 24px
     * top padding; below 21 it stays 56px with no top padding.
     */
    private void initToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) ViewUtils.findChildView(rootView, R.id.toolbar);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();

        int statusHeight = AppUtils.getStatusBarHeight(activity);
        int titleHeight = AppUtils.getActionBarHeight(activity);
        int paddingTop = 0;
        int height = titleHeight;
        if (Build.VERSION.SDK_INT >= 21) {
            // Lollipop及以上增加状态栏高度
            height += statusHeight;
            paddingTop = statusHeight;
        }
        layoutParams.height = height;
        toolbar.setPadding(toolbar.getPaddingLeft(), paddingTop, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        toolbar.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_messages;
    }

    /**
     * No fetch starts here; the spinner shows until onUserVisible or refresh triggers
     * loadMessages. initList reads the messages list and activity that onCreate sets.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        initToolbar(rootView);
        initChatEntry(rootView);
        initList();

        showLoading(true);
    }

    /**
     * Each of the four header areas opens its screen and reports a click event with an area name.
     * The four badge TextViews are kept in fields for updateBadgeCounts.
     */
    private View createHeader() {
        View view = View.inflate(activity, R.layout.item_my_messages_header, null);
        bindClick(view.findViewById(R.id.praise_container), new Action1<Void>() {

            @Override
            public void call(Void v) {
                MyPraisesActivity.start(activity);
                EventReporter.reportEvent(activity, new OwnMessageAreaClickEvent("praise"));
            }
        });
        bindClick(view.findViewById(R.id.specific_container), new Action1<Void>() {

            @Override
            public void call(Void v) {
                MySpecificNotificationsActivity.start(activity);
                EventReporter.reportEvent(activity, new OwnMessageAreaClickEvent("notice"));
            }
        });
        bindClick(view.findViewById(R.id.user_visited_container), new Action1<Void>() {

            @Override
            public void call(Void v) {
                UserVisitActivity.start(activity, "message");
                EventReporter.reportEvent(activity, new OwnMessageAreaClickEvent("visitor"));
            }
        });
        bindClick(view.findViewById(R.id.at_container), new Action1<Void>() {

            @Override
            public void call(Void v) {
                MyAtActivity.start(activity);
                EventReporter.reportEvent(activity, new OwnMessageAreaClickEvent("own_at"));
            }
        });
        praiseCountView = (TextView) view.findViewById(R.id.praise);
        notifyCountView = (TextView) view.findViewById(R.id.notification);
        visitorCountView = (TextView) view.findViewById(R.id.msg_user_visited);
        atCountView = (TextView) view.findViewById(R.id.msg_at);
        return view;
    }

    /**
     * Each badge is shown only for a count above zero, and any count above 99 shows the
     * more_than_99 string. For example, 7 shows "7", 150 shows the string, and 0 or a negative
     * count hides the badge.
     */
    private void updateBadgeCounts(long praiseCount, long notifyCount, long visitorCount, long atCount) {
        if (praiseCount > 0) {
            praiseCountView.setVisibility(View.VISIBLE);
            praiseCountView.setText(praiseCount > 99 ? getString(R.string.more_than_99) : String.valueOf(praiseCount));
        } else {
            praiseCountView.setVisibility(View.GONE);
        }

        if (notifyCount > 0) {
            notifyCountView.setVisibility(View.VISIBLE);
            notifyCountView.setText(notifyCount > 99 ? getString(R.string.more_than_99) : String.valueOf(notifyCount));
        } else {
            notifyCountView.setVisibility(View.GONE);
        }

        if (visitorCount > 0) {
            visitorCountView.setVisibility(View.VISIBLE);
            visitorCountView.setText(visitorCount > 99 ? getString(R.string.more_than_99) : String.valueOf(visitorCount));
        } else {
            visitorCountView.setVisibility(View.GONE);
        }
        if (atCount > 0) {
            atCountView.setVisibility(View.VISIBLE);
            atCountView.setText(atCount > 99 ? getString(R.string.more_than_99) : String.valueOf(atCount));
        } else {
            atCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        messages = new ArrayList<>();

        // Type 1 shows both the chat entry and its tip, type 2 hides only the tip, and other types
        // are ignored.
        subscribeByClass(ChatEvent.class, new Action1<ChatEvent>() {

            @Override
            public void call(ChatEvent chatEvent) {
                if (chatEvent.type == 1) {
                    chatTipView.setVisibility(View.VISIBLE);
                    chatEntry.setVisibility(View.VISIBLE);
                } else if (chatEvent.type == 2) {
                    chatTipView.setVisibility(View.GONE);
                }
            }
        });
        subscribeByClass(RankedItem.class, new Action1<RankedItem>() {

            @Override
            public void call(RankedItem rankedItem) {
                onMessageDeleted(rankedItem);
            }
        });
        // After a login result the badges are zeroed, the list is emptied and the spinner is
        // shown. skipNextLoad makes the next visibility callback run a full reload. The null check
        // covers an event that arrives before initViews has looked up the tip view.
        subscribeByClass(LoginResultCallbackB.class, new Action1<LoginResultCallbackB>() {

            @Override
            public void call(LoginResultCallbackB resultCallbackB) {
                if (chatTipView != null) {
                    chatTipView.setVisibility(View.GONE);
                }
                updateBadgeCounts(0, 0, 0, 0);
                messages.clear();
                messageAdapter.notifyDataSetChanged();
                showLoading(true);
                skipNextLoad = true;
            }
        });
    }

    /**
     * Always enables pull-to-refresh and updates the chat entry from ChatPrefs. When visible is
     * false and no login reset is pending, only the badge counts are fetched. In every other case
     * the flag is cleared and the first page reloads.
     */
    @Override
    public void onUserVisible(boolean visible) {
        super.onUserVisible(visible);
        EventReporter.onPageStart(activity, "own_message");
        messageList.setPullRefreshEnable(true);

        if (!visible && !skipNextLoad) {
            RxUtils.subscribeOnMain(MessageRepository.getInstance().fetchMessageCount(), new Action1<MessageCountResponse>() {

                @Override
                public void call(MessageCountResponse messageCountResponse) {
                    if (messageCountResponse != null) {
                        updateBadgeCounts(messageCountResponse.praiseCount, messageCountResponse.notifyCount,
                                messageCountResponse.visitorCount, messageCountResponse.atCount);
                    }
                }
            });
        } else {
            skipNextLoad = false;
            loadMessages(true);
        }

        chatEntry.setVisibility(ChatPrefs.getInstance(activity).isOfficialChatOpen() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUserInvisible(boolean hide) {
        super.onUserInvisible(hide);
        EventReporter.onPageEnd(activity, "own_message");
    }

    @Override
    public void refresh() {
        loadMessages(true);
    }

    /**
     * Runs only for the tab_message id and only when no load is in flight: the list scrolls to the
     * top and starts its refresh state.
     */
    @Override
    public void onShareResult(int type) {
        if (type == R.id.tab_message) {
            if (messageList != null && !loading.get()) {
                messageList.setSelection(0);
                messageList.startRefresh();
            }
        }
    }


    /**
     * Shows or hides the empty view with its icon and message, and always hides the progress bar.
     * setClickable makes the visible overlay consume touches instead of passing them to the list
     * underneath.
     */
    public void showEmptyView(boolean show, int msg) {
        View emptyView = rootView.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
            View pb = emptyView.findViewById(R.id.loading_progress);
            pb.setVisibility(View.GONE);
            View icon = emptyView.findViewById(R.id.empty_icon);
            icon.setVisibility(show ? View.VISIBLE : View.GONE);
            TextView tv = (TextView) emptyView.findViewById(R.id.empty_message);
            tv.setText(msg);
            emptyView.setClickable(true);
        }
    }

    /**
     * Uses the same overlay as a loading indicator: the icon is always hidden and the text is
     * always file_loading, while the progress bar follows the flag.
     */
    public void showLoading(boolean loading) {
        View emptyView = rootView.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(loading ? View.VISIBLE : View.GONE);
            View icon = emptyView.findViewById(R.id.empty_icon);
            icon.setVisibility(View.GONE);
            View pb = emptyView.findViewById(R.id.loading_progress);
            pb.setVisibility(loading ? View.VISIBLE : View.GONE);
            TextView tv = (TextView) emptyView.findViewById(R.id.empty_message);
            tv.setText(R.string.file_loading);
        }
    }
}
