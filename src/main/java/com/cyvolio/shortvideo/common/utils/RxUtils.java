/*
 * RxJava 1 helpers for UI code. They throttle clicks on a view and subscribe to an observable for
 * its first item only, choosing where the subscription runs and where the results are delivered.
 */
package com.cyvolio.shortvideo.common.utils;

import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RxUtils {
    public static <T> Observable<T> throttleClick(View view, ViewGroup layoutLoadingView, final T v){
        // Passes the first click in each one-second window and drops the rest. Clicks stop when
        // layoutLoadingView detaches, and each passed click is replaced by v on the main thread.
        return RxView.clicks(view).takeUntil(RxView.detaches(layoutLoadingView)).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).map(new Func1<Void, T>() {
                    @Override
                    public T call(Void aVoid) {
                        return v;
                    }
                });
    }

    public static Subscription subscribeOnce(Observable observable){
        // take(1) unsubscribes after the first item. Subscription runs on the io scheduler, and
        // the item is discarded.
        return observable.take(1).asObservable().subscribeOn(Schedulers.io()).subscribe();
    }

    public static <T> Subscription subscribeOnMain(Observable<T> observable, Action1<T> onNext){
        // The source is subscribed on io, and its first item reaches onNext on the main thread.
        return observable.asObservable().take(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext);
    }

    public static <T> Subscription subscribeWithObserver(Observable<T> observable, Subscriber<T> subscriber){
        // Unlike subscribeOnMain, no subscribeOn is set, so the source is subscribed on the
        // calling thread.
        return observable.take(1).asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

}
