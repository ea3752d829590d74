/*
 * Provides a music search screen: a search title bar whose keyboard search action hands the
 * trimmed query to searchMusicByKeyword, which logs it. onCreate sets the layout and then wires
 * the title bar listeners through initView, and other screens open it with startSelf.
 */
package com.cyvolio.shortvideolib.activity.music.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XlpsBaseActivity;
import com.cyvolio.shortvideolib.view.XlpsSearchTitleBar;

public class XunLeiMusicSearchActivity extends XlpsBaseActivity {

    private static final String TAG = XunLeiMusicSearchActivity.class.getSimpleName();

    private XlpsSearchTitleBar mXlpsSearchTitleBar;

    /**
     * Looks up the title bar in the inflated layout and attaches both listeners; it depends on
     * setContentView having run first, since findViewById finds nothing before then.
     */
    private void initView() {

        mXlpsSearchTitleBar = ((XlpsSearchTitleBar) this.findViewById(R.id.xlps_title_bar));

        mXlpsSearchTitleBar.addEditTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (TextUtils.isEmpty(mXlpsSearchTitleBar.getEditTextContent())) {

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mXlpsSearchTitleBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true tells the editor the action was consumed; for any other action
                // ID, false lets the default handling run.
                boolean isActionDone = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 根据动作ID判断是否是搜索动作
                    isActionDone = true;
                    String content = mXlpsSearchTitleBar.getEditTextContent();
                    // An empty or null query starts no search, though the action still counts as
                    // handled; trimming means a query of "  rock " is searched as "rock".
                    if (!TextUtils.isEmpty(content)) {
                        searchMusicByKeyword(content.trim());
                    }
                }

                return isActionDone;
            }
        });
    }

    private void searchMusicByKeyword(String keyword) {
        Log.d(TAG, "searchMusicByKeyword  keyword=" + keyword);
    }


    /**
     * Starts the screen with a plain explicit intent that carries no extras or flags.
     */
    public static void startSelf(Context context) {
        Intent intent = new Intent(context, XunLeiMusicSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up views inside it.
        setContentView(R.layout.xlps_xunlei_base_search_activity);

        initView();
    }
}
