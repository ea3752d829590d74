/*
 * Declares one contract: subscribe an action to an observable and hand back the resulting
 * Subscription.
 */
package com.cyvolio.shortvideo.common.utils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public interface RxBinder {
    <T> Subscription bind(Observable<T> observable, Action1<T> action);
}
