package com.cyvolio.shortvideo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Base of the pages behind MainActivity's bottom tabs. MainActivity shows and hides these
 * fragments instead of replacing them, so besides the visibility callbacks of BaseFragment a page
 * gets onPageSelected / onPageUnselected whenever it comes into or goes out of sight: by a tab
 * switch (currentTab false) or because the activity itself resumes or pauses while its tab stays
 * current (currentTab true). Calls come in pairs.
 */
public abstract class BaseMainFragment extends BaseFragment {

    private boolean pageSelected = false;
    private boolean everSelected = false;

    @Override
    protected final void bindViews(LayoutInflater inflater, View rootView, Bundle savedInstance) {
        initViews(inflater, rootView, savedInstance);
    }

    /**
     * Finds and sets up the page's views inside rootView.
     */
    protected abstract void initViews(LayoutInflater inflater, View rootView, Bundle savedInstanceState);

    @Override
    protected boolean hasToolbar() {
        return !shouldHideToolbar();
    }

    /**
     * True lays the page's layout out without the toolbar frame.
     */
    protected boolean shouldHideToolbar() {
        return false;
    }

    /**
     * A lazy page reports itself visible on resume only while its tab is shown; a page that is not
     * lazy does so even while hidden, and so loads its data in the background.
     */
    protected boolean isLazyLoad() {
        return true;
    }

    /**
     * A Refreshable page refreshes when its tab is switched to again, unless this answers false.
     */
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected boolean shouldLoadOnResume() {
        return !isLazyLoad() || !isHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchPageSelected(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchPageUnselected(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dispatchInvisible();
            dispatchPageUnselected(false);
        } else {
            dispatchVisible();
            dispatchPageSelected(false);
        }
    }

    private void dispatchPageSelected(boolean currentTab) {
        if (pageSelected || !isResumed()) {
            return;
        }
        pageSelected = true;
        boolean again = everSelected;
        everSelected = true;
        onPageSelected(currentTab);
        if (again && !currentTab && isRefreshable() && this instanceof Refreshable) {
            ((Refreshable) this).refresh();
        }
    }

    private void dispatchPageUnselected(boolean currentTab) {
        if (!pageSelected) {
            return;
        }
        pageSelected = false;
        onPageUnselected(currentTab);
    }

    /**
     * @param currentTab true when the activity came back while this tab was already current,
     *                   false when the user switched to this tab
     */
    /**
     * Clicks on the view reach the action, at most one each half second, until the page goes.
     */
    protected Subscription bindClick(View view, Action1<Void> action) {
        return bind(RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS), action);
    }

    public void onPageSelected(boolean currentTab) {
    }

    public void onPageUnselected(boolean currentTab) {
    }
}
