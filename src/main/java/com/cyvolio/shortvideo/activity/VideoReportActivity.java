/*
 * Lets the user report a short video through a single-choice list of reasons, with a header above
 * it and a footer holding a memo field and a submit button. Tapping a row turns its list position
 * into a reason code, enables the button and redraws the check marks. Submitting sends the video
 * id, the code and the memo through ShortVideoManager. The outcome comes back later as a
 * RankedItem event subscribed in onCreate. The video, page name, tag and chosen code survive
 * recreation through the saved-instance bundle.
 */
package com.cyvolio.shortvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.model.RankedItem;

import rx.functions.Action1;

public class VideoReportActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private EditText memoInput;

    private View submitButton;

    private ShortVideo video;

    // 当前选中的举报理由，-1表示没有选择
    private int selectedReason = -1;

    private ListView reasonList;

    private BaseAdapter reasonAdapter;

    private String pageName;

    private String tag;

    /**
     * The header view counts as position 0, so positions 1 to 5 map to codes 1 to 5 and position 6
     * maps to code 0. For example, tapping the third reason row gives position 3 and code 3. Any
     * other position, such as the header or the footer, returns false and leaves selectedReason as
     * it was.
     */
    private boolean selectReason(int position) {
        boolean result = true;
        switch (position) {
            case 1:
                selectedReason = 1;
                break;
            case 2:
                selectedReason = 2;
                break;
            case 3:
                selectedReason = 3;
                break;
            case 4:
                selectedReason = 4;
                break;
            case 5:
                selectedReason = 5;
                break;
            case 6:
                selectedReason = 0;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Builds the list: the header and footer are added before setAdapter so the ListView wraps
     * them around the reason rows. This must run before any click, because onItemClick and onClick
     * use submitButton, memoInput and reasonAdapter, which are set here.
     */
    private void close() {
        reasonList = (ListView) findViewById(R.id.list_report_reason);

        // 加上 ListView header 和 footer
        View reportHeader = getLayoutInflater().inflate(R.layout.layout_report_header, null);
        View reportFooter = getLayoutInflater().inflate(R.layout.layout_report_footer, null);
        reasonList.addHeaderView(reportHeader);
        reasonList.addFooterView(reportFooter);

        memoInput = (EditText) reportFooter.findViewById(R.id.edit_report_memo);
        submitButton = reportFooter.findViewById(R.id.btn_report);
        submitButton.setOnClickListener(this);

        reasonAdapter = new ArrayAdapter<CharSequence>(this,
                R.layout.item_report_reason, android.R.id.text1,
                getResources().getTextArray(R.array.array_report_reason)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View result = super.getView(position, convertView, parent);
                CheckedTextView text = (CheckedTextView) result.findViewById(android.R.id.text1);
                // The ListView's checked position counts the header, but the adapter position does
                // not, so the header count is added before comparing. With one header, adapter row
                // 0 is checked when the list reports position 1.
                boolean selected = reasonList.getCheckedItemPosition() ==
                        (reasonList.getHeaderViewsCount() + position);
                if (text != null) {
                    text.setChecked(selected);
                }
                return result;
            }
        };
        reasonList.setAdapter(reasonAdapter);
        reasonList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        reasonList.setOnItemClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_report_video;
    }

    public void onReportResult(RankedItem event) {
        // Only a rank of 1 counts as success; any other value is ignored and the screen stays
        // open.
        if (event.rank == 1) {
            showToast(R.string.remote_video_report_success);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard the memo field may have opened.
        AppUtils.toggleSoftInput(this, false);
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent when no video was passed in; when a report is sent, its result arrives
        // later through onReportResult, not from this call.
        if (video != null) {
            if (selectedReason < 0) {
                showToast(R.string.choose_report_reason_first);
            } else {
                if (!ConnectivityUtils.isNetworkAvailable(this)) {
                    showToast(R.string.network_not_available);
                } else {
                    String memo = memoInput.getText().toString();
                    ShortVideoManager manager = ShortVideoManager.getInstance(this);
                    manager.submitVideoReport(video.videoId, selectedReason, memo);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the launching intent, so a recreated screen keeps its
        // video and chosen reason.
        if (savedInstanceState != null) {
            video = (ShortVideo) savedInstanceState.getSerializable("video");
            pageName = savedInstanceState.getString("pageName");
            tag = savedInstanceState.getString("tag");
            selectedReason = savedInstanceState.getInt("selectedReason", -1);
        } else {
            video = (ShortVideo) getIntent().getSerializableExtra("video");
            pageName = getIntent().getStringExtra("pageName");
            tag = getIntent().getStringExtra("tag");
        }
        close();
        subscribeEvent(RankedItem.class, new Action1() {
            public void onEvent(RankedItem event) {
                onReportResult(event);
            }

            @Override
            public void call(Object o) {
                onEvent((RankedItem) o);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean selected = selectReason(position);
        // The button is enabled only when the row maps to a reason code.
        submitButton.setEnabled(selected);
        // Forces getView to run again so every row's check mark is compared with the new checked
        // position.
        reasonAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putSerializable("video", video);
        outState.putString("pageName", pageName);
        outState.putString("tag", tag);
        outState.putInt("selectedReason", selectedReason);
    }
}
