/*
 * Lets the user pick another user, switching one container between a select fragment and a search
 * fragment as the search box changes. Each text change stores the trimmed text and posts message
 * 1001 to SearchHandler. The handler flips the searching flag, calls setupStatusBar to show the
 * matching fragment and title, and when text is present calls close to run the keyword search.
 * Both fragments are made once in onCreate, or found again after a restore under the tags "select"
 * and "search", and both receive the launch type.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.fragment.UserSearchFragment;
import com.cyvolio.shortvideo.fragment.UserSelectFragment;

import java.lang.ref.WeakReference;

public class UserSelectActivity extends BaseActivity {

    private SearchHandler handler;
    private UserSelectFragment selectFragment;
    private UserSearchFragment searchFragment;
    private EditText searchInput;
    private ImageView clearButton;

    protected String searchText;
    private boolean searching;
    private String launchType;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_select;
    }

    /**
     * Does nothing while searchFragment is null; the handler calls it for each settled, non-empty
     * text.
     */
    public void close() {
        if (searchFragment != null) {
            searchFragment.searchByKeyword(searchText);
        }
    }

    public void setupStatusBar() {
        // One transaction adds the wanted fragment on first use and hides rather than removes the
        // other, so each keeps its state across switches.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!searching) {
            if (!selectFragment.isAdded()) {
                transaction.add(R.id.container, selectFragment, "select");
            }
            if (searchFragment.isAdded()) {
                transaction.hide(searchFragment);
            }
            transaction.show(selectFragment);
            setTitle(getResources().getString(R.string.user_select_title));
        } else {
            if (!searchFragment.isAdded()) {
                transaction.add(R.id.container, searchFragment, "search");
            }
            if (selectFragment.isAdded()) {
                transaction.hide(selectFragment);
            }
            transaction.show(searchFragment);
            setTitle(getResources().getString(R.string.user_search_title));
        }
        // commitAllowingStateLoss lets the switch commit even if the handler fires after the
        // activity's state has been saved.
        transaction.commitAllowingStateLoss();
    }

    private void isHuaweiDevice() {
        if (!selectFragment.isAdded()) {
            // The select fragment is added only when it isn't already there, so a restored
            // fragment isn't added twice.
            getSupportFragmentManager().beginTransaction().add(R.id.container, selectFragment, "select").commit();
        }
        getSupportFragmentManager().beginTransaction().show(selectFragment);
        setTitle(getResources().getString(R.string.user_select_title));
    }

    private void initSearchBar(){
        searchInput = (EditText) findViewById(android.R.id.input);
        initSearchInput();

        clearButton = (ImageView) findViewById(R.id.iv_search_bar_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText(null);
            }
        });
    }

    private void initSearchInput() {
        searchInput.setHint(getString(R.string.user_search_hint));
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard after 100 ms when the text isn't blank,
                // and is consumed either way; the search itself is driven by the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        AppUtils.toggleSoftInputDelayed(UserSelectActivity.this, false, 100L);
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = s.toString().trim();
                // Cleared text switches back at once, typed text is debounced
                handler.removeMessages(1001);
                if (TextUtils.isEmpty(searchText)) {
                    handler.sendEmptyMessage(1001);
                } else {
                    handler.sendEmptyMessageDelayed(1001, 500L);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSearchBar();
        Intent intent = getIntent();
        if (intent != null){
            // The launch type is read under the key "lauch_type", which senders must use as
            // spelled.
            launchType = intent.getStringExtra("lauch_type");
        }
        // After recreation the fragment manager already holds the fragments, so they are looked up
        // by tag, and new ones are made only when a lookup finds nothing.
        if (savedInstanceState != null) {
            selectFragment = (UserSelectFragment) getSupportFragmentManager().findFragmentByTag("select");
            searchFragment = (UserSearchFragment) getSupportFragmentManager().findFragmentByTag("search");
        }
        if (selectFragment == null) {
            selectFragment = UserSelectFragment.newInstance(launchType);
        }
        if (searchFragment == null) {
            searchFragment = UserSearchFragment.newInstance(launchType);
        }
        handler = new SearchHandler(this);
        isHuaweiDevice();
    }

    /**
     * A Handler built with no Looper argument uses the creating thread's looper, here the main
     * thread from onCreate, so fragment switches run there.
     */
    public static class SearchHandler extends Handler {

        /**
         * The activity is held weakly so a delayed message can't keep a finished activity alive;
         * handleMessage then finds null and does nothing.
         */
        private WeakReference<UserSelectActivity> activityRef;

        private SearchHandler(UserSelectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserSelectActivity activity = activityRef.get();
            if (activity != null) {
                // Empty text returns to the select list only while searching; non-empty text
                // switches to search once, then searches on every message, so each settled edit
                // reruns the search.
                if (TextUtils.isEmpty(activity.searchText)) {
                    if (activity.searching) {
                        activity.searching = false;
                        activity.setupStatusBar();
                    }
                } else {
                    if (!activity.searching) {
                        activity.searching = true;
                        activity.setupStatusBar();
                    }
                    activity.close();
                }
            }
        }
    }
}
