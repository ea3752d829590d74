/*
 * Lets the user pick an existing video or record a new one, on two tabs that share one container.
 * The launcher passes an optional topic, which is kept across recreation through the saved state.
 * initViews reuses fragments restored by tag or creates them, then shows the tab stored in
 * preferences. Radio button changes swap the visible fragment and update the static tabPosition,
 * which onPause writes back to preferences. A successful result for request 101 or 102 closes the
 * screen, and finish plays a slide-down exit.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.report.ActivityLauncher;
import com.cyvolio.shortvideo.report.event.ChooseTabEvent;
import com.cyvolio.shortvideo.report.event.RecordTabEvent;
import com.cyvolio.shortvideo.fragment.ChooseVideoFragment;
import com.cyvolio.shortvideo.record.RecordVideoFragment;
import com.cyvolio.shortvideo.view.dialog.LoadingDialog;

public class UploadActivity extends BaseActivity {
    private static final String TAG = UploadActivity.class.getSimpleName();
    private ChooseVideoFragment chooseFragment;
    private RecordVideoFragment recordFragment;
    private RadioGroup tabGroup;
    private View recordStrip;
    private View recordTab;
    private View chooseStrip;
    private Menu menu;
    /**
     * This is static, so it is shared by every instance of this activity; preferences keep it
     * between launches.
     */
    private static int tabPosition;
    private LoadingDialog loadingDialog;

    private FragmentManager fragmentManager;

    private SharedPreferences prefs;
    private BackHandler backHandler;

    private String topic;

    /**
     * With CLEAR_TOP, an UploadActivity already in the task is brought forward and the activities
     * above it are cleared. The slide-up entry pairs with the slide-down exit in finish.
     */
    public static void launch(Activity act,String topic) {
        Intent launchIntent = new Intent(act, UploadActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("topic", topic);
        act.startActivity(launchIntent);
        act.overridePendingTransition(R.anim.slide_up,
                android.R.anim.fade_out);
    }

    /**
     * onBackPressed calls this only when the registered handler is a RecordVideoFragment.
     */
    public interface BackHandler {
        void handleBack();
    }

    /**
     * Each call replaces the earlier handler; passing null brings back default back handling.
     */
    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload;
    }

    private void switchTab(int tab) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tab 1 means record, and any other value means choose.
        if (1 == tab) {//record
            if (recordFragment != null) {
                fragmentTransaction.show(recordFragment);
                fragmentTransaction.hide(chooseFragment);
                fragmentTransaction.commit();
            }
            chooseStrip.setEnabled(false);
            recordStrip.setEnabled(true);
            // The record tab gets a transparent bar, while the choose tab gets the preview
            // bottom-bar color.
            tabGroup.setBackgroundResource(R.color.transparent);
        } else { //choose
            if (chooseFragment != null) {
                fragmentTransaction.show(chooseFragment);
                fragmentTransaction.hide(recordFragment);
                fragmentTransaction.commit();
            }
            chooseStrip.setEnabled(true);
            recordStrip.setEnabled(false);
            tabGroup.setBackgroundResource(R.color.camera_preview_bottom_bar);
        }
    }

    private void initViews() {
        chooseStrip = findViewById(R.id.rb_upload_choose_strip);
        recordStrip = findViewById(R.id.rb_upload_record_strip);
        recordTab = findViewById(R.id.rb_upload_record);
        tabGroup = (RadioGroup) findViewById(R.id.rg_upload_bottom_bar);
        prefs = getPreferences(MODE_PRIVATE);

        // The default of 1 opens the record tab on first launch.
        tabPosition = prefs.getInt("tab_position", 1);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // After recreation the fragment manager has already restored both fragments, so finding
        // them by tag reuses them and the isAdded checks keep a second copy out of the container.
        Fragment chooseFragmentFind = fragmentManager.findFragmentByTag("chooseVideoFragment");
        Fragment recordFragmentFind = fragmentManager.findFragmentByTag("recordVideoFragment");

        if (chooseFragmentFind != null) {
            chooseFragment = (ChooseVideoFragment)chooseFragmentFind;
        } else {
            chooseFragment = new ChooseVideoFragment();
        }
        if (recordFragmentFind != null) {
            recordFragment = (RecordVideoFragment)recordFragmentFind;
        } else {
            recordFragment = new RecordVideoFragment();
        }
        if (!chooseFragment.isAdded()) {
            ft.add(R.id.fl_upload_container, chooseFragment, "chooseVideoFragment");
        }
        if (!recordFragment.isAdded()) {
            ft.add(R.id.fl_upload_container, recordFragment, "recordVideoFragment");
        }
        // Only a stored 0 opens the choose tab; any other value opens record.
        if (tabPosition == 0) { //choose
            ft.hide(recordFragment);
            ft.show(chooseFragment);
            chooseStrip.setEnabled(true);
            recordStrip.setEnabled(false);
            tabGroup.check(R.id.rb_upload_choose);
            ft.commit();
        } else { //record
            ft.hide(chooseFragment);
            ft.show(recordFragment);
            chooseStrip.setEnabled(false);
            recordStrip.setEnabled(true);
            tabGroup.check(R.id.rb_upload_record);
            tabGroup.setBackgroundResource(R.color.transparent);
            // commitAllowingStateLoss does not throw if state has already been saved, but this
            // transaction may then be lost on restore.
            ft.commitAllowingStateLoss();
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The change goes to the GrowingIO agent before the tab is handled.
                VdsAgent.onCheckedChanged(this, group, checkedId);
                switch (checkedId) {
                    case R.id.rb_upload_choose:
                        switchTab(0);
                        // tabPosition is set after the switch, and onPause persists it.
                        tabPosition = 0;
                        ChooseTabEvent cEvent = new ChooseTabEvent();
                        ActivityLauncher.post(UploadActivity.this, cEvent);
                        break;
                    case R.id.rb_upload_record:
                        switchTab(1);
                        tabPosition = 1;
                        RecordTabEvent rEvent = new RecordTabEvent();
                        ActivityLauncher.post(UploadActivity.this, rEvent);
                }
            }
        });

    }


    /** Shown while the recorder and picker tabs are set up; a shown dialog is reused. */
    private void showLoading() {
        // The dialog is created lazily, and a new one is built after each dismissal.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoading build a fresh dialog.
            loadingDialog = null;
        }
    }


    @Override
    public void finish() {
        super.finish();
        // This runs on every finish, including the one triggered by a successful result.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from either request leaves the upload screen open.
        if ((requestCode == 101 || requestCode == 102) && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only a RecordVideoFragment handler takes the back press. Any other handler falls back
        // to the default behaviour.
        if (backHandler != null && backHandler instanceof RecordVideoFragment) {
            backHandler.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read before the intent so that the topic survives recreation; with
        // neither present, the topic becomes an empty string.
        if (savedInstanceState != null) {
            topic = savedInstanceState.getString("topic");
        } else if (getIntent() != null) {
            topic = getIntent().getStringExtra("topic");
        } else {
            topic = "";
        }

        // The dialog opens before the tabs are built and closes in onPause or through a
        // dismissLoading call.
        showLoading();
        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.upload_activity_menu, menu);
        // The inflated menu is kept so other members can reach its items.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        boolean handled = super.onOptionsItemSelected(item);
        // The result of the base handling is reported to the agent, and that same result is
        // returned.
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the loading dialog from outliving the visible activity.
        dismissLoading();
        if (prefs != null) {
            // apply writes asynchronously, and the saved tab is what initViews reads on the next
            // launch.
            prefs.edit().putInt("tab_position", tabPosition).apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The topic goes into the bundle before super so that onCreate can read it back on
        // recreation.
        outState.putString("topic", topic);
        super.onSaveInstanceState(outState);
    }
}
