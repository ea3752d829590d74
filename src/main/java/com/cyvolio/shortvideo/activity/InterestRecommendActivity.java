/*
 * Runs a screen where the user confirms recommended interest groups and then follows every user in
 * the selected groups in a single call. The recommendation list arrives as a serializable intent
 * extra and is shared by reference with the grid adapter. The finish button shows a loading dialog
 * and builds a comma-joined uid string from the selected groups. The screen then waits for a
 * follow event tagged with the same source string before it dismisses the dialog, shows a count
 * toast and closes. EventBus registration spans onCreate to onDestroy so that this event can reach
 * the activity.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.user.GuideAfterFollowResponse.ShouleiUser;
import com.cyvolio.shortvideo.api.user.RecommendFollowResponse;
import com.cyvolio.shortvideo.api.user.RecommendFollowResponse.RecommendFollowList;
import com.cyvolio.shortvideo.report.ApiReporter;
import com.cyvolio.shortvideo.report.event.FollowReportParams;
import com.cyvolio.shortvideo.user.FollowManager;
import com.cyvolio.shortvideo.user.event.UserFollowActionEvent;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.LogHelper;
import com.cyvolio.shortvideo.view.InterestRecommendItemView;
import com.cyvolio.shortvideo.view.dialog.LoadingDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InterestRecommendActivity extends BaseActivity {
    private ImageView closeButton;
    private GridView interestGrid;
    private TextView finishButton;

    private InterestRecommendAdapter adapter;
    private List<RecommendFollowResponse.RecommendFollowList> recommendList;
    private LoadingDialog loadingDialog;
    private int followCount;
    private boolean isBeforeMain;

    /**
     * Reuses one dialog and only changes its message on later calls. Nothing is shown once the
     * activity is finishing, so no dialog is attached to a closing window.
     */
    private void showLoadingDialog(String title) {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = DensityUtil.createLoadingDialog(this, title);
                loadingDialog.show();
            } else {
                loadingDialog.setMessage(title);
                loadingDialog.show();
            }
        }
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        interestGrid = (GridView) findViewById(R.id.gv_interest);
        adapter = new InterestRecommendAdapter(this);
        interestGrid.setAdapter(adapter);
        // The adapter ignores a null or empty list, so the grid then reports zero items.
        adapter.setRecommendList(recommendList);
        finishButton = (TextView) findViewById(R.id.tv_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty list with no selected group still goes through followSelectedUsers.
                // That method finds no uids, dismisses the dialog and finishes.
                if (recommendList != null && recommendList.size() > 0) {
                    showLoadingDialog(getString(R.string.loading));
                    followSelectedUsers();
                } else {
                    finish();
                }
            }
        });
    }

    private void followSelectedUsers() {
        // Reset on each tap because the event handler reads this count for the toast.
        followCount = 0;
        StringBuilder strUids = new StringBuilder();
        StringBuilder strGroupIds = new StringBuilder();
        for (RecommendFollowList r : recommendList) {
            // Only selected groups with a non-empty pubList contribute, and users with a uid of 0
            // or less are skipped.
            if (r.isSelected && r.pubList != null && r.pubList.size() > 0) {
                for (ShouleiUser user : r.pubList) {
                    if (user.uid > 0) {
                        // followCount goes up only when the uid is not already in
                        // strUids. The uid is appended either way, so the joined string can repeat
                        // a uid.
                        if (!("," + strUids).contains("," + user.uid + ",")) {
                            followCount += 1;
                        }
                        strUids.append(user.uid + ",");
                    }
                }
                // The group id string keeps its trailing comma, unlike strUids, and is reported as
                // it is.
                strGroupIds.append(r.groupId + ",");
            }
        }
        if (strUids.length() > 0) {
            strUids.deleteCharAt(strUids.length() - 1);
        }

        //发起关注
        String uids = strUids.toString();
        if (!TextUtils.isEmpty(uids)) {
            // The source string here must equal the one checked in onEventMainThread, or the
            // dialog never closes.
            FollowManager.getInstance(this).follow(uids, -1,
                    "interest_recommend", false, "", "");
        } else {
            dismissLoadingDialog();
            finish();
        }

        //上报
        ApiReporter.report(this, FollowReportParams.create(strGroupIds.toString(), strUids.toString()));
    }

    private void dismissLoadingDialog() {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the reference makes the next showLoadingDialog build a new dialog.
            loadingDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interest_recommend;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views can start a follow, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extras bundle leaves recommendList null, and the finish button then just
            // closes the screen.
            recommendList = (List<RecommendFollowList>) bundle.getSerializable("interest_recommend_data");
        }

        isBeforeMain = getIntent().getBooleanExtra("is_before_main", false);
        // Must run after recommendList is read so the adapter receives the data.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserFollowActionEvent event) {
        LogHelper.debug("InterestRecommendActivity", "onEventMainThread UserFollowActionEvent=" + event);
        // Follow events from other sources are ignored here.
        if ("interest_recommend".equals(event.source)) {
            dismissLoadingDialog();
            if (followCount > 0) {
                // The plural resource is chosen by followCount, which also fills the placeholder.
                // For example, 3 selects the plural form for three.
                showToast(getResources().getQuantityString(
                        R.plurals.follow_success_tip, followCount, followCount));
            }
            // When this screen comes before the main screen, finishing alone would leave no main
            // screen, so it is started first.
            if (isBeforeMain) {
                startActivity(new Intent(InterestRecommendActivity.this,
                        MainActivity.class));
            }
            finish();
        }
    }

    class InterestRecommendAdapter extends BaseAdapter {
        private Context context;
        /**
         * Holds the same list object as the activity, not a copy.
         */
        private List<RecommendFollowList> recommendList;

        public InterestRecommendAdapter(Context ctt) {
            context = ctt;
        }

        public void setRecommendList(List<RecommendFollowList> rList) {
            if (rList != null && rList.size() > 0) {
                recommendList = rList;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return recommendList == null ? 0 : recommendList.size();
        }

        @Override
        public Object getItem(int position) {
            return recommendList == null ? null : recommendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InterestRecommendItemView ret = null;
            if (convertView == null) {
                ret = new InterestRecommendItemView(context);
            } else {
                // A recycled view is assumed to be an InterestRecommendItemView because this
                // adapter only creates that type.
                ret = (InterestRecommendItemView) convertView;
            }
            ret.bindData(recommendList.get(position), position);
            return ret;
        }

    }

}
