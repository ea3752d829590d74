/*
 * Hosts a WebView that loads the URL from the start intent and exposes this activity to page
 * script as "YLJSBridge", so the page can ask for login, "wechat" auth and binding, sharing,
 * navigation and user or device data. Bridge methods store the script callback name in callbackId
 * and an ACTION code in pendingAction, then either reply at once or start a flow whose result
 * comes back through onActivityResult or an RxBus event subscribed in onCreate. Each reply is
 * turned into JSON and sent to the page by evaluateJs as a javascript: URL that calls the stored
 * callback. Because callbackId and pendingAction are single fields, each new bridge call retargets
 * any reply still pending. pageTrusted is recomputed on each page start and finish by comparing
 * hosts with the starting URL, and it gates getUserInfo.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sybedor.android.R;

import com.cyvolio.analytics.HubbleAgent;
import com.cyvolio.shortvideo.analytics.event.ShareClickEvent;
import com.cyvolio.shortvideo.analytics.event.ShareSuccessEvent;
import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.common.DebugConfig;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.DeviceIdUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.widget.dialog.LoadingDialog;
import com.cyvolio.shortvideo.helper.AppActions;
import com.cyvolio.shortvideo.share.ShareHelper;
import com.cyvolio.shortvideo.share.ShareInfo;
import com.cyvolio.shortvideo.user.event.BindResultEvent;
import com.cyvolio.shortvideo.user.event.LoginResultCallbackA;
import com.cyvolio.shortvideo.user.event.SessionInfo;
import com.cyvolio.shortvideo.user.event.SmsCode;
import com.cyvolio.shortvideo.user.event.UserFlags;
import com.cyvolio.shortvideo.view.EmptyView;
import com.cyvolio.shortvideo.view.dialog.ShareDialog;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 通用的WebView
 */
public class WebPageActivity extends BaseActivity  {
    /**
     * Log tag for this activity; several bridge methods log under their own literal tags instead.
     */
    private static final String TAG = WebPageActivity.class.getSimpleName();

    /**
     * Bound in close(); evaluateJs and handleNavigation post their work to the UI thread before
     * touching it.
     */
    private WebView webView;
    private EmptyView emptyView;
    private ProgressBar progressBar;
    /**
     * Starting URL from the "web_page_url" extra; it is also the host reference for isSameHost and
     * the page reloaded when the empty view is tapped.
     */
    private String url;
    private String title;
    // 页面title栈
    private Stack<String> history;
    /**
     * Created in onCreate; shareWebpage and shareVideo pass it whatever shareInfo was built most
     * recently by share or clientShare.
     */
    private ShareHelper shareHelper;
    /**
     * Rebuilt by each share or clientShare call, so the share menu always sends the content of the
     * latest such call.
     */
    private ShareInfo shareInfo;
    /**
     * Set by share() from its first argument and read by setupStatusBar to pick a target; the
     * weibo branches of shareWebpage and shareVideo also set it, and the default branch of
     * onActivityResult checks it.
     */
    private String platform;
    /**
     * Name of the page function that receives results; every bridge call taking a callback
     * overwrites it, including calls that reply at once.
     */
    private String callbackId;
    /**
     * Created lazily by showLoading and set back to null by dismissPageLoading, so the next
     * showLoading builds a new dialog.
     */
    private LoadingDialog pageLoadingDialog;
    // 当前页面是否与起始页面同一host
    private volatile boolean pageTrusted = false;

    /**
     * Holds the last ACTION code set by a bridge call; none of the code here resets it to 0, so
     * event handlers see the most recent action even after its reply was sent.
     */
    private int pendingAction = 0;

    /**
     * Values stored in pendingAction; onWxCode, onWxOauth and onShareResult compare against them
     * to choose a reply or to ignore an event.
     */
    private static final int ACTION_OAUTH = 101;
    private static final int ACTION_BIND = 102;
    private static final int ACTION_LOGIN = 103;
    private static final int ACTION_SHARE = 104;

