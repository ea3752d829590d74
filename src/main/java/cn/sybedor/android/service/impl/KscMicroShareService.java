/*
 * Queues micro-share article requests from binder callers and runs them on a handler bound to the
 * service's API looper. Each public request method packs its arguments and callback into a
 * Message, stores it in an id-keyed map through addAction, and posts a MSG_ID_NEXT trigger.
 * nextAction hands stored messages out in id order. doAction runs one message against the
 * account's SybedorApi and reports a Result through the callback. The id counters and the map are
 * shared by binder threads and the handler, so they are guarded by this object's monitor. onCreate
 * resets the counters to -1, so ids count from 0.
 */
package cn.sybedor.android.service.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.exception.KscRuntimeException;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IMicroShareService;
import cn.sybedor.android.service.aidl.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class KscMicroShareService extends IMicroShareService.Stub implements ServiceComponent{
    
    private static final String LOG_TAG = "KscMicroShareService";
    
    /**
     * What codes for queued messages: MSG_ID_NEXT is only the trigger that addAction posts and is
     * never stored in mActionMap, while the others pick the branch in doAction.
     */
    private static final int MSG_ID_NEXT            = 0;
    private static final int MSG_ID_CREATE_ARTICLE  = 1;
    private static final int MSG_ID_GET_IMAGE_STUB  = 2;
    private static final int MSG_ID_UPLOAD_IMAGE    = 3;
    private static final int MSG_ID_PUBLISH_ARTICLE = 4;
    private static final int MSG_ID_GET_ARTICLES    = 5;
    private static final int MSG_ID_DELETE_ARTICLE  = 6;

    /**
     * Bundle keys written by the request methods and read back by doAction; the account itself is
     * stored under the literal key "account".
     */
    private static final String EXTRA_AUTHOR = "author";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BODY = "body";
    private static final String EXTRA_TEMPLATE_ID = "template_id";
    private static final String EXTRA_START_ROW = "start_row";
    private static final String EXTRA_PAGE_SIZE = "page_size";
    private static final String EXTRA_STUB = "stub";
    private static final String EXTRA_CALLBACK = "callback";
    private static final String EXTRA_SIGN = "sign";
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_ARTICLE_ID = "articleId";
    
    private final KscService mService;
    private Handler mHandler;

    /**
     * Queue counters: mLatestId is the last id handed out, mCurrentId the last id taken by
     * nextAction, and mCanceledId an id that doAction aborts with InterruptedException while it is
     * the current one.
     */
    private int mCurrentId;
    private int mCanceledId;
    private int mLatestId;
    
    /**
     * Pending actions keyed by id; nextAction removes an entry as soon as it takes it.
     */
    private final SparseArray mActionMap;
    
    /**
     * Sub-services this component needs; getApi and accountExpired fetch the "account" sub-service
     * and cast it to KscAccountService.
     */
    public static String[] getDepends() {
        return new String[] {
                "account"
        };
    }

    public KscMicroShareService(KscService service) {
        mService = service;
        mActionMap = new SparseArray();
    }

    @Override
    public void onCreate() {
        mCurrentId = -1;
        mCanceledId = -1;
        mLatestId = -1;
        
        mService.registerEventListener("IAccountService.GET_DATA_SIZE", this);
        mService.registerEventListener("IAccountService.DELETE", this);
        mService.registerEventListener("IAccountService.CLEAN_DATA", this);
        mService.registerEventListener("IAccountService.SPACE_CHANGED", this);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
        mService.unregisterEventListener("IAccountService.GET_DATA_SIZE", this);
        mService.unregisterEventListener("IAccountService.DELETE", this);
        mService.unregisterEventListener("IAccountService.CLEAN_DATA", this);
        mService.unregisterEventListener("IAccountService.SPACE_CHANGED", this);
    }

    @Override
    public void onReceiveAction(Intent intent) {
    }

    @Override
    public void onReceiveEvent(ServiceComponent from, Intent event) {
    }

    @Override
    public void onEventSent(Intent event) {
    }

    @Override
    public long needKeepService() {
        // Returns 0 once every handed-out id has been taken and nothing is pending, and -1 while
        // work remains.
        return isEmpty() ? 0 : -1;
    }

    private Handler getHandler() {
        // Creates the handler lazily under the monitor, so concurrent binder threads share one
        // instance on the API looper.
        synchronized (this) {
            if (mHandler == null) {
                mHandler = new MicroShareHandler(this, mService.getApiLooper());
            }
            return mHandler;
        }
    }

    private synchronized boolean isEmpty() {
        // Example: after three requests (ids 0, 1, 2) mLatestId is 2; once nextAction has taken
        // all three, mCurrentId is 2 and the map is empty, so this is true.
        return mCurrentId == mLatestId
                && mActionMap.size() <= 0;
    }

    /**
     * Advances mCurrentId one step at a time and returns the first stored message it finds. Ids
     * with no entry are skipped, and the loop ends only when the map is empty. Example: the map
     * holds ids 3 and 5 and mCurrentId is 2, so this call returns 3; the next call steps to 4,
     * finds nothing, and returns 5.
     */
    final synchronized Message nextAction() {
        while (mActionMap.size() > 0) {
            Message result = (Message) mActionMap.get(++mCurrentId);
            mActionMap.remove(mCurrentId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns whatever API the account sub-service holds for this account; doAction turns a null
     * result into a KscRuntimeException with code 500001.
     */
    private SybedorApi getApi(String account) {
        KscAccountService accountService = (KscAccountService) mService
                .getSubService("account");
        return accountService.getApi(account);
    }
    
    private int addAction(Message msg) {
        int result;
        synchronized (this) {
            // Pre-increment makes ids strictly increasing, so nextAction sees requests in arrival
            // order.
            result = ++mLatestId;
            mActionMap.put(result, msg);
        }
        Handler handler = getHandler();
        // Removing pending triggers before sending keeps at most one MSG_ID_NEXT queued, however
        // many requests arrive together.
        handler.removeMessages(MSG_ID_NEXT);
        handler.sendEmptyMessage(MSG_ID_NEXT);
        return result;
    }

    /**
     * Runs a queued action and passes the result to its callback.
     * On an authorization error the API is refreshed and the action is run once more.
     * 
     * @param msg the queued action
     * @param retry whether this run is already the retry
     */
    final Result doAction(Message msg, boolean retry) {
        String account = null;
        Result result = null;
        // peekData returns null when no bundle is attached; every request method here attaches one
        // through getData.
        Bundle data = msg == null ? null : msg.peekData();
        
        // These two checks run before the try block, so their exceptions reach the caller and the
        // callback is not invoked.
        if (data == null) {
            throw new IllegalArgumentException("Invalid params.");
        }
        
        account = data.getString("account");
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("account should not be empty.");
        }
        
        result = new Result(account);
        // The callback travels in msg.obj; any other object there means no callback is made.
        ICallback callback = msg.obj instanceof ICallback ? (ICallback) msg.obj : null;
        
        SybedorApi api = getApi(account);
        try {
            if (api == null) {
                throw new KscRuntimeException(500001,
                        "Miss valid API, please login again!");
            }
            // A cancelled action becomes an InterruptedException, so it takes the same error path
            // and its callback still receives the failed Result.
            synchronized (this) {
                if (mCanceledId == mCurrentId) {
                    throw new InterruptedException();
                }
            }
            // A what code with no case leaves the Result without a value, and that Result is still
            // passed to the callback.
            switch (msg.what) {
                case MSG_ID_CREATE_ARTICLE: {
                    String author = data.getString(EXTRA_AUTHOR);
                    String title = data.getString(EXTRA_TITLE);
                    String body = data.getString(EXTRA_BODY);
                    String templateId = data.getString(EXTRA_TEMPLATE_ID);
                    // assertParams runs inside the try, so an empty title, body or template id
                    // becomes an error on the Result rather than an exception to the caller; the
                    // author is not checked.
                    assertParams(title, body, templateId);
                    _doCreateArticle(api, account, author, title, body,
                            templateId, result);
                    break;
                }
                case MSG_ID_GET_IMAGE_STUB: {
                    String path = data.getString(EXTRA_PATH);
                    int articleId = data.getInt(EXTRA_ARTICLE_ID);
                    assertParams(path, "" + articleId);
                    _doGetImageStub(api, account, articleId, path, result);
                    break;
                }
                case MSG_ID_UPLOAD_IMAGE: {
                    String path = data.getString(EXTRA_PATH);
                    String stub = data.getString(EXTRA_STUB);
                    String sign = data.getString(EXTRA_SIGN);
                    String callbackUrl = data.getString(EXTRA_CALLBACK);
                    // Upload sets no value on the Result, so a success reports only the account
                    // and no error.
                    _doUploadImage(api, account, stub, callbackUrl, sign, path,
                            result);
                    break;
                }
                case MSG_ID_PUBLISH_ARTICLE: {
                    int articleId = data.getInt(EXTRA_ARTICLE_ID);
                    _doPublishArticle(api, account, articleId, result);
                    break;
                }
                case MSG_ID_GET_ARTICLES: {
                    int startRow = data.getInt(EXTRA_START_ROW);
                    int pageSize = data.getInt(EXTRA_PAGE_SIZE);
                    _doGetArticles(api, account, startRow, pageSize, result);
                    break;
                }
                case MSG_ID_DELETE_ARTICLE: {
                    int articleId = data.getInt(EXTRA_ARTICLE_ID);
                    // Like upload, delete sets no value on the Result.
                    _doDeleteArticle(api, account, articleId, result);
                    break;
                }
            }
        } catch (Throwable t) {
            // Every failure caught here, including parameter errors, is logged and stored on the
            // Result before the authorization check.
            Logger.e(LOG_TAG, "Meet exception when handle action.", t);
            result.setError(t);
            if (t instanceof ApiException) {
                ApiException ex = (ApiException) t;
                int ec = ex.getErrorCode();
                // 240106 is handled as an authorization failure
                if (ec == 240106) {
                    // The token is refreshed and the action is retried at most once. If the retry
                    // also fails this way, or the refresh throws, the account is marked expired.
                    // On a retry, the retried run's Result is returned; that run reports it.
                    if (retry) {
                        accountExpired(account);
                    } else {
                        try {
                            api.refreshToken();
                            return doAction(msg, true);
                        } catch (Throwable ignored) {
                            accountExpired(account);
                        }
                    }
                }
            }
        }
        
        // A RemoteException from the caller's side is only logged, and the Result is still
        // returned.
        if (callback != null) {
            try {
                callback.done(result);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, "Unscheduled exception.", e);
            }
        }
        
        return result;
    }

    /**
     * Throws on the first null or empty string; a call with no arguments passes.
     */
    private static void assertParams(String... params) {
        if (params != null && params.length > 0) {
            for (String param : params) {
                if (TextUtils.isEmpty(param)) {
                    throw new IllegalArgumentException("Invalid params.");
                }
            }
        }
    }

    /**
     * Tells the account sub-service that this account's authorization has expired.
     */
    private void accountExpired(String account) {
        KscAccountService accountService = (KscAccountService) mService
                .getSubService("account");
        accountService.authExpired(account);
    }

    private void _doCreateArticle(SybedorApi api, String account,
            String author, String title, String body,
            String templateId, Result result) throws KscException, InterruptedException {
        
        String resultString = api.createArticle(author, title, body, templateId);
        result.setStringResult(resultString);
    }

    private void _doGetImageStub(SybedorApi api, String account,
            int articleId, String path, Result result) throws KscException, InterruptedException {

        String[] stub = api.getImageStub(articleId, path);
        // Wraps the returned array in an ArrayList to store it as the Result's string-list value.
        result.setStringListResult(new ArrayList(Arrays.asList(stub)));
    }

    private void _doUploadImage(SybedorApi api, String account, String stub,
            String callbackUrl, String sign, String path, Result result) throws KscException, InterruptedException {

        // A null path makes the File constructor throw NullPointerException, which doAction
        // records on the Result.
        File file = new File(path);
        api.uploadImage(stub, sign, callbackUrl, file);
    }

    private void _doPublishArticle(SybedorApi api, String account,
            int articleId, Result result) throws KscException, InterruptedException {
        
        int ret = api.publishArticle(articleId);
        result.setIntResult(ret);
    }

    private void _doGetArticles(SybedorApi api, String account,
            int startRow, int pageSize, Result result) throws KscException, InterruptedException {
        ArrayList list = api.getArticles(startRow, pageSize);
        result.setParcelableListResult(list);
    }
    
    private void _doDeleteArticle(SybedorApi api, String account,
            int articleId, Result result) throws KscException, InterruptedException {
        api.deleteArticle(articleId);
    }
    
    @Override
    public IBinder getBinder() {
        return this;
    }

    @Override
    public int createArticle(String account, String author, String title,
            String body, String templateId, ICallback cb) {
        // obtainMessage stores cb in msg.obj, where doAction reads it back as the callback; the
        // value returned is the queue id from addAction.
        Message msg = getHandler().obtainMessage(MSG_ID_CREATE_ARTICLE, cb);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_AUTHOR, author);
        data.putString(EXTRA_TITLE, title);
        data.putString(EXTRA_BODY, body);
        data.putString(EXTRA_TEMPLATE_ID, templateId);
        return addAction(msg);
    }

    @Override
    public int getArticle(String account, int articleId, ICallback cb) {
        // Queues nothing and returns -1, so cb is never called.
        return -1;
    }

    @Override
    public int getArticles(String account, int startRow, int pageSize,
            ICallback cb) {
        // startRow and pageSize are passed unchecked to getArticles.
        Message msg = getHandler().obtainMessage(MSG_ID_GET_ARTICLES, cb);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putInt(EXTRA_START_ROW, startRow);
        data.putInt(EXTRA_PAGE_SIZE, pageSize);
        return addAction(msg);
    }

    @Override
    public int getImageStub(String account, int articleId, String path,
            ICallback cb) {
        Message msg = getHandler().obtainMessage(MSG_ID_GET_IMAGE_STUB, cb);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_PATH, path);
        data.putInt(EXTRA_ARTICLE_ID, articleId);
        return addAction(msg);
    }

    @Override
    public int uploadImage(String account, String stub, String callback,
            String sign, String path, ICallback cb) {
        Message msg = getHandler().obtainMessage(MSG_ID_UPLOAD_IMAGE, cb);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_STUB, stub);
        data.putString(EXTRA_CALLBACK, callback);
        data.putString(EXTRA_SIGN, sign);
        data.putString(EXTRA_PATH, path);
        return addAction(msg);
    }

    @Override
    public int publishArticle(String account, int articleId, ICallback cb) {
        Message msg = getHandler().obtainMessage(MSG_ID_PUBLISH_ARTICLE, cb);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putInt(EXTRA_ARTICLE_ID, articleId);
        return addAction(msg);
    }

    @Override
    public int deleteArticle(String account, int articleId, ICallback cb) {
        Message msg = getHandler().obtainMessage(MSG_ID_DELETE_ARTICLE, cb);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putInt(EXTRA_ARTICLE_ID, articleId);
        return addAction(msg);
    }

}
