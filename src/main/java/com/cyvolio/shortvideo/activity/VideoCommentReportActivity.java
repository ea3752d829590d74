/*
 * Shows a list of comment-report reasons with a header and a submit footer, stores the chosen
 * reason as a numeric code, and sends it for the comment and topic passed in at launch. The topic
 * and comment ids come from the launch intent or, after recreation, from the saved bundle, and
 * onCreate sets them before building the list. A list tap maps the position to a reason code,
 * enables or disables submit, and refreshes the check marks. Submit checks for a chosen reason and
 * a network before calling the repository off the main thread.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.video.CommentRepository;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoCommentReportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String topicId;
    private long commentId;
    private ListView mReasonList;
    private View mSubmitBtn;
    private int reasonIndex = -1; // reason code sent with the report; -1 until one is chosen
    private BaseAdapter adapter;
    /**
     * Launches the screen, passing the ids under the "tid" and "cid" keys that onCreate and
     * onSaveInstanceState also use.
     */
    public static void start(Context context, String tid,long cid) {
        final Intent intent = new Intent(context, VideoCommentReportActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("cid",cid);
        context.startActivity(intent);
    }


    // List positions 1-6 (position 0 is the header) map to reason codes; the last one maps to 0.
    private boolean selectReason(int index) {
        // Positions outside 1-6, such as the header at 0, return false and leave reasonIndex
        // unchanged. For example, position 6 stores 0 and position 3 stores 3.
        switch (index) {
            case 1:
                reasonIndex = 1;
                return true;
            case 2:
                reasonIndex = 2;
                return true;
            case 3:
                reasonIndex = 3;
                return true;
            case 4:
                reasonIndex = 4;
                return true;
            case 5:
                reasonIndex = 5;
                return true;
            case 6:
                reasonIndex = 0;
                return true;
            default:
                return false;
        }


    }

    /**
     * Builds the list in order: header title, then the footer with its memo field hidden and the
     * submit button, then the reason adapter in single-choice mode. The adapter's getView reads
     * mReasonList, so that field is assigned first.
     */
    private void close() {
        mReasonList = (ListView) findViewById(R.id.list_report_reason);
        View header = getLayoutInflater().inflate(R.layout.layout_report_header, null);
        TextView titleText = (TextView) header.findViewById(R.id.tv_title);
        titleText.setText(R.string.choose_report_comment_reason);

        View footer = getLayoutInflater().inflate(R.layout.layout_report_footer, null);
        View memoText = footer.findViewById(R.id.edit_report_memo);
        memoText.setVisibility(View.GONE);
        mReasonList.addHeaderView(header);
        mReasonList.addFooterView(footer);
        mSubmitBtn = footer.findViewById(R.id.btn_report);
        mSubmitBtn.setOnClickListener(this);
        adapter = new ArrayAdapter<CharSequence>(this, R.layout.item_report_reason, android.R.id.text1, getResources().getTextArray(R.array.array_report_reason)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                CheckedTextView checkbox = (CheckedTextView) view.findViewById(android.R.id.text1);
                // The checked position counts header views but the adapter position does not. With
                // one header, tapping the first reason checks list position 1, and 1 == 1 + 0
                // marks item 0 as checked.
                boolean isChecked = (mReasonList.getCheckedItemPosition() == mReasonList.getHeaderViewsCount() + position);
                if (checkbox != null) {
                    checkbox.setChecked(isChecked);
                }
                return view;
            }
        };
        mReasonList.setAdapter(adapter);
        mReasonList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mReasonList.setOnItemClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_report_video;
    }

    @Override
    public void onClick(View v) {
        // reasonIndex stays -1 until a tap at positions 1-6, so this blocks submit when no reason
        // has been chosen.
        if (reasonIndex < 0) {
            showToast(R.string.choose_report_reason_first);
            return;
        }

        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_not_available);
            return;
        }
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<CommonResultResponse>() {

            @Override
            public void call(Subscriber<? super CommonResultResponse> subscriber) {
                // This runs on the io scheduler set by subscribeOn below, passing the comment id,
                // topic id and reason code to the repository's likeVideo call.
                CommonResultResponse result = CommentRepository.getInstance(getApplicationContext()).likeVideo(commentId,topicId,reasonIndex);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io()), new Action1<CommonResultResponse>() {

            @Override
            public void call(CommonResultResponse result) {
                // A null result or a non-zero code shows nothing and keeps the screen open.
                if (result != null && result.code == 0) {
                    showToast(R.string.remote_video_report_success);
                    finish();
                }
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored bundle takes priority over the intent, and a missing cid reads as 0.
        if (savedInstanceState != null) {
            topicId = savedInstanceState.getString("tid");
            commentId = savedInstanceState.getLong("cid");

        } else {
            topicId = getIntent().getStringExtra("tid");
            commentId = getIntent().getLongExtra("cid", 0);
        }
        close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        boolean isOk = selectReason(position);
        // Taps on the header or any other position outside 1-6 disable submit.
        mSubmitBtn.setEnabled(isOk);
        // Redraws the rows so getView checks each mark against the new checked position.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the ids under the same keys onCreate reads back.
        outState.putString("tid", topicId);
        outState.putLong("cid",commentId);
    }
}