    /**
     * Both extras are read back in onCreate; a null title reaches setTitle in close() unchanged.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("web_page_url", url);
        intent.putExtra("activity_title", title);
        context.startActivity(intent);
    }

    /**
     * Null or empty fields become "" so the page always gets all three keys; the envelope is
     * assembled by concatenation around data's JSON, e.g.
     * {"status":true,"msg":"success","data":{"unionid":"u","openid":"o","phoneNum":""}}.
     */
    private void sendBindSuccess(AccountInfo userInfo) {
        try {
            JSONObject data = new JSONObject();
            data.put("unionid", TextUtils.isEmpty(userInfo.unionId) ? "" : userInfo.unionId);
            data.put("openid", TextUtils.isEmpty(userInfo.openId) ? "" : userInfo.openId);
            data.put("phoneNum", TextUtils.isEmpty(userInfo.phoneNum) ? "" : userInfo.phoneNum);
            String callback = "{\"status\":true,\"msg\":\"success\",\"data\":" + data.toString() + "}";
            LogUtils.warning(TAG, callback);
            evaluateJs(this.callbackId, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure turns into the generic failure envelope so the page still gets
            // exactly one reply.
            sendFailure("bind failed!");
        }
    }

    /**
     * Builds the failure envelope; an empty message falls back to "failed", so sendFailure("")
     * yields {"status":false,"msg":"failed","data":""}.
     */
    private void sendFailure(String errorMsg) {
        try{
            JSONObject result = new JSONObject();
            result.put("status",false);
            result.put("msg", TextUtils.isEmpty(errorMsg)? "failed":errorMsg);
            result.put("data","");
            evaluateJs(this.callbackId,result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a code/msg shape rather than the status/msg/data envelope; e.g. ("cb","-1","user not
     * login!") sends {"code":"-1","msg":"user not login!"} to cb.
     */
    private void sendResult(String callbackId, String code, String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even if a put failed, so the page may get a partial object but still gets a reply.
        evaluateJs(callbackId, obj.toString());
    }

    /**
     * Builds javascript:fn('result','arg1',...) with each value wrapped in single quotes and
     * inserted unescaped, so result strings must not contain a single quote; a null result is
     * appended as the text null.
     */
    private void evaluateJs(final String callbackFun, final String result, Object...args) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(callbackFun).append("(");
        sb.append("'").append(result).append("'");
        if(args.length > 0) {
            sb.append(",");
        }
        for(int i = 0; i < args.length; i++) {
            sb.append("'").append(args[i].toString()).append("'");
            if(i < args.length -1) {
                sb.append(",");
            }
        }
        sb.append(")");
        final String url = sb.toString();

        LogUtils.warning("doJsCallback", url);
        // loadUrl must run on the UI thread, while bridge methods are called on a WebView
        // background thread and call this directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Handles three view names; failed preconditions reply "-1" and return early, while the screen
     * change itself is posted to the UI thread and runs after the reply is sent.
     */
    private void handleNavigation(String view, final String args, final String callbackId) {
        if ("prizeRecord".equals(view)) {
            // Only prizeRecord requires a logged-in session; topic only requires a non-empty args
            // value used as the topic name.
            if (!UserSession.getInstance().isLoggedIn()) {
                sendResult(callbackId, "-1", "user not login!");
                return;
            }
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WebPageActivity.this, PointRecordActivity.class);
                    startActivity(intent);
                }
            });
        } else if ("topic".equals(view)) {
            if (TextUtils.isEmpty(args)) {
                sendResult(callbackId, "-1", "topic name is invalid!");
                return;
            }
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TopicVideoActivity.start(WebPageActivity.this, args, -1);
                }
            });
        } else if ("backward".equals(view)) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebPageActivity.this.finish();
                }
            });
        }
        // Reached for prizeRecord, topic, backward and any unrecognised view, so an unknown view
        // name also reports code "0".
        sendResult(callbackId, "0", "success");
    }

    /**
     * Maps the chosen menu item's string resource id to a share type 0 to 4 plus an analytics
     * name; an id matching no case keeps type 0 and an empty name.
     */
    private void shareWebpage(int position) {
        int type = 0;
        String targetPlatform = "";
        switch (position) {
            case R.string.wechat_platform://微信
                type = 0;
                targetPlatform = "wechat";
                break;
            case R.string.wxcircle_platform://朋友圈
                type = 1;
                targetPlatform = "moments";
                break;
            case R.string.qq_platform://QQ
                type = 2;
                targetPlatform = "qq";
                break;
            case R.string.qzone_platform://QQ空间
                type = 3;
                targetPlatform = "qzone";
                break;
            case R.string.weibo_platform:
                type = 4;
                targetPlatform = "weibo";
                // Only the weibo choice updates platform, which onActivityResult's default branch
                // later inspects.
                platform = "weibo";
                break;
        }
        // Sends the latest shareInfo as a webpage share, then reports the click and stores a
        // share-success event flagged false.
        shareHelper.shareWebpageToPlatform(shareInfo, type);
        EventReporter.report(getApplicationContext(), ShareClickEvent.create("campaign", "page", targetPlatform, "", "", 0L, "campaign", ""));
        ShareSuccessEvent.store("campaign", "page", targetPlatform, "", "", 0L, false, "campaign","");
    }

    /**
     * Same id-to-type mapping as shareWebpage, but hands shareInfo to the video share path.
     */
    private void shareVideo(int position) {
        int type = 0;
        String targetPlatform = "";
        switch (position) {
            case R.string.wechat_platform://微信
                type = 0;
                targetPlatform = "wechat";
                break;
            case R.string.wxcircle_platform://朋友圈
                type = 1;
                targetPlatform =  "moments";
                break;
            case R.string.qq_platform://QQ
                type = 2;
                targetPlatform = "qq";
                break;
            case R.string.qzone_platform://QQ空间
                type = 3;
                targetPlatform = "qzone";
                break;
            case R.string.weibo_platform:
                type = 4;
                targetPlatform = "weibo";
                platform = "weibo";
                break;
        }
        // Sends the latest shareInfo as a video share and records the same analytics pair as
        // shareWebpage.
        shareHelper.shareVideoToPlatform(shareInfo, type);
        EventReporter.report(getApplicationContext(), ShareClickEvent.create("campaign", "page", targetPlatform, "", "", 0L, "campaign", ""));
        ShareSuccessEvent.store("campaign", "page", targetPlatform, "", "", 0L, false, "campaign", "");
    }

    /**
     * Reuses an existing dialog by updating its text; does nothing while the activity is
     * finishing, to avoid showing a dialog over a closing window.
     */
    private void showLoading(String msg) {
        if (!this.isFinishing()) {
            if (pageLoadingDialog == null) {
                pageLoadingDialog = AppActions.createProgressDialog(this, msg);
                pageLoadingDialog.show();
            } else {
                pageLoadingDialog.updateMessage(msg);
                pageLoadingDialog.show();
            }
        }
    }

    /**
     * Compares only hosts, ignoring case, scheme, port and path; empty URLs or a start URL without
     * a host give false, e.g. host "m.site" against a page on "M.SITE" gives true.
     */
    private boolean isSameHost(String pageUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    /**
     * Called once from onCreate after url, title and history are set; it binds views, configures
     * the WebView and its clients, then loads url or shows the offline view.
     */
    private void close() {
        // 标题
        setTitle(title);
        // 无网络、无数据页面提示
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // emptyView点击事件，切换到页面加载中
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries only when a network is available; otherwise it does nothing and
                // the empty view stays.
                if (ConnectivityUtils.isNetworkAvailable(WebPageActivity.this)) {
                    emptyView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
            }
        });
        // 服务协议WebView
        webView = (WebView) findViewById(R.id.wv_user_agreement);
        // 能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches this activity's public methods through the YLJSBridge object; on API
        // 17 and later only methods annotated @JavascriptInterface are callable.
        webView.addJavascriptInterface(this, "YLJSBridge");
        // 可以打开javascript中的window.open方法
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // H5数据缓存
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                // Recomputed as soon as navigation starts, so getUserInfo sees the new host's
                // status before the new page's scripts run.
                pageTrusted = isSameHost(pageUrl);
                super.onPageStarted(view, pageUrl, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // Recomputed again on finish, so the URL a redirect ends on decides the value.
                pageTrusted = isSameHost(pageUrl);
                super.onPageFinished(view, pageUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        // 屏蔽长按
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming every long press suppresses the WebView's default long-press
                // behaviour.
                return true;
            }
        });
        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.pb_user_agreement_loading);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again and updates progress, so
                // reloads bring it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Every received title is pushed, repeats included; onBackPressed pops one entry
                // per back step, e.g. titles A then B give [A, B] and back shows A.
                history.push(title);
                // The stack is updated even when toolbarTitle is null; only the visible title
                // update is skipped.
                if (toolbarTitle != null) {
                    WebPageActivity.this.setTitle(title);
                }
            }
        });

        // Offline at start shows the empty view with the network message instead of loading; its
        // click listener retries.
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            emptyView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            emptyView.showEmpty(true,R.string.network_not_available);
            progressBar.setVisibility(View.GONE);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before subscriptions, extras and view setup, so none of the later fields are
        // initialised in this case.
        if(getIntent() == null) {
            return;
        }

        // setWebContentsDebuggingEnabled exists only from KITKAT, and is switched on only when
        // DebugConfig.logEnabled is set.
        if(DebugConfig.logEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // register event bus.
        subscribeEvent(BindResultEvent.class, new Action1<BindResultEvent>() {
            // Bus events are routed to BindResultEvent → onBindResult, SmsCode → onWxCode,
            // SessionInfo → onWxOauth, UserFlags → onShareResult; each handler applies its own
            // pendingAction check.
            @Override
            public void call(BindResultEvent bindResult) {
                onBindResult(bindResult);
            }
        });

        subscribeEvent(SmsCode.class, new Action1<SmsCode>() {
            @Override
            public void call(SmsCode codeInfo) {
                onWxCode(codeInfo);
            }
        });

        subscribeEvent(SessionInfo.class, new Action1<SessionInfo>() {
            @Override
            public void call(SessionInfo oauthInfo) {
                onWxOauth(oauthInfo);
            }
        });
        subscribeEvent(UserFlags.class, new Action1<UserFlags>() {
            @Override
            public void call(UserFlags shareFlags) {
                onShareResult(shareFlags);
            }
        });

        url = getIntent().getStringExtra("web_page_url");
        title = getIntent().getStringExtra("activity_title");

        shareHelper = new ShareHelper(this);
        shareHelper.initShareSdks();

        // Must exist before close() starts loading, since onReceivedTitle pushes into it.
        history = new Stack<>();
        this.close();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_web_page;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those started in this class: 1001 from login(), 1009 from share()
        // when not logged in, 1010 from playVideo().
        switch (requestCode) {
            case 1001:
                if(resultCode == Activity.RESULT_OK) {
                    // After a successful login the uid is sent as a string, e.g. uid 42 gives
                    // {"code":"0","msg":"success","data":{"uid":"42"}}.
                    long uid = UserSession.getInstance().getUid();
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("uid", uid + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String callback = "{\"code\":\"0\",\"msg\":\"success\",\"data\":" + obj.toString() + "}";
                    LogUtils.warning(TAG, callback);
                    evaluateJs(this.callbackId, callback);
                } else {
                    evaluateJs(this.callbackId, "{\"code\":\"-1\",\"msg\":\"login failed\",\"data\":\"\"}");
                }

                break;
            case 1009:
                if(resultCode == Activity.RESULT_OK) {
                    // Resumes the share that share() deferred for login, using the platform and
                    // shareInfo saved before login; a cancelled login sends no reply.
                    setupStatusBar();
                }
                break;
            case 1010:
                // Any result from the video screen, including cancel, reports success.
                sendResult(this.callbackId, "0", "success");
                break;
            default:
                // Other request codes are passed to shareHelper.onWeiboActivityResult only when
                // platform is not "weibo".
                if(shareHelper != null && !"weibo".equals(platform)) {
                    shareHelper.onWeiboActivityResult(requestCode, resultCode, data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always dismisses the loading dialog and posts LoginResultCallbackA first; it does not check
     * pendingAction, so any bind event replies to the current callback.
     */
    public void onBindResult(BindResultEvent info) {
        LogUtils.verbose(TAG, "onEventMainThread BindResultEvent="+info);
        dismissPageLoading();

        RxBus.getInstance().post( new LoginResultCallbackA());

        // -1 and every other non-zero code except 9003 send "bind failed!"; 9003 has its own
        // message, and 0 builds the success envelope from info.openId and info.token.
        if (info.code == -1) {
            sendFailure("bind failed!");
        } else if (info.code == 9003) {
            sendFailure("the account need to be bind has already been bind by this account or by other account !");
        } else if (info.code != 0) {
            LogUtils.verbose(TAG, "onEventMainThread BindResultEvent no ok");
            sendFailure("bind failed!");
        } else {
            AccountInfo userInfo = new AccountInfo();
            userInfo.unionId = info.openId;
            userInfo.openId = info.token;
            userInfo.phoneNum = "";
            sendBindSuccess(userInfo);
        }
    }

    /**
     * Replies only while a share is pending; isVerified sends success, level 1001 and 1002 send
     * their own failures, and any other level sends nothing.
     */
    public void onShareResult(UserFlags info) {
        LogUtils.verbose(TAG, "onEventMainThread ShareResultEvent " + this);
        if (pendingAction != ACTION_SHARE) {
            return;
        }

        if (info.isVerified) {
            sendResult(this.callbackId, "0", "success");
        } else {
            if(info.level == 1001) {
                sendResult(this.callbackId, "-1", "user canceled!");
            } else if(info.level == 1002) {
                sendResult(this.callbackId, "-1", "share failed!");
            }
        }
    }

    /**
     * Ignored during login. For a share the -2 and -6 cases send a bare message string, not an
     * envelope; for other actions they send the failure envelope.
     */
    public void onWxCode(SmsCode info) {
        LogUtils.verbose(TAG, "onEventMainThread WxCodeEvent" );
        if(pendingAction == ACTION_LOGIN) {
            return;
        }

        if (info.expireSeconds == -2) {
            if(pendingAction == ACTION_SHARE) {
                evaluateJs(this.callbackId,"user canceled!");
            } else {
                sendFailure("user canceled!");
            }
        } else if (info.expireSeconds == -6) {
            if(pendingAction == ACTION_SHARE) {
                evaluateJs(this.callbackId,"weixin not installed!");
            } else {
                sendFailure("weixin not installed!");
            }
        } else {
            // An empty code sends nothing. For a share a non-empty code sends evaluateJs with
            // null, so the page receives the string 'null'; otherwise a loading dialog opens and a
            // token is requested.
            if (!TextUtils.isEmpty(info.code)) {
                if (pendingAction == ACTION_SHARE) {
                    evaluateJs(this.callbackId, null);
                } else {
                    showLoading(getResources().getString(R.string.loading));
                    LoginApi.getInstance().requestWxToken(info.code);
                }
            }
        }
    }

    /**
     * Ignored during login; -1 closes the loading dialog and sends "oauth failed!".
     */
    public void onWxOauth(SessionInfo info) {
        LogUtils.verbose(TAG, "onEventMainThread  WxOauthEvent =" + info);
        if(pendingAction == ACTION_LOGIN) {
            return;
        }

        if (info.code == -1) {
            dismissPageLoading();
            sendFailure("oauth failed!");
        } else {
            // The oauth flow replies here using signature as unionid and sessionId as openid; the
            // bind flow sends no reply here and leaves the dialog open for onBindResult.
            if (pendingAction == ACTION_OAUTH) {
                AccountInfo userInfo = new AccountInfo();
                userInfo.unionId = info.signature;
                userInfo.openId = info.sessionId;
                userInfo.phoneNum = "";
                sendBindSuccess(userInfo);
                dismissPageLoading();
            } else if (pendingAction == ACTION_BIND) {
                LoginApi.getInstance().bindWxAccount(info.sessionId, info.nonce, info.signature);
            }
        }
    }

    /**
     * Picks the share target from platform; "client" opens the platform menu, the named platforms
     * share the webpage directly, and any other value does nothing and sends no reply.
     */
    private void setupStatusBar() {
        if("client".equals(platform)) {
            isHuaweiDevice();
        } else if("wechat".equals(platform)) {
            shareWebpage(R.string.wechat_platform);
        } else if ("moment".equals(platform)) {
            shareWebpage(R.string.wxcircle_platform);
        } else if ("qq".equals(platform)) {
            shareWebpage(R.string.qq_platform);
        } else if ("qzone".equals(platform)) {
            shareWebpage(R.string.qzone_platform);
        } else if ("weibo".equals(platform)) {
            shareWebpage(R.string.weibo_platform);
        }
    }

    /**
     * Opens the share platform menu; a selection shares the webpage with the chosen string id, and
     * a cancel dismisses the dialog and reports a cancel click event.
     */
    private void isHuaweiDevice() {
        ShareHelper.showPlatformMenu(WebPageActivity.this, new ShareDialog.ItemClickListener() {
            @Override
            public void onPlatformSelected(View view, int id) {
                shareWebpage(id);
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                EventReporter.report(WebPageActivity.this,
                        ShareClickEvent.create("webpage", "page", "cancel", "", "", 0L, "campaign", "webpage"));
            }
        });
    }

    /**
     * Clears the reference only when the dialog is showing; a dialog that exists but is hidden is
     * kept and reused by showLoading.
     */
    private void dismissPageLoading() {
        if(pageLoadingDialog != null && pageLoadingDialog.isShowing()) {
            pageLoadingDialog.dismiss();
            pageLoadingDialog = null;
        }
    }

    // ---------------------------------------js interface impl
    @JavascriptInterface
    public void oauth(String platform, String callback) {
        // Callback and action are stored before the auth starts so later bus events reply to this
        // call; a platform other than "wechat" gets no reply.
        this.callbackId = callback;
        pendingAction = ACTION_OAUTH;
        if ("wechat".equals(platform)) {
            LoginApi.getInstance().startWxAuth(this, 2, "login");
        }
    }

    @JavascriptInterface
    public void bindAccount(String platform, String callback) {
        this.callbackId = callback;
        // The action is set before the login check, so the not-logged-in failure still leaves
        // ACTION_BIND in place.
        pendingAction = ACTION_BIND;

        if(!UserSession.getInstance().isLoggedIn()) {
            sendFailure("user not login!");
            return;
        }
        if ("wechat".equals(platform)) {
            LoginApi.getInstance().startWxAuth(WebPageActivity.this, 2, "bind");
        }
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Returns synchronously to page script; it reports status false with an empty userInfo
        // unless the current page's host matched the start host and a user is logged in.
        String result;
        try {
            JSONObject obj = new JSONObject();
            if (!pageTrusted || !UserSession.getInstance().isLoggedIn()) {
                obj.put("status", false);
                obj.put("userInfo", "");
                result = obj.toString();
            } else {
                UserInfo info = UserSession.getInstance().getUser();
                JSONObject user = new JSONObject();
                user.put("t", info.getToken());
                user.put("userSecretKey", info.getUserSecretKey());
                user.put("userId", info.getUid() + "");
                user.put("userName", info.getUserName());
                user.put("headIconUrl", info.getHeadIconUrl());
                user.put("sex", info.getSex());
                user.put("phoneNum", info.getPhoneNum());
                // The "desc" key is filled from the province value.
                user.put("desc", info.getProvince());
                user.put("followedTagCount", info.getTopicCount());
                user.put("uploadVideoCount", info.getUploadCount());
                user.put("userFollowCount", info.getFollowCount());
                user.put("userFansCount", info.getFansCount());
                user.put("likedVideoCount", info.getLikeCount());
                user.put("deviceId", DeviceIdUtils.getDeviceId(this));

                result = "{\"status\":true,\"userInfo\":" + user.toString() + "}";
                // 不输出token、密钥等敏感字段
                LogUtils.verbose("getUserInfo", "userId: " + info.getUid());
            }
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject obj = new JSONObject();
            try {
                obj.put("status", false);
                obj.put("userInfo", "");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            result = obj.toString();
        }
        return result;
    }

    @JavascriptInterface
    public void login(String callback) {
        // Sets ACTION_LOGIN, which makes onWxCode and onWxOauth ignore events; the result comes
        // back through onActivityResult with request code 1001.
        this.callbackId = callback;
        pendingAction = ACTION_LOGIN;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginActivity.startLoginFromActivity(WebPageActivity.this, 1001, "");
            }
        });
    }

    @JavascriptInterface
    public void toast(String msg) {
        showToast(msg);
    }

    @JavascriptInterface
    public String getNetwork() {
        // Translates ConnectivityUtils network codes to names; a code outside -1 to 4 keeps
        // "unknown", e.g. 1 returns {"code":"0","status":"wifi"}.
        String status = "unknown";
        int network = ConnectivityUtils.getNetworkType(this);

        switch (network) {
            case -1:
                status = "off";
                break;
            case 0:
                status = "unknown";
                break;
            case 1:
                status = "wifi";
                break;
            case 2:
                status = "2g";
                break;
            case 3:
                status = "3g";
                break;
            case 4:
                status = "4g";
                break;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("code", "0");
            obj.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                // On a JSON error the code is switched to "-1" in the same object.
                obj.put("code", "-1");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        LogUtils.verbose("doJsCallback", obj.toString());
        return obj.toString();
    }

    @JavascriptInterface
    public void share(String video, String title, String shareType, String shareLink, String imgFile, String callback) {
        // The first parameter is used as the target platform name, shareType as the channel, and
        // shareLink as the description.
        LogUtils.warning("share", "platform: " + video + " title: " + title + " desc: " + shareType
                + " shareLink: " + shareLink + " imgLink: " + imgFile
                + " callback: " + callback);

        this.callbackId = callback;
        pendingAction = ACTION_SHARE;
        // An empty link replies with a bare string instead of a JSON envelope.
        if (TextUtils.isEmpty(shareLink)) {
            evaluateJs(this.callbackId, "share url is invalid");
            return;
        }

        platform = video;
        shareInfo = new ShareInfo();
        if (TextUtils.isEmpty(title)) {
            // An empty title falls back to the invite_friend_wxcircle string resource.
            shareInfo.setTitle((getString(R.string.invite_friend_wxcircle)));
        } else {
            shareInfo.setTitle(title);
        }
        shareInfo.setDesc(shareLink);
        shareInfo.setImageUrl(imgFile);
        shareInfo.setChannel(shareType);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not logged in defers the share through login with request code 1009, which
                // onActivityResult resumes; otherwise setupStatusBar runs at once.
                if(!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.startLoginFromActivity(WebPageActivity.this, 1009, "");
                } else {
                    setupStatusBar();
                }
            }
        });
    }

    @JavascriptInterface
    public void clientShare(final String videoType, String title,
                            final String channel, String shareLink, String imgFile, String callback) {
        LogUtils.warning(TAG, "clientShare type: " + videoType  + " title: " + title + " desc: " + channel
                + " shareLink: " + shareLink + " imgLink: " + imgFile
                + " callback: " + callback);

        // Unlike share(), this does not change platform; the target comes from the menu selection.
        this.callbackId = callback;
        pendingAction = ACTION_SHARE;
        if (TextUtils.isEmpty(shareLink)) {
            sendResult(this.callbackId, "-1", "share link url is empty!");
            return;
        }

        shareInfo = new ShareInfo();
        shareInfo.setTitle(title);
        // Overrides the previous setTitle so a null title is stored as "".
        shareInfo.setTitle(TextUtils.isEmpty(title) ? "" : title);
        shareInfo.setDesc(shareLink);
        shareInfo.setImageUrl(imgFile);
        shareInfo.setChannel(channel);

        WebPageActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ShareHelper.showPlatformMenu(WebPageActivity.this, new ShareDialog.ItemClickListener() {
                    @Override
                    public void onPlatformSelected(View view, int id) {
                        // videoType selects the webpage or video share path; any other value
                        // closes the menu without sharing or replying.
                        if("webpage".equals(videoType)) {
                            shareWebpage(id);
                        } else if("video".equals(videoType)) {
                            shareVideo(id);
                        }
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void goToView(String page, String id, String callback) {
        // The callback is both stored and passed explicitly; handleNavigation replies to the
        // passed one.
        this.callbackId = callback;
        handleNavigation(page, id, callback);
    }

    @JavascriptInterface
    public String getHubbleParams() {
        // Returns synchronously with os, SDK level and the HubbleAgent device id in a status
        // envelope; any failure returns status false with an empty hubbleParams.
        String result;
        try {
            JSONObject obj = new JSONObject();
            obj.put("os", "android");
            obj.put("sdk_version", Build.VERSION.SDK_INT);
            obj.put("guid", HubbleAgent.getHubbleDeviceId(getApplicationContext()));

            result = "{\"status\":true,\"hubbleParams\":" + obj.toString() + "}";

            LogUtils.warning("getClientInfo", result);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject obj = new JSONObject();
            try {
                obj.put("status", false);
                obj.put("hubbleParams", "");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            result = obj.toString();
        }
        return result;
    }

    @JavascriptInterface
    public void playVideo(final String videoId, final String callback) {
        // The id is parsed on the UI thread; a non-numeric id replies "-1" to this callback, while
        // a valid id opens the video screen with request code 1010.
        this.callbackId = callback;
        WebPageActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(WebPageActivity.this, VideoDetailActivity.class);
                    intent.putExtra("video_id", Long.parseLong(videoId));
                    intent.putExtra("from", "applink");
                    startActivityForResult(intent, 1010);
                } catch (Exception e) {
                    sendResult(callback, "-1", "videoId format error!");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Falls back to the default back action when the WebView has no history or no network is
        // available.
        if (!webView.canGoBack() || !ConnectivityUtils.isNetworkAvailable(this)) {
            super.onBackPressed();
        } else {
            try {
                // Pops the current title and shows the previous one; popping the last entry makes
                // peek throw, which is caught, so the title stays as it was and goBack still runs.
                history.pop();
                this.setTitle(history.peek());
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView.goBack();
        }
    }

    /**
     * Holds the three values that sendBindSuccess writes into the bind reply.
     */
    private class AccountInfo {
        String unionId;
        String openId;
        String phoneNum;
    }
}
