/*
 * Hosts a SearchFragment and hands it the search text from the intent's SearchManager.QUERY extra,
 * stored as the "search_key" argument. The query is applied when the fragment is attached, and
 * again on each new intent. If the launch intent has no "account" extra, the activity restarts
 * itself through LoadingActivity and finishes. The action bar shows an up button.
 */
package cn.sybedor.android.filebrowser;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import cn.sybedor.android.app.BaseFragmentActivity;
import cn.sybedor.android.app.LoadingActivity;

public class SearchActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return createSearchFragment();
    }

    @Override
    protected void attachFragment(Fragment f) {
        attachSearchFragment((SearchFragment) f);
    }

    protected void attachSearchFragment(SearchFragment f) {
        super.attachFragment(f);
        applyQueryArgument(getIntent(), f);
    }

    protected SearchFragment createSearchFragment() {
        return new SearchFragment();
    }

    @Override
    protected String getAccountFromIntent(Intent intent) {
        // Returns null on the relaunch path. The activity is already finishing at that point.
        String account = null;
        if (intent.hasExtra("account")) {
            account = intent.getStringExtra("account");
        } else {
            Intent loadIntent = new Intent(intent);
            // The copy always targets SearchActivity itself, even when a subclass runs this code.
            loadIntent.setComponent(new ComponentName(this, SearchActivity.class));
            // Forward-result flags on both intents let the relaunched search return its result to
            // this activity's caller.
            loadIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("LoadingActivity.intent", loadIntent);
            intent.putExtra("LoadingActivity.logo_time", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }

        return account;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent keeps the old intent. The query goes to the
        // fragment that is already showing.
        applyQueryArgument(intent, null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void applyQueryArgument(Intent intent, SearchFragment f) {
        String query = intent.getStringExtra(SearchManager.QUERY);
        if (!TextUtils.isEmpty(query)) {
            if (f == null) {
                f = (SearchFragment) getCurrentFragment();
            }
            Bundle args = new Bundle();
            args.putString("search_key", query);
            f.setArguments(args);
            // Removing the extra stops a later call on the same intent from applying the query
            // again.
            intent.removeExtra(SearchManager.QUERY);
        }
    }
}
