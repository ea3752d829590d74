/*
 * Base screen for a paged message list: subclasses supply the adapter and the message type, and
 * this class loads pages from MessageRepository into the shared messages list that the adapter
 * shows. onCreate subscribes to RankedItem events, looks up the list view, then sets up the
 * adapter and the refresh callbacks and starts the first load. Pull-to-refresh reloads from the
 * start and load-more continues from rowKey, and the loading flag lets only one request run until
 * onMessagesLoaded clears it.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.MessageAdapter;
import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.push.msgcenter.MessageContent;
import com.cyvolio.shortvideo.video.MessageRepository;
import com.cyvolio.shortvideo.video.model.RankedItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;

public abstract class AbsMessageActivity extends BaseActivity {

    /**
     * Allocated in setupStatusBar before createAdapter is called, so subclasses can hand this list
     * to their adapter.
     */
    public List<MessageContent> messages;
    public MessageAdapter adapter;
    public RefreshListView refreshListView;

    /**
     * Paging cursor taken from the last message received and sent on load-more; refresh requests
     * send an empty cursor instead.
     */
    private String rowKey;
    /**
     * Set by loadMessages and cleared only in onMessagesLoaded, so no new request starts until the
     * previous response callback has run.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    protected abstract MessageAdapter createAdapter();

    protected abstract MessageContent.TYPE getMessageType();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rowKey becomes empty only on a fresh start with no intent; otherwise it stays null,
        // which the TextUtils.isEmpty check in onMessagesLoaded treats the same as empty.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent == null) {
                rowKey = "";
            }
        }

        subscribeEvent(RankedItem.class, new Action1<RankedItem>() {

            @Override
            public void call(RankedItem rankedItem) {
                AbsMessageActivity.this.onMessageEvent(rankedItem);
            }

        });
        // close must run first because setupStatusBar uses refreshListView.
        close();
        setupStatusBar();
    }

    private void close() {
        refreshListView = (RefreshListView) ViewUtils.findActivityView(this, R.id.messages);
    }

    private void setupStatusBar() {
        messages = new ArrayList<>();
        adapter = createAdapter();
        refreshListView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadMessages(true);
            }

            @Override
            public void onLoadMore() {
                loadMessages(false);
            }
        });

        refreshListView.setPullRefreshEnable(true);
        // Load-more stays off until a response tells whether more pages exist.
        refreshListView.setPullLoadEnable(false);
        showLoading(true);
        loadMessages(true);
    }

    public void onMessageEvent(RankedItem item) {
        // Only events with rank 5 at position 0 remove a message, namely the first one whose
        // resourceId, parsed as a long, equals the event's timestamp. A resourceId that fails to
        // parse throws, which is caught and ends the scan; the adapter is refreshed in every case.
        if (item.rank == 5 && item.position == 0) {
            try {
                for (Iterator<MessageContent> iterator = messages.iterator(); iterator.hasNext(); ) {
                    MessageContent message = iterator.next();
                    if (Long.valueOf(message.getMessage().resourceId) == item.timestamp) {
                        iterator.remove();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        adapter.notifyDataSetChanged();
    }

    private void loadMessages(final boolean refresh) {
        // getAndSet returns the previous value, so a refresh or load-more that arrives while a
        // request is running is dropped rather than queued.
        if (loading.getAndSet(true)) {
            return;
        }
        // Requests 20 messages of this screen's type, identified by its enum ordinal, and passes
        // the response to onMessagesLoaded.
        RxUtils.subscribeOnMain(MessageRepository.getInstance()
                        .fetchMessages(getMessageType().ordinal(), 20,
                                refresh ? "" : rowKey),
                new Action1<MessageResponse>() {

                    @Override
                    public void call(MessageResponse response) {
                        onMessagesLoaded(refresh, response);
                    }

                }
        );
    }

    /**
     * Uses the empty-view container as a loading state: the spinner and container follow the flag,
     * the icon is always hidden and the message is set to the loading text.
     */
    public void showLoading(boolean flag) {
        View empty = findViewById(R.id.empty_view);
        if (empty != null) {
            empty.setVisibility(flag ? View.VISIBLE : View.GONE);
            View emptyIcon = empty.findViewById(R.id.empty_icon);
            emptyIcon.setVisibility(View.GONE);
            View loading = empty.findViewById(R.id.loading_progress);
            loading.setVisibility(flag ? View.VISIBLE : View.GONE);
            TextView emptyMessage = ((TextView) empty.findViewById(R.id.empty_message));
            emptyMessage.setText(R.string.file_loading);
        }
    }

    /**
     * Hides the spinner and shows or hides the container and icon together, with the given string
     * resource as the message.
     */
    public void showEmptyView(boolean flag, int rid) {
        View empty = findViewById(R.id.empty_view);
        if (empty != null) {
            empty.setVisibility(flag ? View.VISIBLE : View.GONE);
            View loading = empty.findViewById(R.id.loading_progress);
            loading.setVisibility(View.GONE);
            View emptyIcon = empty.findViewById(R.id.empty_icon);
            emptyIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
            TextView emptyMessage = (TextView) empty.findViewById(R.id.empty_message);
            emptyMessage.setText(rid);
        }
    }

    public void onMessagesLoaded(boolean refresh, MessageResponse response) {
        loading.set(false);
        showLoading(false);

        // Only a successful, non-empty page changes the list, and a refresh clears the old
        // messages just before the new ones are added, so a failed refresh leaves the previous
        // list on screen.
        if (response != null && response.code == 0 &&
                response.messages != null && !response.messages.isEmpty()) {
            if (refresh) {
                messages.clear();
            }

            for (MessageResponse.MessageDTO list : response.messages) {
                messages.add(new MessageContent(getMessageType(), list));
            }

            // The cursor moves to the last message of this page: a page ending with row key r40
            // makes the next load-more send r40.
            rowKey = response.messages.get(response.messages.size() - 1).rowkey;
            adapter.notifyDataSetChanged();
        }

        refreshListView.stopLoadMore();
        refreshListView.stopRefresh();

        // The empty view appears only when no message is held and no cursor is set. Otherwise
        // load-more is enabled when the server reports more pages or when the response is null.
        if (messages.isEmpty() && TextUtils.isEmpty(rowKey)) {
            showEmptyView(true, R.string.no_message);
        } else {
            refreshListView.setPullLoadEnable(response == null || response.hasMore);
        }
    }
}
