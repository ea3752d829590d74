/*
 * Base fragment that builds an optional toolbar around a subclass layout and turns lifecycle and
 * pager visibility callbacks into onUserVisible and onUserInvisible events. onActivityCreated,
 * onResume and setUserVisibleHint all go through tryLoadData, whose first call only marks the
 * fragment as ready. dispatchVisible fires only when the fragment is resumed and not already
 * visible, and onPause or a false hint fires the invisible event. RxJava subscriptions made
 * through bind are collected and unsubscribed in onDestroy.
 */
package com.cyvolio.shortvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.RxBinder;
import com.cyvolio.shortvideo.common.utils.RxBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment implements RxBinder {
  protected View rootView;
  protected boolean isResumed = false;
  protected boolean isUserVisible = false;
  private boolean firstPassDone = false;
  /**
   * Both first-time flags make isFirstTime true on exactly one visible event and one invisible
   * event.
   */
  private boolean firstVisible = true;
  private boolean firstInvisible = true;
  /**
   * Starts true so that a fragment outside a pager, which never receives a hint, still dispatches
   * on resume and pause.
   */
  private boolean userVisibleHint = true;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    tryLoadData();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The set exists only after the first bind, so it may still be null here.
    if (subscriptions != null && subscriptions.hasSubscriptions()) {
      subscriptions.unsubscribe();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    isResumed = false;
    // Only a fragment that the pager reports as shown sends the invisible event on pause.
    if(userVisibleHint) {
      dispatchInvisible();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    isResumed = true;
    // Outside a pager, onActivityCreated calls tryLoadData and only sets firstPassDone; onResume
    // then sets isResumed and calls it again, which reaches dispatchVisible and fires
    // onUserVisible(true).
    if (shouldLoadOnResume() && userVisibleHint) {
      tryLoadData();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    userVisibleHint = isVisibleToUser;
    // A hint that arrives before onActivityCreated only uses up the first pass; later calls
    // dispatch only once the fragment is resumed.
    if (isVisibleToUser) {
      tryLoadData();
    } else {
      dispatchInvisible();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    int layoutId = getLayoutResId();
    boolean hasLayoutId = layoutId != 0;

    if (hasToolbar()) {
      rootView = inflater.inflate(R.layout.fragment_with_toolbar, container, false);
      Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
      TextView mTitleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
      // Only a positive resource id sets the title, so the default of 0 keeps the layout's own
      // text.
      if (getToolbarTitleRes() > 0) {
        mTitleTextView.setText(getToolbarTitleRes());
      }

      if (hasLayoutId) {
        FrameLayout contentView = (FrameLayout) rootView.findViewById(R.id.content_container);
        // Passing a root without attachToRoot false attaches the subclass layout directly inside
        // content_container.
        inflater.inflate(layoutId, contentView);
      }
    } else if (hasLayoutId) {
      rootView = inflater.inflate(layoutId, container, false);
    }
    setHasOptionsMenu(true);

    bindViews(inflater, rootView, savedInstanceState);
    return rootView;
  }

  public void onUserVisible(boolean isFirstTime) {
    isUserVisible = true;
    LogUtils.verbose("BaseFragment", getClass().getSimpleName() + " onUserVisible " + (isFirstTime ? "first" : ""));
  }

  public void onUserInvisible(boolean isFirstTime) {
    isUserVisible = false;
    LogUtils.verbose("BaseFragment", getClass().getSimpleName() + " onUserInvisible " + (isFirstTime ? " first" : ""));
  }

  protected boolean shouldLoadOnResume() {
    return true;
  }

  protected int getToolbarTitleRes() {
    return 0;
  }

  protected abstract void bindViews(LayoutInflater inflater, View rootView, Bundle savedInstance);

  protected abstract int getLayoutResId();

  protected boolean hasToolbar() {
    return true;
  }

  protected void dispatchVisible() {
    // Returning early here stops repeated tryLoadData calls from firing a second visible event.
    if (isUserVisible || !isResumed) {
      return;
    }

    if (firstVisible) {
      onUserVisible(true);
      firstVisible = false;
    } else {
      onUserVisible(false);
    }
  }

  protected void dispatchInvisible() {
    // The invisible event follows only a visible one, so a pause before the first show is ignored.
    if (!isUserVisible) {
      return;
    }
    if (firstInvisible) {
      onUserInvisible(true);
      firstInvisible = false;
    } else {
      onUserInvisible(false);
    }
  }

  // The first call only marks the fragment as ready; later calls dispatch visibility
  public void tryLoadData() {
    if (firstPassDone) {
      dispatchVisible();
    } else {
      firstPassDone = true;
    }
  }

  //------------------------- RxJava subscription handling --------------------------------------
  private CompositeSubscription subscriptions;

  public <T> Subscription subscribeByClass(Class<T> clazz, Action1<T> callback) {
    // Events of type clazz from RxBus go through bind, so this subscription ends in onDestroy.
    Observable<T> event = RxBus.getInstance().toObservable(clazz);
    return bind(event, callback);
  }

  @Override
  public <T> Subscription bind(Observable<T> callback,
      Action1<T> processer) {
    if (subscriptions == null) {
      subscriptions = new CompositeSubscription();
    }

    // Events are buffered under backpressure and delivered on the Android main thread, so
    // processer may touch views; the subscription is tracked for onDestroy and also returned so
    // the caller can unsubscribe earlier.
    Subscription subscription = callback
        .onBackpressureBuffer()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(processer);
    subscriptions.add(subscription);
    return subscription;
  }
}
