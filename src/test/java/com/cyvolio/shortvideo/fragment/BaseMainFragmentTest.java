package com.cyvolio.shortvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseMainFragmentTest {

    public static class TabPage extends BaseMainFragment implements Refreshable {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void initViews(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
            calls.add("views");
        }

        @Override
        protected int getLayoutResId() {
            return 0;
        }

        @Override
        public void onPageSelected(boolean currentTab) {
            calls.add("selected " + currentTab);
        }

        @Override
        public void onPageUnselected(boolean currentTab) {
            calls.add("unselected " + currentTab);
        }

        @Override
        public void refresh() {
            calls.add("refresh");
        }
    }

    @Test
    public void tabSwitchesAndActivityPausesGiveMatchingCallbacks() {
        ActivityController<FragmentActivity> controller =
                Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        TabPage page = new TabPage();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page, "page").commitNow();
        assertEquals("[views, selected true]", page.calls.toString());
        page.calls.clear();

        // another tab comes up, then this one again: it refreshes when switched back to
        activity.getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(page).commitNow();
        assertEquals("[unselected false, selected false, refresh]", page.calls.toString());
        page.calls.clear();

        // the activity goes to the background and back while the tab stays current
        controller.pause();
        controller.resume();
        assertEquals("[unselected true, selected true]", page.calls.toString());
        page.calls.clear();

        // a hidden page hears nothing when the activity comes back
        activity.getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        controller.pause();
        controller.resume();
        assertEquals("[unselected false]", page.calls.toString());
    }
}
