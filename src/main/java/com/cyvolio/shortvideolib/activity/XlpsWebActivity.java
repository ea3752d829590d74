/*
 * Shows one web page, whose URL and title come from the launching intent, in a WebView built in
 * code under a title bar with a back icon, a progress bar and a tappable error panel. onCreate
 * reads the extras and wires the views, and onResume loads the URL on the first resume only, or
 * shows the error panel when there is no network. The WebView callbacks drive the progress bar,
 * and a load error swaps the page for the error panel. Tapping that panel calls refresh, which
 * destroys the WebView, builds a new one and loads the URL again.
 */
package com.cyvolio.shortvideolib.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.NetworkUtils;

/**
 * 使用webView的Activity
 */

public class XlpsWebActivity extends Activity {

    /**
     * Intent extra keys, written by startActivity and read back by initFromIntent.
     */
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String TAG = "xlps_web";
    private WebView mWebView;
    private String mSrcUrl;
    private String mTitle;
    private ImageView mBackIcon;
    private View mTopbarDivider;
    private TextView mTitleTv;
    private View mDivider;
    private ProgressBar mProgressBar;
    private LinearLayout mErrorLy;
    private TextView mErrorTipTv;
    private ImageView mErrorIcon;
    private RelativeLayout mContentLy;
    /**
     * Cleared after the first onResume so that coming back to this activity does not load the page
     * again.
     */
    private boolean mIsFirstEnter = true;

    private boolean hasNetwork() {
        return NetworkUtils.hasInternet(this);
    }

    /**
     * getStringExtra gives null for an extra the caller did not put, so either field can be null
     * here.
     */
    private void initFromIntent() {
        mSrcUrl = getIntent().getStringExtra(URL);
        mTitle = getIntent().getStringExtra(TITLE);
    }

    private void initView() {
        // Must be found before initWebView runs, because initWebView adds the new WebView into
        // this layout.
        mContentLy = findViewById(R.id.xlps_web_content_ly);
        initWebView();
        //初始化标题栏等
        mBackIcon = findViewById(R.id.xlps_topbar_left_icon);
        mTitleTv = findViewById(R.id.xlps_topbar_title);
        mTopbarDivider = findViewById(R.id.xlps_topbar_divider);
        mTopbarDivider.setVisibility(View.GONE);
        mDivider = findViewById(R.id.xlps_web_divider);
        mProgressBar = findViewById(R.id.xlps_web_progressbar);

        mTitleTv.setText(mTitle);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mProgressBar.setVisibility(View.GONE);
        mErrorLy = findViewById(R.id.xlps_web_error_ly);
        mErrorLy.setVisibility(View.GONE);
        mErrorTipTv = findViewById(R.id.xlps_web_error_tip);
        mErrorIcon = findViewById(R.id.xlps_web_error_icon);
        mErrorLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    /**
     * Creates a fresh WebView that fills the content layout and attaches the page and progress
     * callbacks. It runs once from initView and again from refresh after the old view is
     * destroyed. The callbacks use mProgressBar, which initView assigns after this call, but they
     * only fire once a URL is loaded.
     */
    private void initWebView() {
        mWebView = new WebView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        mContentLy.addView(mWebView);
        mWebView.requestFocusFromTouch();
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setSupportZoom(true);
        setting.setDisplayZoomControls(false);// 隐藏控制条
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自适应屏幕
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        setting.setAllowFileAccess(true); // 设置可以访问文件
        setting.setNeedInitialFocus(true); //当WebView调用requestFocus时为webview设置节点
        setting.setLoadsImagesAutomatically(true); //支持自动加载图片
        setting.setDefaultTextEncodingName("utf-8");//设置编码格式
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "finish load " + url);
                // Reset to 0 so the next page's bar starts empty instead of at the last value.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "start load " + url);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i(TAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
                // Any reported error replaces the page with the error panel, and the panel's icon
                // and text follow the network state at that moment.
                showErrorView();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "progress = " + newProgress);
                // Only values up to 100 reach the bar.
                if (newProgress <= 100) {
                    mProgressBar.setProgress(newProgress);
                }
            }

        });
    }

    /**
     * With no network, only the error panel is shown. Otherwise the old WebView is removed from
     * its parent before destroy, and a new one is built, so the reload starts from a new instance
     * with no history.
     */
    private void refresh() {
        if (!hasNetwork()) {
            showErrorView();
            return;
        }
        mWebView.clearHistory();
        mContentLy.removeView(mWebView);//删除mWebView
        mWebView.destroy();
        initWebView();
        mWebView.loadUrl(mSrcUrl);
        mWebView.setVisibility(View.VISIBLE);
        mErrorLy.setVisibility(View.GONE);
    }

    /**
     * Chooses the no-network or load-failed look from the current network state, then shows the
     * panel and hides the WebView.
     */
    private void showErrorView() {
        if (!NetworkUtils.hasInternet(this)) {
            showNoNetView();
        } else {
            showLoadFailView();
        }
        mErrorLy.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    private void showLoadFailView() {
        mErrorIcon.setImageResource(R.drawable.xlps_load_web_fail);
        mErrorTipTv.setText(R.string.xlps_web_load_fail_tip);
        mErrorLy.setVisibility(View.VISIBLE);
    }

    private void showNoNetView() {
        mErrorIcon.setImageResource(R.drawable.xlps_error_ic);
        mErrorTipTv.setText(R.string.xlps_web_no_net_tip);
        mErrorLy.setVisibility(View.VISIBLE);
    }

    /**
     * Launches this activity with the two extras that initFromIntent reads back.
     */
    public static void startActivity(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, XlpsWebActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlps_web_layout);
        initFromIntent();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume loads. Later resumes keep whatever page or error panel is on
        // screen.
        if (mIsFirstEnter) {
            if (!hasNetwork()) {
                showErrorView();
            } else {
                mWebView.loadUrl(mSrcUrl);
            }
        }
        mIsFirstEnter = false;

    }

    @Override
    protected void onDestroy() {
        // The view is taken out of the layout before destroy, the same order refresh uses.
        if (mWebView != null) {
            mContentLy.removeView(mWebView);
            mWebView.destroy();
        }
        super.onDestroy();
    }

}
