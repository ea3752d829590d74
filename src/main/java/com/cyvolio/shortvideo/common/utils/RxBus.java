/*
 * Process-wide event bus. post pushes any object into one shared subject, and toObservable gives
 * each subscriber only the events of the class it asks for. Because the subject wraps a
 * PublishSubject, a subscriber sees only events posted after it subscribes.
 */
package com.cyvolio.shortvideo.common.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * RxBus帮助类，简介，方便
 */
public class RxBus {
    private volatile static RxBus instance;
    // SerializedSubject makes the bus thread safe
    private final Subject subject = new SerializedSubject<>(PublishSubject.create());

    public static synchronized RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType filters by instanceof, so subclasses of eventType are delivered too.
        // onBackpressureBuffer holds events that a slow consumer cannot take yet.
        return subject.ofType(eventType).onBackpressureBuffer().serialize();
    }

    public void post(Object o) {
        subject.onNext(o);
    }

}
