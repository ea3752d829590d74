/*
 * Singleton wrapper over MessageApi that exposes three server calls, the message list, the visitor
 * list and the message count, as RxJava Observables. The API is created once from the
 * application's context, so ShortVideoApplication must exist before the first getInstance.
 */
package com.cyvolio.shortvideo.video;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.message.MessageApi;
import com.cyvolio.shortvideo.api.message.MessageCountResponse;
import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.api.message.UserVisitResponse;
import com.cyvolio.shortvideo.common.http.HttpClientManager;

import rx.Observable;

public class MessageRepository {
    private MessageApi messageApi;

    private static volatile MessageRepository instance;

    private MessageRepository() {
        messageApi = HttpClientManager.getInstance(ShortVideoApplication.getInstance().getApplicationContext())
                .getDefaultRetrofit().create(MessageApi.class);
    }

    /**
     * Double-checked locking on the volatile field; no context argument is needed, since the
     * constructor fetches one itself.
     */
    public static MessageRepository getInstance() {
        if (instance == null) {
            synchronized (MessageRepository.class) {
                if (instance == null) {
                    instance = new MessageRepository();
                }
            }
        }
        return instance;
    }

    public Observable<MessageResponse> fetchMessages(final int start, final int pageSize, final String sessionId) {
        // start and pageSize page the list; the other arguments are fixed constants.
        return messageApi.getMessageList(start, pageSize, sessionId, 1, "cn.sybedor.android", "1.2").toObservable();
    }

    public Observable<UserVisitResponse> fetchUserVisits(final String sessionId, final int pageIndex, final String cookie) {
        return messageApi.getVisitorList(sessionId, pageIndex, cookie).toObservable();
    }

    /**
     * The only call here marked async before conversion.
     */
    public Observable<MessageCountResponse> fetchMessageCount() {
        return messageApi.getMessageCount().setAsync(true).toObservable();
    }
}
