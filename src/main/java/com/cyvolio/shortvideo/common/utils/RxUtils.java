package com.cyvolio.shortvideo.common.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class RxUtils {
    /**
     * Each emission is mapped to the fixed value v, so subscribers receive v instead of the click
     * event.
     */
    public static <T> Observable<T> throttleClick(View view, ViewGroup layoutLoadingView, final T v){
        return com.b.a.b.a_2.b(view).b(com.b.a.b.a_2.a(layoutLoadingView)).a(1L, TimeUnit.SECONDS)
                .b(rx.a.b.a_2.a()).b(new Func1<Void, T>() {
                    @Override
                    public T call(Void aVoid) {
                        return v;
                    }
                });
    }

    /**
     * Returns the subscription so the caller can cancel it.
     */
    public static Subscription subscribeOnce(Observable observable){
        return observable.b(1).d().b(rx.f.a_2.b()).f();
    }

    public static <T> Subscription subscribeOnMain(Observable<T> observable, Action1<T> onNext){
        return observable.d().b(1).b(rx.f.a_2.b()).a(rx.a.b.a_2.a()).b(onNext);
    }

    public static <T> Subscription subscribeWithObserver(Observable<T> observable, Subscriber<T> subscriber){
        return observable.b(1).d().a(rx.a.b.a_2.a()).b(subscriber);
    }

}
