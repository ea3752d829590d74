/*
 * Hosts a FileBrowserFragment whose arguments are the extras of the launching intent, and on
 * creation may also launch a second intent carried inside those extras.
 */
package cn.sybedor.android.appwidget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.sybedor.android.app.BaseFragmentActivity;
import cn.sybedor.android.filebrowser.FileBrowserFragment;
import cn.sybedor.android.log.Logger;

public class LatestFileBrowserActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return createFileBrowserFragment();
    }

    protected FileBrowserFragment createFileBrowserFragment() {
        FileBrowserFragment fileBrowserFragment = new FileBrowserFragment();
        // The fragment sees exactly the extras the widget row click put on the intent, passed
        // through ActivityTransfer.
        fileBrowserFragment.setArguments(getIntent().getExtras());

        return fileBrowserFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("LatestFileBrowserActivity", "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A nested intent under this key is launched on top; removing it from the held intent
        // means later getIntent() reads no longer carry it.
        Intent backIntent = intent.getParcelableExtra("LoadingActivity.intent");
        if(null != backIntent) {
            intent.removeExtra("LoadingActivity.intent");
            startActivity(backIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug("LatestFileBrowserActivity", "onNewIntent");
        Bundle extras = intent.getExtras();
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        Logger.debug("LatestFileBrowserActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Logger.debug("LatestFileBrowserActivity", "onStart");
        super.onStart();
    }

}
